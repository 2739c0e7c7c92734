package com.miritra.muvibob.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * For example 1536 gives "1.5 KB". Sizes of 0 or less give "0 B".
     */
    public static String getFilesizeString(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's folder in the public Movies directory, where created videos go.
     */
    public static File getOutputDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "MusicVideos");
    }

    /**
     * A file in the output folder that does not exist yet, named from the title ("video" when it
     * is null), with a number added when the name is taken.
     */
    public static File getNewFilename(String title) {
        File dir = getOutputDirectory();
        dir.mkdirs();
        String name = (title == null) ? "video" : title.replaceAll("[^\\w .-]", "_");
        File file = new File(dir, name + ".mp4");
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, name + " " + i + ".mp4");
        }
        return file;
    }
}
