/*
 * Scales a bitmap to an exact size with bilinear filtering, ignoring its aspect ratio.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.graphics.Bitmap;

public class BitmapUtility {

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
