/*
 * Lazily created singleton that gives a fixed screenshot path on external storage. Callers check
 * getExistStorage, take the path, then pass it to onFolderAnalysis so that the ScreenShot folder
 * exists before the file is written.
 */
package com.drataren.djdb.screenshot;

import android.os.Environment;

import java.io.File;

/**
 * Where a screenshot to share is saved: one file on the external storage, overwritten each time.
 */
public class FileIOUtil {
    private static FileIOUtil instance;

    /**
     * Synchronized so that two threads cannot create two instances on first use.
     */
    public static synchronized FileIOUtil GetInstance() {
        if (instance == null) {
            instance = new FileIOUtil();
        }
        return instance;
    }

    /**
     * Whether external storage is mounted and writable.
     */
    public static boolean getExistStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The full path of the screenshot file.
     */
    public String getFilePathAndName() {
        return Environment.getExternalStorageDirectory() + "/ScreenShot/screenshot.png";
    }

    /**
     * Creates the folders that the file path needs.
     */
    public void onFolderAnalysis(String path) {
        new File(path).getParentFile().mkdirs();
    }
}
