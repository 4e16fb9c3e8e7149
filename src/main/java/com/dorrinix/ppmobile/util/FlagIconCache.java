/*
 * Loads flag images from the app assets at flags/<name>.png and keeps the decoded bitmaps in an
 * in-memory LRU cache. The cache limit is 1/32 of the maximum heap, counted in KiB.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;

public class FlagIconCache {

    public final LruCache<String, Bitmap> mMemoryCache;
    public final AssetManager mAssets;
    public final Context mContext;

    public FlagIconCache(Context context) {
        this.mContext = context;

        // Example: a 256 MiB heap gives 262144 KiB, so the cache holds about 8192 KiB of bitmaps.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory/32;
        this.mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry in KiB so it matches the unit of cacheSize.
                return bitmap.getByteCount()/1024;
            }
        };

        this.mAssets = mContext.getAssets();
    }

    /**
     * Returns null for a null or empty name, or when the asset cannot be opened or decoded, since
     * those exceptions are swallowed. Otherwise it returns the cached bitmap, decoding it only on
     * the first request.
     */
    public Bitmap getFlagIcon(String flag) {
        if (flag == null || flag.length() <= 0) {
            return null;
        }
        String filepath = "flags/"+flag+".png";
        try {
            if (mMemoryCache.get(flag) == null) {
                InputStream istr = mAssets.open(filepath);
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
                mMemoryCache.put(flag, bitmap);
            }
        } catch (Exception e) {
        }

        return mMemoryCache.get(flag);
    }
}
