/*
 * Shows the screen for a finished file by hosting a SuccessFragment built from the file URI and
 * MIME type in the launch intent. It also reads a notification flag, which getIntent(Context, Uri,
 * String) never sets; when the flag is missing or false, up navigation is enabled and
 * FfmpegService's notification is cancelled.
 */
package com.miritra.muvibob.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.miritra.muvibob.R;
import com.miritra.muvibob.fragment.SuccessFragment;
import com.miritra.muvibob.service.FfmpegService;

public class SuccessActivity extends AdActivity {

    public static final String EXTRA_URI = "uri";
    public static final String EXTRA_MIME = "mime";
    public static final String EXTRA_NOTIFICATION = "notification";

    /**
     * Puts only the URI and MIME extras on the intent, so an activity opened from it reads the
     * notification flag as false.
     */
    public static Intent getIntent(Context context, Uri fileUri, String mimeType) {
        Intent i = new Intent(context, SuccessActivity.class);
        i.putExtra(EXTRA_URI, fileUri);
        i.putExtra(EXTRA_MIME, mimeType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        String mime = getIntent().getStringExtra(EXTRA_MIME);
        boolean notification = getIntent().getBooleanExtra(EXTRA_NOTIFICATION, false);

        // On recreation the fragment manager restores the earlier fragment, so it is added only on
        // first creation; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SuccessFragment fragment = SuccessFragment.newInstance(uri, mime);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_view, fragment).commit();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.title_activity_success);
            // AppCompat turns up navigation on for an activity with a parent; it starts off here.
            ab.setDisplayHomeAsUpEnabled(false);
        }

        // When not opened from the notification, allow navigating up and dismiss the notification
        if (!notification) {
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
            FfmpegService.cancelNotification(this);
        }
    }

}
