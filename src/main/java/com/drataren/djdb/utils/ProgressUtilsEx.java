/*
 * Shows a full-screen progress overlay inflated from a layout and hides it again. It keeps its own
 * static PopupWindow, separate from any other class's, so showProgress and dismissProgress here
 * must be paired with each other.
 */
package com.drataren.djdb.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drataren.djdb.R;

public class ProgressUtilsEx{

    /**
     * Holds only the last window shown. A second showProgress overwrites the reference, which
     * leaves the earlier window open with no handle.
     */
    private static PopupWindow mPopupWindow;

    /**
     * 显示进度提示框
     */
    public static void showProgress(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
        showPopupWindow(contentView);
    }

    /**
     * 显示PopupWindow
     */
    private static void showPopupWindow(View contentView) {
        // Sized MATCH_PARENT both ways and focusable, so the overlay fills the window and takes
        // input from the content behind it.
        mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.update();
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public static void dismissProgress() {
        // Does nothing when no window was shown or it is already dismissed, so repeated calls are
        // harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
