/*
 * Checks the success screen after a merge, opened either from the finished notification or from
 * the app. The notification case hides Up and keeps the notification, while the app case shows Up
 * and cancels it. Play with no player shows a toast, and share starts a chooser.
 */
package com.miritra.muvibob;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.miritra.muvibob.activity.SuccessActivity;
import com.miritra.muvibob.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuccessTest extends CreateScreenTestBase {

    private boolean upShown(Activity activity) {
        // Up counts as shown only when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (((AppCompatActivity) activity).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void fromNotificationKeepsItAndFromAppCancelsItWithUp() throws Exception {
        pick(R.id.create_video_select, addVideo(Media.video()));
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        runMerge();
        Media.waitFor(() -> shadowOf(activity()).peekNextStartedActivity() != null);
        Notification notification = finishedNotification();

        // The notification's pending intent holds a stack of intents; the last one is built here
        // as the success screen.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Activity fromNotification = Robolectric.buildActivity(SuccessActivity.class, stack[stack.length - 1]).setup().get();
        assertTrue(!upShown(fromNotification));
        // This is checked before the in-app launch below, which is what cancels the notification.
        assertEquals(1, shadowOf(notifications()).size());
        String size = FileUtils.getFilesizeString(new File(FileUtils.getOutputDirectory(), "Song.mp4").length());
        // The info text is the clip's duration, a newline, and the file size as FileUtils formats
        // the output's length.
        assertEquals("0:02\n" + size, ((android.widget.TextView) fromNotification.findViewById(R.id.success_info)).getText().toString());

        Activity fromApp = Robolectric.buildActivity(SuccessActivity.class, shadowOf(activity()).getNextStartedActivity()).setup().get();
        assertTrue(upShown(fromApp));
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void playWithoutPlayerShowsMessageAndShareStartsChooser() throws Exception {
        Uri video = addVideo(Media.video());
        Activity success = Robolectric.buildActivity(SuccessActivity.class, SuccessActivity.getIntent(activity(), video, "video/mp4")).setup().get();
        // With activity checks on, starting an activity that nothing resolves fails, which stands
        // for a device without a video player.
        shadowOf(success.getApplication()).checkActivities(true);
        success.findViewById(R.id.success_play).performClick();
        assertEquals(string(R.string.message_error_play), toast());

        // Checks are turned off again so that the chooser start is recorded instead of failing.
        shadowOf(success.getApplication()).checkActivities(false);
        success.findViewById(R.id.success_share).performClick();
        Intent chooser = shadowOf(success).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/mp4", share.getType());
    }
}
