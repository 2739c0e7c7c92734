/*
 * Binds MediaStore video rows to gallery items. The cursor, supplied after construction, must
 * carry the columns from getCursorProjection. The view binder handles every view in the mapping:
 * it starts an asynchronous thumbnail load, formats duration and size, and attaches play, share
 * and delete click listeners. Each listener acts on a URI built by appending the row's _ID to the
 * external video content URI. Whole rows are disabled, so only these inner views react to touch.
 */
package com.miritra.muvibob.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritra.muvibob.R;
import com.miritra.muvibob.util.BitmapUtils;
import com.miritra.muvibob.util.FileUtils;
import com.miritra.muvibob.util.MediaUtil;

public class GalleryAdapter extends SimpleCursorAdapter {

    // Shown in thumbnails while they are being loaded.
    Bitmap mPlaceHolderBitmap = null;

    /**
     * MIME_TYPE must be in this projection because the binder looks it up by name; DATA is not
     * read by this adapter itself.
     */
    public static String[] getCursorProjection() {
        return new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE};
    }

    public GalleryAdapter(Context context) {
        // _ID is bound to four views because the image, play, delete and share views each need the
        // row id. The cursor starts null and is supplied later.
        super(context, R.layout.adapter_gallery, null, new String[]{BaseColumns._ID, BaseColumns._ID, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE, BaseColumns._ID, BaseColumns._ID},
                new int[]{R.id.gallery_image, R.id.gallery_video, R.id.gallery_duration, R.id.gallery_size, R.id.gallery_delete, R.id.gallery_share}, FLAG_REGISTER_CONTENT_OBSERVER);

        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                switch (view.getId()) {
                    case R.id.gallery_image:
                        final long thumbId = cursor.getLong(columnIndex);
                        final ImageView thumbView = (ImageView) view;
                        // A recycled ImageView may still hold a load started for another row; a
                        // new task starts only when this returns true, and otherwise the view is
                        // left unchanged.
                        if (BitmapUtils.cancelPotentialBitmapWorker(thumbId, thumbView)) {
                            final BitmapUtils.BitmapWorkerTask workerTask = new BitmapUtils.BitmapWorkerTask(mContext, thumbView);
                            // The placeholder drawable is set on the view before execute, so the
                            // placeholder shows while the task runs.
                            final BitmapUtils.AsyncDrawable asyncDrawable = new BitmapUtils.AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, workerTask);
                            thumbView.setImageDrawable(asyncDrawable);
                            workerTask.execute(thumbId);
                        }
                        return true;
                    case R.id.gallery_duration:
                        // MediaStore stores DURATION in milliseconds, and the value is passed on
                        // unconverted.
                        final long duration = cursor.getLong(columnIndex);
                        final String durationText = MediaUtil.convertDurationToString(duration);
                        final TextView durationView = (TextView) view;
                        durationView.setText(durationText);
                        return true;
                    case R.id.gallery_size:
                        final long size = cursor.getLong(columnIndex);
                        final String sizeText = FileUtils.getFilesizeString(size);
                        final TextView sizeView = (TextView) view;
                        sizeView.setText(sizeText);
                        return true;
                    case R.id.gallery_delete:
                        final long id = cursor.getLong(columnIndex);
                        final Uri fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        // Views are reused across rows, so the listener is replaced on every bind;
                        // this keeps each click tied to the URI of the row now shown.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.message_confirm).setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Runs only after the user confirms, and the returned row
                                        // count is ignored; cancelling or touching outside the
                                        // dialog deletes nothing.
                                        mContext.getContentResolver().delete(
                                                fileUri, null, null
                                        );
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });
                        return true;
                    case R.id.gallery_share:
                        final long videoId = cursor.getLong(columnIndex);
                        // Read by name rather than by columnIndex, because only _ID is mapped to
                        // this view.
                        final String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                        final Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MediaUtil.shareMedia(mContext, videoUri, mimeType);
                            }
                        });
                        return true;
                    case R.id.gallery_video:
                        final long playVideoId = cursor.getLong(columnIndex);
                        final String playMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                        final Uri playVideoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, playVideoId);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MediaUtil.playMedia(mContext, playVideoUri, playMimeType);
                            }
                        });
                        return true;
                }
                // Returning false lets SimpleCursorAdapter apply its default binding to any view
                // id not handled above.
                return false;
            }
        });
    }

    /**
     * Returning false for every position keeps list rows from being selected or clicked as a
     * whole.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
