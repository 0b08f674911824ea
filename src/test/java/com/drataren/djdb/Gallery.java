/*
 * Serves a single-row cursor whatever uri, projection, selection or order is asked for; insert,
 * delete and update change nothing and report no rows.
 */
package com.drataren.djdb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/** A test's stand-in for the gallery's media store: one picture, whose row carries its file path. */
public class Gallery extends ContentProvider {
    /**
     * Static so a test can set it before a screen queries; until set, the row's path is null.
     */
    public static String path;

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The projection is ignored; the cursor always has just the DATA column, so readers must
        // look it up by that name.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        c.addRow(new Object[]{path});
        return c;
    }

    public String getType(Uri uri) {
        return "image/png";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
