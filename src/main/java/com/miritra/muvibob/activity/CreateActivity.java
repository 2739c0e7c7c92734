package com.miritra.muvibob.activity;

import android.os.Bundle;

import com.miritra.muvibob.R;
import com.miritra.muvibob.fragment.CreateFragment;

/**
 * The app's start: the screen to create music videos.
 */
public class CreateActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, new CreateFragment()).commit();
        }
    }
}
