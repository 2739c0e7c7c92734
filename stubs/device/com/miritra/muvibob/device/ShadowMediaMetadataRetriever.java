/*
 * Device stand-in: the media metadata that an Android device reads from a file, which Robolectric
 * lacks. It asks the system's ffprobe for the duration (ms), the video size and the MIME type.
 */
package com.miritra.muvibob.device;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    /**
     * Only the MIME type, duration, width and height are filled, so other keys such as title or
     * artist give null here, even where a device would read them from the file's tags.
     */
    private final Map<Integer, String> mMetadata = new HashMap<>();

    @Implementation
    protected void setDataSource(String path) throws IOException {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=format_name,duration:stream=codec_type,width,height", "-of", "default=noprint_wrappers=1", path)
                .start();
        Map<String, String> values = new HashMap<>();
        boolean video = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ffprobe.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("=", 2);
                if (pair.length == 2 && !values.containsKey(pair[0])) {
                    values.put(pair[0], pair[1]);
                }
                video |= line.equals("codec_type=video");
            }
        }
        String format = values.get("format_name");
        if (format == null) {
            throw new IllegalArgumentException("not a media file: " + path);
        }
        mMetadata.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
                (video ? "video/" : "audio/") + (format.contains("mp4") ? "mp4" : format.split(",")[0]));
        mMetadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(values.get("duration")) * 1000)));
        mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, values.get("width"));
        mMetadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, values.get("height"));
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        return mMetadata.get(keyCode);
    }
}
