/*
 * Shows the legal notice in the AdActivity screen with up navigation. LegalNoticeFragment is added
 * only on first creation, since a recreated activity gets it back from the fragment manager.
 */
package com.miritra.muvibob.activity;

import android.os.Bundle;

import com.miritra.muvibob.R;
import com.miritra.muvibob.fragment.LegalNoticeFragment;

public class LegalNoticeActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, new LegalNoticeFragment()).commit();
        }
        showUp();
    }
}
