/*
 * Turns an image file on disk into a Bitmap by passing its path straight to
 * BitmapFactory.decodeFile, with no sampling or scaling.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {

    /**
     * The decoded image file, or null when it cannot be decoded.
     */
    public static Bitmap createBitmapFromFilePath(Context context, String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
