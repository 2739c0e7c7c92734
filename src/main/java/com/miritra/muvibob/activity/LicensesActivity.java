package com.miritra.muvibob.activity;

import android.os.Bundle;

import com.miritra.muvibob.R;

/**
 * The licenses of the libraries that the app ships.
 */
public class LicensesActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.licenses_text);
    }
}
