/*
 * Passes straight through to ImageTools.convertToBitmap, so the size is bounded by the same
 * power-of-two sampling.
 */
package com.drataren.djdb.headtools;

import android.graphics.Bitmap;

/**
 * Loads the picture for the head photo crop.
 */
public class RectTools {

    /**
     * Decodes the picture at path at no more than w x h; null when it cannot be decoded.
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        return ImageTools.convertToBitmap(path, w, h);
    }
}
