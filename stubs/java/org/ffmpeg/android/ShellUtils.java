/*
 * Replacement for the ffmpeg wrapper library, which is not served here: the callback that gets
 * the output of a command.
 */
package org.ffmpeg.android;

public class ShellUtils {
    public interface ShellCallback {
        /** Called for each line that the command prints. */
        void shellOut(String shellLine);

        /** Called once the command has ended, with its exit code. */
        void processComplete(int exitValue);
    }
}
