/*
 * Replacement for the ffmpeg wrapper library, which is not served here: it runs the system's
 * ffmpeg on the given files.
 */
package org.ffmpeg.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FfmpegController {
    private volatile Process mProcess;
    private volatile boolean mAborted;

    public FfmpegController(File fileTmp, File fileAppRoot) {
    }

    /**
     * Writes out with the video stream of video and the sound of audio, ending with the shorter
     * input. Every line that ffmpeg prints goes to shellOut, then its exit code to
     * processComplete.
     */
    public void combineAudioAndVideo(Clip video, Clip audio, Clip out, ShellUtils.ShellCallback callback)
            throws IOException, InterruptedException {
        mProcess = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-i", video.path, "-i", audio.path,
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-c:a", "aac", "-shortest", out.path)
                .redirectErrorStream(true).start();
        try (Reader reader = new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        callback.shellOut(line.toString());
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                callback.shellOut(line.toString());
            }
        } catch (IOException e) {
            // abortProcess closes the output as it stops ffmpeg.
            if (!mAborted) {
                throw e;
            }
        }
        callback.processComplete(mProcess.waitFor());
    }

    /** Stops the running ffmpeg. */
    public void abortProcess() {
        if (mProcess != null) {
            mAborted = true;
            mProcess.destroy();
        }
    }
}
