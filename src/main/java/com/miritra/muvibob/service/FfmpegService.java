/*
 * Runs an ffmpeg job on the service's worker thread that lays a music track over a video and
 * writes the result to a new file. Progress and outcome are reported through a status-bar
 * notification and events on the app's bus. Callers queue work with startActionMerge, which packs
 * three file paths into an intent; doWakefulWork unpacks it, and handleActionMerge drives the
 * FfmpegController, whose shell callback parses ffmpeg's console lines. Each outcome goes to
 * onProgress, onFinished, onError or onAbort, which post an event through the Handler made in
 * onCreate and update the one shared notification. The static mAbort flag lets another thread stop
 * the running job.
 */
package com.miritra.muvibob.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.miritra.muvibob.R;
import com.miritra.muvibob.activity.CreateActivity;
import com.miritra.muvibob.activity.SuccessActivity;
import com.miritra.muvibob.util.BusProvider;
import com.miritra.muvibob.util.MediaUtil;
import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ffmpeg.android.Clip;
import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class FfmpegService extends WakefulIntentService {
    /**
     * Action and extra keys shared by startActionMerge, which writes them, and doWakefulWork,
     * which reads them; the music path travels under a key whose text says AUDIO.
     */
    private static final String ACTION_MERGE = "com.miritra.muvibob.service.action.MERGE";
    private static final String EXTRA_INPUT_VIDEO = "com.miritra.muvibob.service.extra.INPUT_VIDEO";
    private static final String EXTRA_INPUT_MUSIC = "com.miritra.muvibob.service.extra.INPUT_AUDIO";
    private static final String EXTRA_OUTPUT = "com.miritra.muvibob.service.extra.OUTPUT";

    /**
     * One id is reused for the progress, success and error notifications, so each update replaces
     * the previous one, and cancelNotification and onAbort remove whichever is showing.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static and volatile so abort() can set it from another thread while the worker thread polls
     * it in onProgress. handleActionMerge clears it when each job starts, so an abort() made
     * before a job begins is lost.
     */
    private static volatile boolean mAbort;

    /**
     * Created in onCreate, which runs on the main thread, so events posted through it reach the
     * bus on the main thread rather than on the worker thread running doWakefulWork.
     */
    private Handler mEventHandler;

    private NotificationManager mNotifyManager;
    /**
     * Built fresh for each job in handleActionMerge and then changed by the callbacks; onProgress,
     * onFinished and onError rely on it already being set.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Both URIs are resolved through MediaUtil.getRealPathFromURI, which yields null when the
     * provider has no row or no data column, so a null path can reach the ffmpeg Clip.
     */
    public static void startActionMerge(Context context, Uri inputVideoUri, Uri inputMusicUri, File outputPath) {
        String inputVideoPath = MediaUtil.getRealPathFromURI(inputVideoUri, context);
        String inputMusicPath = MediaUtil.getRealPathFromURI(inputMusicUri, context);
        startActionMerge(context, inputVideoPath, inputMusicPath, outputPath.getAbsolutePath());
    }

    /**
     * sendWakefulWork holds a wake lock until doWakefulWork returns, and queued jobs run one at a
     * time in order of arrival.
     */
    public static void startActionMerge(Context context, String inputVideoPath, String inputMusicPath, String outputPath){
        Intent intent = new Intent(context, FfmpegService.class);
        intent.setAction(ACTION_MERGE);
        intent.putExtra(EXTRA_INPUT_VIDEO, inputVideoPath);
        intent.putExtra(EXTRA_INPUT_MUSIC, inputMusicPath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        sendWakefulWork(context, intent);
    }

    /**
     * Only raises the flag; the ffmpeg process is stopped the next time a progress line arrives
     * and onProgress sees the flag.
     */
    public static void abort(){
        mAbort = true;
    }

    public static void cancelNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public FfmpegService() {
        super("FfmpegService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mEventHandler = new Handler();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Ignores null intents and any action other than ACTION_MERGE; the merge is started here, on
     * the service's worker thread.
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_MERGE.equals(action)) {
                final String inputVideoPath = intent.getStringExtra(EXTRA_INPUT_VIDEO);
                final String inputAudioPath = intent.getStringExtra(EXTRA_INPUT_MUSIC);
                final String outputPath = intent.getStringExtra(EXTRA_OUTPUT);

                handleActionMerge(inputVideoPath, inputAudioPath, outputPath);
            }
        }
    }

    /**
     * While the job runs, tapping the notification opens CreateActivity; onFinished later swaps
     * this for an intent to SuccessActivity.
     */
    private void handleActionMerge(final String inputVideoPath, final String inputMusicPath, final String outputPath) {
        Intent notificationIntent = new Intent(this, CreateActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent);

        // Reset before each job so an abort left over from an earlier run does not cancel this
        // one.
        mAbort = false;

        // The cache dir and the app data dir are handed to FfmpegController as its temporary and
        // root directories.
        final File fileTmp = getCacheDir();
        final File fileAppRoot = new File(getApplicationInfo().dataDir);

        final Clip sourceVideo = new Clip(inputVideoPath);
        final Clip sourceMusic = new Clip(inputMusicPath);
        final Clip out = new Clip(outputPath);

        try {
            final FfmpegController fc = new FfmpegController(fileTmp, fileAppRoot);
            fc.combineAudioAndVideo(sourceVideo, sourceMusic, out, new ShellUtils.ShellCallback() {
                // Both patterns must match the whole line because matches() is used; a line such
                // as "Duration: 00:01:30.00, start: ..." yields the groups 00, 01 and 30.00.
                Pattern durPattern = Pattern.compile(".*Duration: (\\d{2}?):(\\d{2}?):(\\d{2}.\\d{2}?),.*");
                Pattern timePattern = Pattern.compile("frame=.*? time=(\\d{2}?):(\\d{2}?):(\\d{2}.\\d{2}?) .*");
                // Starts at Double.MAX_VALUE so the first Duration line always replaces it; until
                // one is seen, progress works out to nearly 0.
                double total = Double.MAX_VALUE;
                String last;

                public void shellOut(String shellLine) {
                    final Matcher durMatcher = durPattern.matcher(shellLine);
                    if (durMatcher.matches()) {
                        // ffmpeg prints a Duration line for each input, and keeping the smallest
                        // makes total the shorter of the two. Example: video 00:01:30.00 and music
                        // 00:03:00.00 give 90 seconds.
                        final double seconds = ((Integer.parseInt(durMatcher.group(1)) * 3600) + (Integer.parseInt(durMatcher.group(2)) * 60) + Double.parseDouble(durMatcher.group(3)));
                        if (seconds < total) total = seconds;
                    }
                    final Matcher timeMatcher = timePattern.matcher(shellLine);
                    if (timeMatcher.matches()) {
                        final double current = ((Integer.parseInt(timeMatcher.group(1)) * 3600) + (Integer.parseInt(timeMatcher.group(2)) * 60) + Double.parseDouble(timeMatcher.group(3)));
                        // Example with a total of 90: "frame=... time=00:00:45.00 ..." gives
                        // current 45, which onProgress reports as 50 percent.
                        onProgress(current, total, out.path, fc);
                    }
                    // Keeps the latest line so processComplete can pass it to onError as the
                    // failure text when ffmpeg exits with a non-zero code.
                    last = shellLine;
                }

                @Override
                public void processComplete(int exitValue) {
                    // If this exit follows an abort, onError stays silent because mAbort is still
                    // set.
                    if (exitValue != 0) {
                        System.err.println("non-zero exit: " + exitValue);
                        onError(last);
                    }
                    else {
                        onFinished(out.path);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            // Setup or launch failures use the exception message as the error text, and that
            // message may be null.
            onError(e.getMessage());
        }


    }


    /**
     * Called on the worker thread for each time= line, so an abort is noticed only while ffmpeg is
     * printing progress.
     */
    private void onProgress(double current, double total, String outPath, FfmpegController controller) {
        if (mAbort) {
            // Stops the process first; onAbort then deletes the partial output file and clears the
            // notification.
            controller.abortProcess();
            onAbort(outPath);
        }
        else {
            // The event computes the percentage; the notification bar takes the same value cast to
            // an int out of 100, so 49.7 shows as 49.
            final ProgressEvent event = new ProgressEvent(current, total);
            mEventHandler.post(new PostEventTask(event));

            mBuilder.setContentText(getString(R.string.notification_progress))
                    .setProgress(100, (int) event.getProgress(), false)
                    .setAutoCancel(false);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Runs only when ffmpeg exited with 0. It reads the output's mime type, duration and size,
     * registers the file in MediaStore's external video table, posts FinishedEvent with the new
     * URI, and turns the notification into a dismissible success notice.
     */
    private void onFinished(String outPath) {
        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(outPath);

        final String mime = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

        // A capacity of six matches the most columns ever put; the last two are added only on
        // Jelly Bean and later.
        final ContentValues values = new ContentValues(6);
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, new File(outPath).length());
        values.put(MediaStore.MediaColumns.DURATION, metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // MediaStore's video width and height columns exist only from Jelly Bean, so older devices
        // register the file without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put(MediaStore.Video.Media.HEIGHT, metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            values.put(MediaStore.Video.Media.WIDTH, metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        }
        try {
            metaRetriever.release();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // insert may return null; whatever it returns goes unchanged into the event, the share
        // intent and the SuccessActivity intent.
        final Uri outUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        mEventHandler.post(new PostEventTask(new FinishedEvent(outPath, outUri, mime)));

        mBuilder.setContentText(getString(R.string.message_success))
                .setProgress(0, 0, false)
                .setAutoCancel(true);


        // Tapping the share action sends the newly registered URI with the output file's mime
        // type.
        Intent shareIntent = MediaUtil.getShareIntent(outUri, mime);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_share, getString(R.string.action_share), sharePendingIntent);

        Intent notificationIntent = SuccessActivity.getIntent(this, outUri, mime);
        notificationIntent.putExtra(SuccessActivity.EXTRA_NOTIFICATION, true);
        // Building a back stack from SuccessActivity's declared parents makes Back from the
        // notification land inside the app instead of leaving it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SuccessActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * Suppressed once an abort was requested, so a job the user cancelled shows no error;
     * otherwise the bar is cleared and the notice becomes dismissible.
     */
    private void onError(String message) {
        if (!mAbort) {
            mEventHandler.post(new PostEventTask(new ErrorEvent(message)));

            mBuilder.setContentText(getString(R.string.message_error))
                    .setProgress(0, 0, false)
                    .setAutoCancel(true);
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Posts AbortEvent, deletes any partial output and removes the notification rather than
     * replacing it.
     */
    private void onAbort(String outPath) {
        mEventHandler.post(new PostEventTask(new AbortEvent()));

        final File out = new File(outPath);
        if(out.exists()) out.delete();

        mNotifyManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Snapshot posted for each progress line. progress is current / total * 100, so 45 of 90
     * seconds gives 50.0, and before any Duration line it is close to 0.
     */
    public static class ProgressEvent {
        private double current;
        private double total;
        private double progress;

        public ProgressEvent(double current, double total) {
            this.current = current;
            this.total = total;
            this.progress = (current / total) * 100;
        }

        public double getCurrent() {
            return current;
        }

        public double getTotal() {
            return total;
        }

        public double getProgress() {
            return progress;
        }

        /**
         * Two decimals with locale grouping and a percent sign, so 50 becomes "50.00%".
         */
        public String getProgressString() {
            return String.format("%,.2f%%", progress);
        }
    }

    /**
     * Posted once per successful merge; getOutFile builds a new File from the stored path.
     */
    public static class FinishedEvent {
        private String outPath;
        private Uri outUri;
        private String outMime;

        public FinishedEvent(String outPath, Uri outUri, String outMime) {
            this.outPath = outPath;
            this.outUri = outUri;
            this.outMime = outMime;
        }
        public String getOutPath() {
            return outPath;
        }

        public Uri getOutUri() {
            return outUri;
        }
        public String getOutMime() {
            return outMime;
        }

        public File getOutFile() {
            return new File(outPath);
        }
    }

    /**
     * Carries either the last ffmpeg line or an exception message, and either may be null.
     */
    public static class ErrorEvent {
        private String message;

        public ErrorEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
    /**
     * Carries no data; subscribers only need to know that the job was cancelled.
     */
    public static class AbortEvent {
    }

    /**
     * Wraps an event so it can be posted to mEventHandler and handed to the shared bus on that
     * handler's thread.
     */
    private static class PostEventTask implements Runnable {
        Object event;

        public PostEventTask(Object event) {
            this.event = event;
        }

        @Override
        public void run() {
            BusProvider.getInstance().post(event);
        }
    }
}
