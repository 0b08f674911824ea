/*
 * Static helpers around BitmapFactory and Bitmap.compress: one decodes a file at a bounded size,
 * the other writes a bitmap to a path.
 */
package com.drataren.djdb.headtools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads pictures at a limited size and saves them as PNG files.
 */
public class ImageTools {

    /**
     * Decodes the picture at path, sampled down by powers of two until it fits w x h; null when the
     * file cannot be decoded.
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so a large file can be
        // sized cheaply.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample until both sides fit, using integer division: a 3000x2000 file with w
        // = h = 800 goes 1, 2, 4 and decodes at 750x500.
        while (opts.outWidth / sample > w || opts.outHeight / sample > h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Writes the bitmap as a PNG file at path, creating its folders.
     */
    public static boolean savePhotoToSDCard(Bitmap bitmap, String path) {
        File file = new File(path);
        // The result of mkdirs is ignored. If the folders cannot be made, opening the stream
        // throws and the method returns false.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("ImageTools", e.toString());
            return false;
        }
    }
}
