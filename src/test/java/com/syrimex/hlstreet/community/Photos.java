package com.syrimex.hlstreet.community;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.Gallery;
import com.syrimex.hlstreet.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The device's gallery for SelectPhotoActivity: one JPEG in a folder, listed by the media store. */
final class Photos {

    private Photos() {
    }

    /** Puts one picture in the gallery and returns its file. */
    static File one() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_0001.jpg");
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Gallery.install(photo.getAbsolutePath());
        return photo;
    }

    /** On SelectPhotoActivity: taps the first picture of the grid, then the tick. */
    static void pickFirst(Activity select) {
        RecyclerView grid = select.findViewById(R.id.photo_select_rcv);
        AppHost.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        Session.row(grid, 1).findViewById(R.id.photo_item_iv).performClick();
        select.findViewById(R.id.photo_select_ok).performClick();
    }
}
