/*
 * Converts between media content URIs and file paths through MediaStore queries, reads single
 * columns such as title, duration, size and mime type, and builds share and view intents. Each
 * column reader queries one projection, reads the first row, closes the cursor, and returns null
 * or 0 when there is no cursor or no row. getVideoContentUri and getAudioContentUri chain
 * getRealPathFromURI with the path lookups to turn a picked URI into a MediaStore URI.
 * FfmpegService uses the path resolver to feed ffmpeg and getShareIntent for its notification
 * action.
 */
package com.miritra.muvibob.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.miritra.muvibob.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MediaUtil {
    /**
     * Asks the provider for the file-path column. A null cursor falls back to the URI's own path;
     * an empty result or a provider without that column yields null.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String path = null;
        String[] proj = { MediaStore.MediaColumns.DATA };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor == null) {
            path = contentUri.getPath();
        }
        else {
            if (cursor.moveToFirst()) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    path = cursor.getString(column_index);
                }
                catch (IllegalArgumentException e) {
                    //ignore
                }
            }
            // Closed on each path where a cursor was returned, including when the column lookup
            // throws.
            cursor.close();
        }
        return path;
    }

    /**
     * Matches the absolute path exactly against the data column, first in the external video table
     * and then in the internal one. It appends the first hit's _ID to that table's base URI and
     * returns null if neither table holds the path.
     */
    @Nullable
    public static Uri getVideoContentUriFromPath(File videoPath, Context context) {
        String path = videoPath.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] {
                        path
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                cursor.close();
            }
        }

        // Reached only when the external query returned no cursor or no row.
        cursor = context.getContentResolver().query(
                MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] {
                        path
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Video.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same two-step lookup as getVideoContentUriFromPath, run against the audio tables.
     */
    @Nullable
    public static Uri getAudioContentUriFromPath(File audioPath, Context context) {
        String path = audioPath.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] {
                        path
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                cursor.close();
            }
        }

        cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] {
                        path
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
            } else {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * A content URI is resolved to a path and then to its MediaStore video URI; an unindexed path
     * keeps the original URI, and an unresolvable path gives null. A file URI is looked up by path
     * only, and any other scheme gives null.
     */
    @Nullable
    public static Uri getVideoContentUri(Uri mediaUri, Context context) {
        if (mediaUri.getScheme().equals("content")) {
            String path = getRealPathFromURI(mediaUri, context);
            if (path != null) {
                Uri contentUri = getVideoContentUriFromPath(new File(path), context);
                if (contentUri != null)
                    return contentUri;
                return mediaUri;
            }
            return null;
        }
        else if (mediaUri.getScheme().equals("file")) {
            return getVideoContentUriFromPath(new File(mediaUri.getPath()), context);
        }

        return null;
    }

    /**
     * Mirrors getVideoContentUri, using the audio tables.
     */
    @Nullable
    public static Uri getAudioContentUri(Uri mediaUri, Context context) {
        if (mediaUri.getScheme().equals("content")) {
            String path = getRealPathFromURI(mediaUri, context);
            if (path != null) {
                Uri contentUri = getAudioContentUriFromPath(new File(path), context);
                if (contentUri != null)
                    return contentUri;
                return mediaUri;
            }
            return null;
        }
        else if (mediaUri.getScheme().equals("file")) {
            return getAudioContentUriFromPath(new File(mediaUri.getPath()), context);
        }

        return null;
    }

    /**
     * Returns null when there is no cursor or no row. Unlike the size and duration readers, it
     * uses getColumnIndex, so a missing column is not caught here.
     */
    public static String getTitle(Uri contentUri, Context context) {
        String result = null;
        String[] proj = { MediaStore.MediaColumns.TITLE };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.MediaColumns.TITLE);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same shape as getTitle, reading the artist column of audio items.
     */
    public static String getAudioArtist(Uri contentUri, Context context) {
        String result = null;
        String[] proj = { MediaStore.Audio.AudioColumns.ARTIST };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns 0 when the duration cannot be read, so callers cannot tell an unknown length from a
     * zero one.
     */
    public static long getDurationInMilliseconds(Uri contentUri, Context context) {
        long result = 0;
        String[] proj = { MediaStore.MediaColumns.DURATION };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
                    result = cursor.getLong(column_index);
                }
                catch (IllegalArgumentException e) {
                    //ignore
                }
            }
            cursor.close();
        }
        return result;
    }

    public static String getDurationAsString(Uri contentUri, Context context) {
        long duration = getDurationInMilliseconds(contentUri, context);
        return convertDurationToString(duration);
    }

    /**
     * Formats whole minutes and the remaining seconds, drops milliseconds, and never rolls minutes
     * into hours. Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "2:05"; 3725000
     * ms gives "62:05".
     */
    public static String convertDurationToString(long duration) {
        return String.format("%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Returns 0 when the size cannot be read, just as getDurationInMilliseconds does.
     */
    public static long getSizeInBytes(Uri contentUri, Context context) {
        long result = 0;
        String[] proj = { MediaStore.MediaColumns.SIZE };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    result = cursor.getLong(column_index);
                }
                catch (IllegalArgumentException e) {
                    //ignore
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Formatting is left entirely to FileUtils.getFilesizeString.
     */
    public static String getSizeAsString(Uri contentUri, Context context) {
        long size = getSizeInBytes(contentUri, context);
        return FileUtils.getFilesizeString(size);
    }

    /**
     * Null when the provider gives no cursor, no row or no mime column; isVideo and isAudio treat
     * null as neither kind.
     */
    @Nullable
    public static String getMimeType(Uri contentUri, Context context) {
        String result = null;
        String[] proj = { MediaStore.MediaColumns.MIME_TYPE };
        Cursor cursor = context.getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                    result = cursor.getString(column_index);
                }
                catch (IllegalArgumentException e) {
                    //ignore
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Decides by mime prefix only, so "video/mp4" counts as a video and an unknown type does not.
     */
    public static boolean isVideo(Uri contentUri, Context context){
        String mime = getMimeType(contentUri, context);
        return (mime != null && mime.startsWith("video/"));
    }

    public static boolean isAudio(Uri contentUri, Context context){
        String mime = getMimeType(contentUri, context);
        return (mime != null && mime.startsWith("audio/"));
    }

    /**
     * A plain ACTION_SEND with the URI as the stream and the mime as the type; FfmpegService wraps
     * it in a PendingIntent, and shareMedia wraps it in a chooser.
     */
    public static Intent getShareIntent(Uri uri, String mime) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType(mime);
        return share;
    }

    /**
     * The chooser asks the user to pick a target app each time and is titled with intent_sent_to.
     */
    public static void shareMedia(Context context, Uri uri, String mime) {
        context.startActivity(Intent.createChooser(getShareIntent(uri, mime),
                context.getResources().getText(R.string.intent_sent_to)));

    }

    /**
     * Shows a short error toast instead of crashing when no installed app can view this URI and
     * type.
     */
    public static void playMedia(Context context, Uri uri, String mime) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, mime);

        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    R.string.message_error_play,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
