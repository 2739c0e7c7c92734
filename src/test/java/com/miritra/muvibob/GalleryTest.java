/*
 * Checks the gallery against created videos. Two clips are copied into the output folder with
 * media store rows, and one video lies elsewhere and must stay out of the list. The test opens the
 * gallery from the menu and waits for the loader. It then checks durations, size, play, share and
 * delete, and confirms that deleting removes the file and drops the row from the list.
 */
package com.miritra.muvibob;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miritra.muvibob.activity.GalleryActivity;
import com.miritra.muvibob.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends CreateScreenTestBase {

    /**
     * Copies the test clip to a free name in the output folder and adds its row with the given
     * duration, so the gallery's path filter matches it.
     */
    private Uri created(String name, long duration) throws Exception {
        File file = FileUtils.getNewFilename(name);
        Files.copy(Media.video().toPath(), file.toPath());
        return Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", duration, name, null);
    }

    private View row(ListView list, int position) {
        // Builds the row view straight from the adapter, without waiting for the list to lay
        // itself out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsCreatedVideosWithPlayShareAndDelete() throws Exception {
        Uri first = created("First", 2000);
        created("Second", 65000);
        // This row's file lies in target/test-media, outside the output folder, so the list must
        // show only two rows.
        addVideo(Media.video());

        shadowOf(activity()).clickMenuItem(R.id.menu_gallery);
        Intent open = shadowOf(activity()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        ListView list = gallery.findViewById(android.R.id.list);
        // The loader delivers its cursor asynchronously, so the looper runs until both rows are
        // in.
        Media.waitFor(() -> list.getCount() == 2);
        String size = FileUtils.getFilesizeString(Media.video().length());
        // Second was inserted later, so it has the higher _ID and comes first. Its 65000 ms shows
        // as 1:05, and First's 2000 ms as 0:02.
        assertEquals("1:05", ((TextView) row(list, 0).findViewById(R.id.gallery_duration)).getText().toString());
        assertEquals("0:02", ((TextView) row(list, 1).findViewById(R.id.gallery_duration)).getText().toString());
        assertEquals(size, ((TextView) row(list, 1).findViewById(R.id.gallery_size)).getText().toString());

        row(list, 1).findViewById(R.id.gallery_video).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play must send the row's media store Uri with type "video/mp4".
        assertEquals(first, play.getData());
        assertEquals("video/mp4", play.getType());
        row(list, 1).findViewById(R.id.gallery_share).performClick();
        // Share goes through a chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());

        // Delete asks first, and the positive button confirms it.
        row(list, 1).findViewById(R.id.gallery_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loader reloads when the media store changes, so the count falls to 1.
        Media.waitFor(() -> list.getCount() == 1);
        // The file itself must be gone, not just its row.
        assertFalse(new File(FileUtils.getOutputDirectory(), "First.mp4").exists());
        assertEquals("1:05", ((TextView) row(list, 0).findViewById(R.id.gallery_duration)).getText().toString());
    }
}
