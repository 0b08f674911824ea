/*
 * Part of the replacement for the handmark PullToRefresh library, which no registry here serves:
 * a ScrollView, holding the child declared in XML, that refreshes on a pull from its top or, in
 * Mode.BOTH, from its bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        // The scroll view is created without the layout's attributes, which the library passes to
        // its own.
        return new ScrollView(context);
    }
}
