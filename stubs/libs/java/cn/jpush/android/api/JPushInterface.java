/*
 * Plain stand-in for the JPush push service, which no registry here serves: there is no push server
 * here, so the app's calls do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
