/*
 * Shows the help string as a plain text screen with up navigation, through AdActivity.showText.
 */
package com.miritra.muvibob.activity;

import android.os.Bundle;

import com.miritra.muvibob.R;

public class HelpActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.help_text);
    }
}
