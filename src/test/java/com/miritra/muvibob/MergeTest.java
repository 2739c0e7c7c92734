/*
 * Drives the create screen through merges of a chosen video and music track, asserting on the
 * screen's views, the output file, the media store entry, the finished notification and the
 * started success activity. Each test picks inputs through the base class's helpers, starts the
 * merge and then polls with Media.waitFor, since the merge reports back while the test thread
 * waits. The cases cover a finished merge, an input that vanished before the merge, an abort and
 * an activity recreated mid-merge.
 */
package com.miritra.muvibob;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miritra.muvibob.activity.SuccessActivity;
import com.miritra.muvibob.util.FileUtils;
import com.miritra.muvibob.util.MediaUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MergeTest extends CreateScreenTestBase {

    private boolean progressShown() {
        // The text must be a percentage starting with a nonzero digit, so "12.5%" counts and "0%"
        // does not; waiting on this proves the merge really reported progress.
        return view(R.id.create_progress_bar).isShown() && text(R.id.create_progress_text).matches("[1-9][\\d.,]*%");
    }

    /** Selects long inputs, so that the merge prints progress for a few seconds. */
    private void selectLong() throws Exception {
        // Both inputs use the same length argument, and the other tests need a merge that is still
        // running when they abort or recreate.
        pick(R.id.create_video_select, addVideo(Media.make("long.mp4", "testsrc", 600)));
        pick(R.id.create_audio_select, addMusic(Media.make("long.m4a", "sine", 600), "Long"));
    }

    @Test
    public void mergeMakesVideoWithMusicAndOpensSuccessScreen() throws Exception {
        pick(R.id.create_video_select, addVideo(Media.video()));
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        runMerge();
        // Progress is awaited before the started activity, because the success screen only opens
        // once the merge is done.
        Media.waitFor(this::progressShown);
        Media.waitFor(() -> shadowOf(activity()).peekNextStartedActivity() != null);

        // The output is expected to be named after the title given to addMusic ("Song"), in the
        // output directory.
        File out = new File(FileUtils.getOutputDirectory(), "Song.mp4");
        // With csv=p=0, ffprobe prints one codec_type per stream and line, so the expected text
        // means exactly one video stream followed by one audio stream.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out.getPath()).start();
        assertEquals("video\naudio\n", new String(ffprobe.getInputStream().readAllBytes()));

        // The result must be registered in the media store, or no content URI and MIME type could
        // be resolved for it.
        Uri uri = MediaUtil.getVideoContentUriFromPath(out, activity());
        assertEquals("video/mp4", MediaUtil.getMimeType(uri, activity()));
        assertEquals(string(R.string.action_share), finishedNotification().actions[0].title.toString());

        Intent success = shadowOf(activity()).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(uri, success.getParcelableExtra(SuccessActivity.EXTRA_URI));
        assertEquals("video/mp4", success.getStringExtra(SuccessActivity.EXTRA_MIME));
    }

    @Test
    public void mergeOfMissingInputShowsFfmpegsError() throws Exception {
        File video = new File("target/copy.mp4");
        // A copy is selected so that deleting it later leaves the shared sample file in place.
        Files.copy(Media.video().toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pick(R.id.create_video_select, addVideo(video));
        pick(R.id.create_audio_select, addMusic(Media.music(), "Song"));
        // The file is removed after selection but before the merge, so ffmpeg itself fails to open
        // it and its error line reaches the screen.
        assertTrue(video.delete());
        runMerge();
        // Formatting the error string with an empty argument gives its fixed leading part, which
        // is then matched as a prefix.
        String prefix = activity().getString(R.string.message_error_message, "");
        Media.waitFor(() -> text(R.id.create_progress_text).startsWith(prefix));
        assertTrue(text(R.id.create_progress_text).endsWith("copy.mp4: No such file or directory"));
        // After a failure the confirm button is enabled again, so the merge can be retried.
        assertTrue(view(R.id.create_confirm).isEnabled());
    }

    @Test
    public void abortStopsMergeAndKeepsSelection() throws Exception {
        selectLong();
        runMerge();
        Media.waitFor(this::progressShown);
        click(R.id.create_abort);
        Media.waitFor(() -> text(R.id.create_progress_text).equals(string(R.string.create_not_started)));

        // An aborted merge must leave no partial output file and post no notification.
        assertFalse(new File(FileUtils.getOutputDirectory(), "Long.mp4").exists());
        assertEquals(View.VISIBLE, view(R.id.create_selected_video).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.create_selected_audio).getVisibility());
        assertTrue(view(R.id.create_confirm).isEnabled());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void recreationDuringMergeRestoresSelectionOnNextProgress() throws Exception {
        selectLong();
        runMerge();
        Media.waitFor(this::progressShown);
        controller.recreate();

        // The recreated activity only shows the selection again once the next progress update
        // arrives, so the test waits for it first.
        Media.waitFor(this::progressShown);
        assertEquals(View.VISIBLE, view(R.id.create_selected_video).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.create_selected_audio).getVisibility());
        // Confirm stays disabled because the merge is still running after recreation.
        assertFalse(view(R.id.create_confirm).isEnabled());
        // Aborting ends the long merge so that it does not outlive the test.
        click(R.id.create_abort);
        Media.waitFor(() -> text(R.id.create_progress_text).equals(string(R.string.create_not_started)));
    }
}
