/*
 * Crop view that maps a square window of the bitmap onto a frame on screen. setBitmap centres the
 * window, onDraw scales the picture so the window fills the frame and shades the rest, and
 * onTouchEvent moves the window against the finger. cropX and cropY, in picture pixels, link the
 * three, and clip() cuts that window out, so setBitmap must run before clip().
 */
package com.drataren.djdb.headclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a square crop frame in the middle of the view. The picture is scaled so that
 * its shorter side fills the frame and can be dragged to choose the part inside the frame.
 */
public class ClipImageLayout extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    /** Top-left corner of the cropped square, in picture pixels. */
    private float cropX, cropY;
    /**
     * Position of the previous touch event, updated on every event including down, so each move
     * becomes a delta from the last point.
     */
    private float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A 400x300 picture gives side 300, so cropX is 50 and cropY 0 and the window starts
        // centred.
        cropX = (bitmap.getWidth() - side()) / 2f;
        cropY = (bitmap.getHeight() - side()) / 2f;
        invalidate();
    }

    /**
     * The part of the picture inside the frame, at the picture's own resolution.
     */
    public Bitmap clip() {
        return Bitmap.createBitmap(bitmap, Math.round(cropX), Math.round(cropY), side(), side());
    }

    private int side() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /** The frame's side on screen, with a tenth of the view's width left on each side. */
    private float frame() {
        // A 1000x600 view gives min(800, 600) = 600, so a short view shrinks the frame to its
        // height.
        return Math.min(getWidth() * 0.8f, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float f = frame(), scale = f / side();
        float left = (getWidth() - f) / 2, top = (getHeight() - f) / 2;
        // Puts the crop corner on the frame corner: frame 600 and side 300 give scale 2, so cropX
        // 50 places the picture's left edge 100 px left of the frame.
        float x = left - cropX * scale, y = top - cropY * scale;
        canvas.drawBitmap(bitmap, null, new RectF(x, y, x + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale), paint);
        Paint shade = new Paint();
        shade.setColor(0xAA000000);
        canvas.drawRect(0, 0, getWidth(), top, shade);
        canvas.drawRect(0, top + f, getWidth(), getHeight(), shade);
        canvas.drawRect(0, top, left, top + f, shade);
        canvas.drawRect(left + f, top, getWidth(), top + f, shade);
        shade.setColor(Color.WHITE);
        shade.setStyle(Paint.Style.STROKE);
        shade.setStrokeWidth(2);
        canvas.drawRect(left, top, left + f, top + f, shade);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = frame() / side();
            // With scale 2, a 40 px drag to the right lowers cropX by 20, showing more of the left
            // side. The clamp keeps cropX in 0..100 for a 400x300 picture.
            cropX = Math.max(0, Math.min(bitmap.getWidth() - side(), cropX - (event.getX() - lastX) / scale));
            cropY = Math.max(0, Math.min(bitmap.getHeight() - side(), cropY - (event.getY() - lastY) / scale));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
