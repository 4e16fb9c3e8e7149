/*
 * Loads silhouette bitmaps named key.bmp from a PPmobile/silhouettes folder on external storage
 * and keeps decoded ones in a memory-bounded LruCache under the same key. getSilhouetteIcon checks
 * storage state, consults the cache, decodes on a miss and returns whatever the cache then holds.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;

/**
 * SilhouetteIconCache is used to cache aircraft silhouette icons
 */
public class SilhouetteIconCache {
    /**
     * Static, so each new instance repoints it for all instances; it stays null until the first
     * instance is constructed.
     */
    public static File mSilhouettes;
    public final Context mContext;
    public final AssetManager mAssets;
    public final LruCache<String, Bitmap> mMemoryCache;

    public SilhouetteIconCache(Context context) {
        mContext = context;

        // The cache budget in kilobytes is one sixteenth of the heap limit: a 256 MB limit gives
        // 262144 KB / 16 = 16384 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 16;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Measured in kilobytes to match the budget unit; a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, counted as 39.
                return bitmap.getByteCount() / 1024;
            }
        };

        mAssets = mContext.getAssets();

        mSilhouettes = new File(Environment.getExternalStorageDirectory(),
                                "PPmobile" + File.separator + "silhouettes" + File.separator);
    }

    public Bitmap getSilhouetteIcon(String icao) {
        Bitmap bitmap = null;

        // Null or empty keys and unmounted storage return null without touching the cache.
        if ((icao != null) && (icao.length() > 0) && isExternalStorageReadable()) {
            String silhouette = icao + ".bmp";
            if (mMemoryCache.get(icao) == null) {
                try {
                    File file = new File(mSilhouettes, silhouette);
                    // decodeFile returns null for an unreadable file, and a missing file leaves
                    // bitmap null as well.
                    if (file.exists()) bitmap = BitmapFactory.decodeFile(file.getPath());

                    // LruCache rejects a null value with NullPointerException, so a null bitmap
                    // ends in the catch and nothing is stored; the next call for that key looks on
                    // disk again.
                    mMemoryCache.put(icao, bitmap);
                } catch (Exception e) {
                    // a missing or unreadable icon is simply not cached
                }
            }

            // Read from the cache rather than returning bitmap, so a hit stored by an earlier call
            // is returned too.
            return mMemoryCache.get(icao);
        }

        return null;
    }

    /* Checks if external storage is available for read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /* Checks if external storage is available for write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
