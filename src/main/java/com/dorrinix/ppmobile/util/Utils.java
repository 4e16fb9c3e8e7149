/*
 * Two static helpers: a platform version check and a read of a whole stream into a byte array.
 */
package com.dorrinix.ppmobile.util;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the screens and the image classes.
 */
public class Utils {

    private Utils() {
    }

    public static boolean hasNougat() {
        // True on API 24 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
