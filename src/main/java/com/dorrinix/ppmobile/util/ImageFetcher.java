/*
 * Loads each picture in two stages: loadImage answers at once from the memory cache, and otherwise
 * puts an AsyncDrawable on the view that links it to a new BitmapWorkerTask. On a pool thread the
 * task waits while work is paused, checks it is still wanted, then reads the disk cache or
 * downloads, decodes a reduced bitmap and fills both caches. The result is set on the main thread
 * with an optional fade. The pause and exit flags are shared by all tasks, with mPauseWork guarded
 * by mPauseWorkLock. Each cache step is skipped when addImageCache was never called.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from their URLs into ImageViews off the main thread, scaled down towards the
 * image size, through the ImageCache: memory first, then disk, then the network. While a picture
 * loads its view shows the loading image; a view given a new URL drops the old one's task.
 */
public class ImageFetcher {

    public final Resources mResources;
    /**
     * Read by background tasks when they decode, so a size change also applies to tasks already
     * running.
     */
    public int mImageWidth;
    public int mImageHeight;
    public ImageCache mImageCache;
    /**
     * Stays null until setLoadingImage is called, so the view is blank while its picture loads.
     */
    public Bitmap mLoadingBitmap;
    public boolean mFadeInBitmap = true;
    public boolean mExitTasksEarly = false;
    public boolean mPauseWork = false;
    public final Object mPauseWorkLock = new Object();

    public ImageFetcher(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void setImageSize(int size) {
        mImageWidth = size;
        mImageHeight = size;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** While set, tasks stop before loading and drop what they loaded. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Wakes any task blocked on the pause lock so it reaches the exit check instead of waiting
        // on.
        setPauseWork(false);
    }

    /** While set, tasks wait before loading, e.g. while a list flings. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                // Wakes every waiting task, and each one rechecks the flag in its own loop.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    /** The cache stays open for the next screen that adds it; closing trims it like a flush. */
    public void closeCache() {
        flushCache();
    }

    public void loadImage(String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        // A memory hit replaces the view's drawable, so an earlier task for this view no longer
        // finds itself attached and drops its result.
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        BitmapWorkerTask task = taskOf(imageView);
        if (task != null) {
            // The same URL is already loading into this view, so that task is kept.
            if (url.equals(task.url)) {
                return;
            }
            // cancel(true) interrupts the task's thread, so a task waiting on the pause lock
            // returns null from its catch.
            task.cancel(true);
        }
        task = new BitmapWorkerTask(url, imageView);
        // The drawable is set before the task starts so that getAttachedImageView finds the link
        // from the first check.
        imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
        // The pool executor runs loads for several views in parallel rather than one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static BitmapWorkerTask taskOf(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        // Returns null when the view shows no AsyncDrawable or its task has already been
        // collected.
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).task.get() : null;
    }

    /** The loading image, tied to the task that loads the view's picture. */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable alone does not keep a task reachable.
         */
        public final WeakReference<BitmapWorkerTask> task;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            this.task = new WeakReference<>(task);
        }
    }

    public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        public final String url;
        /**
         * Weak, so a running task does not keep a view that has gone alive.
         */
        public final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(String url, ImageView imageView) {
            this.url = url;
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // Rechecked after each wake-up because the flag may have been set again; a
                // cancelled task stops waiting.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            // Checked after waiting, because the view may have been rebound or tasks told to exit
            // in the meantime.
            if (isCancelled() || mExitTasksEarly || getAttachedImageView() == null) {
                return null;
            }
            // Raw bytes are cached on disk, so a later decode can use a different size; the
            // network is used only on a disk miss.
            byte[] bytes = mImageCache != null ? mImageCache.getFromDiskCache(url) : null;
            if (bytes == null) {
                bytes = download(url);
                if (bytes != null && mImageCache != null) {
                    mImageCache.addToDiskCache(url, bytes);
                }
            }
            Bitmap bitmap = bytes != null ? decodeSampledBitmap(bytes, mImageWidth, mImageHeight) : null;
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToMemCache(url, bitmap);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            ImageView imageView = getAttachedImageView();
            // Checked again on the main thread because the view may have been rebound while
            // loading; the bitmap stays in the memory cache either way.
            if (bitmap == null || imageView == null || isCancelled() || mExitTasksEarly) {
                return;
            }
            Drawable drawable = new BitmapDrawable(mResources, bitmap);
            if (mFadeInBitmap) {
                // The picture fades in from transparent over 200 ms instead of appearing at once.
                TransitionDrawable transition = new TransitionDrawable(
                        new Drawable[] {new ColorDrawable(Color.TRANSPARENT), drawable});
                imageView.setImageDrawable(transition);
                transition.startTransition(200);
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

        /** The view, while this task still loads its picture. */
        public ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            // Compared by identity: once the view gets another URL its drawable points to a
            // different task, and this one returns null.
            return taskOf(imageView) == this ? imageView : null;
        }
    }

    public static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 gives null, as does any IOException, including a malformed
            // URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return Utils.readFully(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps both sides at least the requested
     * size, e.g. 1600x1200 for 300x300 at a quarter: 400x300.
     */
    public static Bitmap decodeSampledBitmap(byte[] bytes, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the bounds; when the bytes cannot be decoded outWidth is -1,
        // the loop does not run and the second decode returns null.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // Math.max keeps a zero request from looping without end; for example, 300x300 asked at
        // 300x300 stops at once, since 150 is below 300.
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (options.inSampleSize * 2) >= Math.max(reqHeight, 1)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
