/*
 * Declares a single callback, onBound, that takes no arguments and returns nothing.
 */
package com.dorrinix.ppmobile.util;

public interface ServiceBindListener {
    void onBound();
}
