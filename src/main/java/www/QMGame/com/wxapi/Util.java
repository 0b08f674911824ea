/*
 * Converts a bitmap to PNG bytes for sharing.
 */
package www.QMGame.com.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for WeChat sharing.
 */
public class Util {

    /**
     * The bitmap as PNG bytes; recycles the bitmap when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality value 100 is ignored for lossless PNG.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling after compress keeps the bytes valid; the bitmap is unusable afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
