/*
 * Opens the gallery list inside the AdActivity screen. GalleryFragment is added on first creation
 * only, and the action bar gets up navigation.
 */
package com.miritra.muvibob.activity;

import android.os.Bundle;

import com.miritra.muvibob.R;
import com.miritra.muvibob.fragment.GalleryFragment;

/**
 * Lists the created videos.
 */
public class GalleryActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, new GalleryFragment()).commit();
        }
        showUp();
    }
}
