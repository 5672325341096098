package com.syrimex.hlstreet.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The device's gallery for SelectPhotoActivity: one JPEG in a folder, listed by a MediaStore provider. */
final class Photos {

    private static File photo;

    private Photos() {
    }

    /** Puts one picture in the gallery and returns its file. */
    static File one() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        photo = new File(dir, "IMG_0001.jpg");
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return photo;
    }

    /** On SelectPhotoActivity: taps the first picture of the grid, then the tick. */
    static void pickFirst(Activity select) {
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.photo_select_rcv);
        AppHost.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        Session.row(grid, 1).findViewById(R.id.photo_item_iv).performClick();
        select.findViewById(R.id.photo_select_ok).performClick();
    }

    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{photo.getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
