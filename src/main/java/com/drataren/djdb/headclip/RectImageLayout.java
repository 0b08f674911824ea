/*
 * Inherits all drawing, dragging and clipping from ClipImageLayout unchanged and adds only the
 * two-argument constructor.
 */
package com.drataren.djdb.headclip;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The crop view of the head photo screen: a square frame over the picture, as ClipImageLayout.
 */
public class RectImageLayout extends ClipImageLayout {
    public RectImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
