package com.miritra.muvibob.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads MediaStore video thumbnails off the UI thread.
 */
public class BitmapUtils {

    /**
     * Loads the thumbnail of the video whose id is given to execute() into its view.
     */
    public static class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
        private final Context mContext;
        private final WeakReference<ImageView> mImageViewReference;
        private long mId = -1;

        public BitmapWorkerTask(Context context, ImageView imageView) {
            mContext = context.getApplicationContext();
            mImageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            mId = params[0];
            return MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), mId,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            if (isCancelled() || bitmap == null || imageView == null) {
                return;
            }
            // A view that was bound to another task since keeps that task's image.
            BitmapWorkerTask task = getBitmapWorkerTask(imageView);
            if (task == null || task == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * A placeholder drawable that remembers the task loading the view's image.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTaskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }

    /**
     * Cancels the view's running task when it loads another id. Returns false when a task for
     * this id is already running, so no new load is needed.
     */
    public static boolean cancelPotentialBitmapWorker(long id, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.mId == id) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable) drawable).getBitmapWorkerTask();
        }
        return null;
    }
}
