package com.belrimex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file into a full-size Bitmap, returning null for a null or empty path.
 */
public class ImageUtils {

    public static Bitmap getBitmapByPath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
