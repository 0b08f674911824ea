/*
 * Writes error-level messages through Android's Log whenever the hard-coded local flag is true.
 */
package com.drataren.djdb.utils;

import android.util.Log;

public class Logs {
    public static void e(String tag,String msg){
        boolean isDebug = true;
        if (isDebug){
            Log.e(tag, msg);
        }
    }
}
