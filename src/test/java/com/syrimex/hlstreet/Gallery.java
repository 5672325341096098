package com.syrimex.hlstreet;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's media store: an image row for each file put there, in the order given. */
public class Gallery extends ContentProvider {
    /** The image files' paths. */
    public static final List<String> PATHS = new ArrayList<>();
    /** The last file the media store was asked to scan. */
    public static String scanned;

    /** Lists these files (and no others) in the media store. */
    public static void install(String... paths) {
        PATHS.clear();
        PATHS.addAll(Arrays.asList(paths));
        scanned = null;
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
    }

    /** On a photo picker: taps the grid's first cell, the camera. */
    public static void tapCamera(Activity select) {
        RecyclerView grid = select.findViewById(R.id.photo_select_rcv);
        AppHost.until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED});
        for (int i = 0; i < PATHS.size(); i++) {
            String path = PATHS.get(i);
            c.addRow(new Object[]{i + 1, path, path.endsWith(".png") ? "image/png" : "image/jpeg", 1700000000 + i});
        }
        return c;
    }

    /** "scan_file" (a file:// Uri handed to another app): the file gets a row and a content Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        scanned = arg;
        PATHS.add(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PATHS.size()));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
