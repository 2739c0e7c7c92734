/*
 * Works the create screen against the media store the way a user would. It picks video and music
 * rows and checks that wrong or missing files are rejected. It also covers missing picker and
 * camera apps and checks that every cursor the screen queries on the main thread gets closed.
 * Last, it walks the dialogs that create shows before it starts the merge service with the output
 * and input paths.
 */
package com.miritra.muvibob;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.miritra.muvibob.device.MediaStoreProvider;
import com.miritra.muvibob.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTest extends CreateScreenTestBase {

    @Test
    public void selectVideoShowsDurationAndSize() throws Exception {
        File video = Media.video();
        pick(R.id.create_video_select, addVideo(video));
        // The row says 2000 ms, which shows as 0:02. The second line is the file's length
        // formatted by getFilesizeString, as the screen does.
        assertEquals("0:02\n" + FileUtils.getFilesizeString(video.length()), text(R.id.create_selected_video_info));
        ImageView thumbnail = (ImageView) view(R.id.create_selected_video_image);
        // The thumbnail arrives from a background task, so the main looper runs until the bitmap
        // is posted. The expected 160 is the width Media.make gives the testsrc clip.
        Media.waitFor(() -> thumbnail.getDrawable() != null);
        assertEquals(160, thumbnail.getDrawable().getIntrinsicWidth());
        // The chosen video's panel is shown and the chooser becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, view(R.id.create_selected_video).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.create_video).getVisibility());
    }

    @Test
    public void selectedRowThatIsNotAVideoIsRejected() throws Exception {
        // The row sits in the video table but carries an audio MIME type and an m4a file, so the
        // screen must refuse it and keep the chooser.
        pick(R.id.create_video_select, Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Media.music(), "audio/mp4", 3000, "Song", null));
        assertEquals(string(R.string.message_not_a_video_file), toast());
        assertEquals(View.VISIBLE, view(R.id.create_video).getVisibility());
    }

    @Test
    public void selectedFileThatIsGoneShowsNotFound() {
        // This path is never created, so the row points at no file. The same path is then tried as
        // music.
        File gone = new File("target/gone.mp4");
        pick(R.id.create_video_select, addVideo(gone));
        assertEquals(string(R.string.message_video_not_found), toast());
        assertEquals(View.VISIBLE, view(R.id.create_video).getVisibility());

        pick(R.id.create_audio_select, addMusic(gone, "Song"));
        assertEquals(string(R.string.message_music_not_found), toast());
        assertEquals(View.VISIBLE, view(R.id.create_audio).getVisibility());
    }

    @Test
    public void selectWithoutPickerAppShowsMessage() {
        // With checkActivities(true), starting an activity fails when nothing resolves the intent,
        // as when no picker app is installed. The test expects a toast instead.
        shadowOf(activity().getApplication()).checkActivities(true);
        click(R.id.create_video_select);
        assertEquals(string(R.string.message_no_video_app), toast());
        click(R.id.create_audio_select);
        assertEquals(string(R.string.message_no_music_app), toast());
    }

    @Test
    public void recordVideoNeedsACameraApp() throws Exception {
        // No app resolves ACTION_VIDEO_CAPTURE yet, so recording reports that it is not available.
        click(R.id.create_video_record);
        assertEquals(string(R.string.message_not_available), toast());

        // Registering this ResolveInfo for the capture intent makes the package manager report a
        // camera app, so the next tap starts it and the pick answers it with a video row.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Record";
        shadowOf(activity().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        pick(R.id.create_video_record, addVideo(Media.video()));
        assertEquals(View.VISIBLE, view(R.id.create_selected_video).getVisibility());
    }

    @Test
    public void selectMusicShowsArtistAndTitleAndRemoveResets() throws Exception {
        pick(R.id.create_video_select, addVideo(Media.video()));
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        // Artist and title come from addMusic's row, "Band" and "Song", joined by a newline.
        assertEquals("Band\nSong", text(R.id.create_selected_audio_title));
        assertEquals(View.VISIBLE, view(R.id.create_selected_audio).getVisibility());

        // Each remove button must bring back its chooser and hide the selected panel.
        click(R.id.create_selected_video_remove);
        click(R.id.create_selected_audio_remove);
        assertEquals(View.VISIBLE, view(R.id.create_video).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.create_selected_video).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.create_audio).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.create_selected_audio).getVisibility());
    }

    /** The media store, keeping each cursor that it hands out to the screen's thread. */
    public static class CursorKeepingMediaStore extends MediaStoreProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test reads the kept
         * cursors through the class.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only queries made on the main thread are kept; those made on other threads are not
            // tracked.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cursors.add(cursor);
            }
            return cursor;
        }
    }

    @Test
    public void selectingClosesEveryCursor() throws Exception {
        // The default provider is shut down and replaced by one registered under the "media"
        // authority, so the screen's later queries go through the cursor-keeping subclass.
        mediaStore.shutdown();
        mediaStore = Robolectric.setupContentProvider(CursorKeepingMediaStore.class, "media");
        pick(R.id.create_video_select, addVideo(Media.video()));
        click(R.id.create_selected_video_remove);
        // Rows in the internal tables cover the other content URIs; each pick after a remove
        // queries the store again.
        pick(R.id.create_video_select, Media.add(MediaStore.Video.Media.INTERNAL_CONTENT_URI, Media.make("internal.mp4", "testsrc", 2), "video/mp4", 2000, "Clip", null));
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        click(R.id.create_selected_audio_remove);
        pick(R.id.create_audio_select, Media.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, Media.make("internal.m4a", "sine", 3), "audio/mp4", 3000, "Song", "Band"));
        assertEquals("Band\nSong", text(R.id.create_selected_audio_title));
        // Every cursor handed to the main thread must be closed once the screen has read it.
        for (Cursor cursor : CursorKeepingMediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /**
     * Taps create and expects a dialog with this message. Dismissing it lets the next step tap
     * again.
     */
    private void assertDialog(int messageId) {
        click(R.id.create_confirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(messageId), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }

    @Test
    public void createChecksVideoMusicAndStorageThenStartsTheMerge() throws Exception {
        // The checks come in this order: no video, then no music, then storage not mounted.
        assertDialog(R.string.message_no_video);
        pick(R.id.create_video_select, addVideo(Media.video()));
        assertDialog(R.string.message_no_music);
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        // This changes what Environment.getExternalStorageState returns, which
        // FileUtils.isExternalStorageWritable reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertDialog(R.string.message_no_sd);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent merge = startMerge();
        // The name comes from the music title "Song". This assumes the output folder has no
        // Song.mp4 yet; otherwise getNewFilename would return "Song 2.mp4".
        assertEquals(new File(FileUtils.getOutputDirectory(), "Song.mp4").getAbsolutePath(),
                merge.getStringExtra("com.miritra.muvibob.service.extra.OUTPUT"));
        assertEquals(Media.video().getAbsolutePath(), merge.getStringExtra("com.miritra.muvibob.service.extra.INPUT_VIDEO"));
        // The progress view must be on screen once the merge has started.
        assertTrue(view(R.id.create_progress).isShown());
    }
}
