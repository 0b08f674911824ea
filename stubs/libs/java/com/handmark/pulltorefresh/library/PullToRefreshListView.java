/*
 * Part of the replacement for the handmark PullToRefresh library, which no registry here serves:
 * a ListView that refreshes on a pull from its top or, in Mode.BOTH, from its end. As in the library,
 * the list holds the loading header as its first (unselectable) row, so data rows start at position 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context) {
            /** At its top once the first data row is (the header row has no height). */
            @Override
            public boolean canScrollVertically(int direction) {
                if (direction < 0 && getFirstVisiblePosition() <= 1 && getChildCount() > 0) {
                    return getChildAt(0).getTop() < 0;
                }
                return super.canScrollVertically(direction);
            }
        };
        // The header row is an empty frame here, while the library puts its header loading layout
        // inside this frame.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
