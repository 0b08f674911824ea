/*
 * Part of the replacement for the handmark PullToRefresh library, which no registry here serves:
 * the labels a refresh indicator shows.
 */
package com.handmark.pulltorefresh.library;

/**
 * Only the three label setters; the library's interface also has setLastUpdatedLabel and
 * setLoadingDrawable.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
