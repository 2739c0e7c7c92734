package com.miritra.muvibob.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.miritra.muvibob.R;
import com.miritra.muvibob.util.AdUtils;
import com.miritra.muvibob.util.MenuUtil;

/**
 * Base of all screens: the content goes into R.id.fragment_view, a banner ad is shown below it and
 * the options menu comes from MenuUtil.
 */
public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        AdView adView = (AdView) findViewById(R.id.ad_view);
        adView.loadAd(AdUtils.createAdRequest());
    }

    /**
     * Shows a screen of plain text with up navigation.
     */
    protected void showText(int textId) {
        ViewGroup container = (ViewGroup) findViewById(R.id.fragment_view);
        getLayoutInflater().inflate(R.layout.view_text, container);
        ((TextView) findViewById(R.id.text)).setText(textId);
        showUp();
    }

    protected void showUp() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuUtil.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuUtil.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }
}
