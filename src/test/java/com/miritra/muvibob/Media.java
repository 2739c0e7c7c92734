package com.miritra.muvibob;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media files made with ffmpeg, their rows in the media store stand-in, and waiting for the app.
 */
public class Media {
    private static final File DIR = new File("target/test-media");

    /** A file made once by ffmpeg from a lavfi source of the given seconds. */
    public static File make(String name, String source, int seconds) throws Exception {
        File file = new File(DIR, name).getAbsoluteFile();
        if (!file.exists()) {
            DIR.mkdirs();
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    source + "=duration=" + seconds + (source.equals("testsrc") ? ":size=160x120:rate=2" : ""),
                    "-pix_fmt", "yuv420p", file.getPath() + ".tmp.mp4").inheritIO().start();
            assertTrue(ffmpeg.waitFor() == 0 && new File(file.getPath() + ".tmp.mp4").renameTo(file));
        }
        return file;
    }

    public static File video() throws Exception {
        return make("video.mp4", "testsrc", 2);
    }

    public static File music() throws Exception {
        return make("music.m4a", "sine", 3);
    }

    /** A row of the media store for the file, as a device's scanner adds it. */
    public static Uri add(Uri table, File file, String mime, long duration, String title, String artist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * Runs the main looper one task at a time until the condition holds, for a minute at most, so
     * that each state the screen passes through can be seen.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }
}
