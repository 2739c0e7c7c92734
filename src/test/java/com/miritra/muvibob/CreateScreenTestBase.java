package com.miritra.muvibob;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.miritra.muvibob.device.MediaStoreProvider;
import com.miritra.muvibob.device.Start;
import com.miritra.muvibob.service.FfmpegService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with the device's media store, and works the create screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CreateScreenTestBase {
    protected MediaStoreProvider mediaStore;
    protected ActivityController<Activity> controller;

    @Before
    public void startApp() throws Exception {
        mediaStore = Start.installMediaStore();
        controller = Start.launch();
    }

    @After
    public void closeMediaStore() {
        mediaStore.shutdown();
    }

    protected Activity activity() {
        return controller.get();
    }

    protected View view(int id) {
        return activity().findViewById(id);
    }

    /** Taps the view and lets the main looper run what the tap posted. */
    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected String string(int id) {
        return activity().getString(id);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button and answers the picker or camera that it starts with the row. */
    protected void pick(int buttonId, Uri row) {
        click(buttonId);
        ShadowActivity shadow = shadowOf(activity());
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(row));
        shadow.getNextStartedActivity(); // the picker is on both lists of started activities
    }

    protected Uri addVideo(File file) {
        return Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", 2000, "Clip", null);
    }

    protected Uri addMusic(File file, String title) {
        return Media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, "audio/mp4", 3000, title, "Band");
    }

    /** Taps create and returns the intent that it sent to the merge service. */
    protected Intent startMerge() {
        click(R.id.create_confirm);
        Intent intent = shadowOf(activity().getApplication()).getNextStartedService();
        assertEquals(FfmpegService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps create and runs the merge service on the intent it sent, as the system would. */
    protected void runMerge() {
        Robolectric.buildService(FfmpegService.class, startMerge()).create().startCommand(0, 1);
    }

    protected NotificationManager notifications() {
        return (NotificationManager) activity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The merge's notification once the service has added its share action, after the event. */
    protected Notification finishedNotification() throws Exception {
        Media.waitFor(() -> shadowOf(notifications()).getNotification(1).actions != null);
        return shadowOf(notifications()).getNotification(1);
    }
}
