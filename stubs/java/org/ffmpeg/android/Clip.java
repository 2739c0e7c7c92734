/*
 * Replacement for the ffmpeg wrapper library, which is not served here: a media file given by
 * its path.
 */
package org.ffmpeg.android;

public class Clip {
    public String path;

    public Clip(String path) {
        this.path = path;
    }
}
