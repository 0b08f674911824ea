/*
 * Replacement for the handmark PullToRefresh library, which no registry here serves: a vertical
 * LinearLayout holding a header label, the refreshable view and a footer label. A downward drag
 * released while the view is at its top calls onPullDownToRefresh; an upward drag released while it
 * is at its end calls onPullUpToRefresh (Mode.BOTH only); onRefreshComplete ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes; the library also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header label; it always shows, so that it has a height once laid out. */
    public final Label mHeaderLayout;
    private final Label mFooterLayout;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private float mStartY;
    private int mPull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderLayout = new Label(context, "下拉刷新", "正在刷新...", "松开刷新");
        mFooterLayout = new Label(context, "上拉加载", "正在加载...", "松开加载");
        mFooterLayout.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context);
        // The header sits visibly above the view. In the library it is hidden off the top and only
        // scrolled into sight as the user pulls.
        addViewInLayout(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addViewInLayout(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addViewInLayout(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Children declared in XML go into the refreshable view when it is a plain container. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                set(0, label);
            }

            public void setRefreshingLabel(CharSequence label) {
                set(1, label);
            }

            public void setReleaseLabel(CharSequence label) {
                set(2, label);
            }

            private void set(int which, CharSequence label) {
                if (includeStart) mHeaderLayout.set(which, label);
                if (includeEnd) mFooterLayout.set(which, label);
            }
        };
    }

    /** Starts a refresh from the top, as a pull down does. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the listeners run at once, whereas the library scrolls the
        // header into view when doScroll is true.
        refresh(true);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.show(0);
        mFooterLayout.setVisibility(GONE);
    }

    private void refresh(boolean fromStart) {
        mRefreshing = true;
        (fromStart ? mHeaderLayout : mFooterLayout).show(1);
        mFooterLayout.setVisibility(fromStart ? GONE : VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
        if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mPull = 0;
        } else if (action == MotionEvent.ACTION_MOVE && !mRefreshing) {
            float dy = ev.getY() - mStartY;
            float threshold = 48 * getResources().getDisplayMetrics().density;
            mPull = dy > threshold && !mRefreshableView.canScrollVertically(-1) ? 1
                    : dy < -threshold && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1) ? -1 : 0;
            mHeaderLayout.show(mPull == 1 ? 2 : 0);
            mFooterLayout.show(mPull == -1 ? 2 : 0);
            mFooterLayout.setVisibility(mPull == -1 ? VISIBLE : GONE);
        } else if (action == MotionEvent.ACTION_UP && mPull != 0 && !mRefreshing) {
            refresh(mPull == 1);
        } else if (action == MotionEvent.ACTION_CANCEL && !mRefreshing) {
            onRefreshComplete();
        }
        // Every event still reaches the children, so the inner view scrolls during a pull too; the
        // library intercepts the drag once a pull starts.
        return super.dispatchTouchEvent(ev);
    }

    /** The header or footer text: the pull, refreshing or release label. */
    public static class Label extends TextView {
        private final CharSequence[] labels;
        private int shown;

        Label(Context context, CharSequence... labels) {
            super(context);
            this.labels = labels;
            setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            show(0);
        }

        void set(int which, CharSequence label) {
            labels[which] = label;
            show(shown);
        }

        void show(int which) {
            shown = which;
            setText(labels[which]);
        }
    }
}
