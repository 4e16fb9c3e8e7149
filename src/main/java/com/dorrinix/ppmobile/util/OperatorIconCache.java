/*
 * Loads operator bitmaps named <code>.bmp from a PPmobile/operators folder on external storage and
 * keeps them in a memory cache limited by size in bytes. getOperatorIcon checks the cache first
 * and decodes the file only on a miss. It returns null when the code is null or empty, or when
 * external storage cannot be read.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;

public class OperatorIconCache {

    public final LruCache<String, Bitmap> mMemoryCache;
    public final Context mContext;
    public final AssetManager mAssets;
    /**
     * Static, so all instances share it; each construction sets it again to the same path.
     */
    public static File mOperators;

    @SuppressWarnings("deprecation")
    public OperatorIconCache(Context context){
        // Set up memory cache
        mContext = context;
        // The cache budget is a sixteenth of the maximum heap, counted in kilobytes. For example,
        // a 256 MB heap is 262144 KB, which gives 16384 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Get the AssetManager
        mAssets = mContext.getAssets();

        // build the operators directory name
        mOperators = new File(
                Environment.getExternalStorageDirectory(),
                "PPmobile" + File.separator + "operators" + File.separator);
    }

    public Bitmap getOperatorIcon(String img) {

        if(img != null && img.length() > 0 && isExternalStorageReadable()) {
            Bitmap bm = null;
            String fileName = img + ".bmp";

            // A missing or undecodable file gives a null bitmap. LruCache.put rejects null by
            // throwing, and the empty catch absorbs that, so nothing is cached. The file is
            // checked again on the next call, and null is returned.
            if (mMemoryCache.get(img) == null) {
                try {
                    //load the bitmap from its path
                    File f = new File(mOperators, fileName);

                    bm = f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;

                    // Cache it for future use
                    mMemoryCache.put(img, bm);
                } catch (Exception ignored) {
                }
            }
            return mMemoryCache.get(img);
        }

        return null;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * True only when storage is mounted read-write.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
