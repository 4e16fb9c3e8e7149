package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Memory and disk cache of downloaded images. The memory cache holds decoded bitmaps by URL; the
 * disk cache keeps the bytes of each download as one file in a folder of the app's cache
 * directory. Each folder's cache lives in a retained fragment, so it outlives a rotation.
 */
public class ImageCache {

    public static class ImageCacheParams {
        public final File diskCacheDir;
        /** In kilobytes. */
        public int memCacheSize = 5 * 1024;
        /** In bytes. */
        public long diskCacheSize = 10 * 1024 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** Sizes the memory cache as this share of the app's maximum memory, e.g. 0.25f. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public static class RetainFragment extends Fragment {
        public ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    public final ImageCacheParams params;
    public final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        params.diskCacheDir.mkdirs();
    }

    /**
     * The cache for params' folder kept by this fragment manager, made on first use.
     */
    public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
        String tag = "ImageCache:" + params.diskCacheDir.getName();
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        if (fragment.imageCache == null) {
            fragment.imageCache = new ImageCache(params);
        }
        return fragment.imageCache;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return memoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    public File diskFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(params.diskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            return new File(params.diskCacheDir, Integer.toHexString(url.hashCode()));
        }
    }

    /** The stored bytes of url, or null; a hit counts as a use for trimming. */
    public byte[] getFromDiskCache(String url) {
        File file = diskFile(url);
        try (FileInputStream in = new FileInputStream(file)) {
            file.setLastModified(System.currentTimeMillis());
            return Utils.readFully(in);
        } catch (IOException e) {
            return null;
        }
    }

    public void addToDiskCache(String url, byte[] bytes) {
        File file = diskFile(url);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * Entries are whole files, written as they arrive, so flushing only trims the folder to its
     * size, dropping the least recently used files first.
     */
    public void flush() {
        File[] files = params.diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > params.diskCacheSize) {
                file.delete();
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        File[] files = params.diskCacheDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
