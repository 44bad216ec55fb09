/*
 * Writes error and info messages under one shared log tag.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.util.Log;

public class LogM {

    private static final String TAG = "Hamstring";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
