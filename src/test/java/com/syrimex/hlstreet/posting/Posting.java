package com.syrimex.hlstreet.posting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.Gallery;
import com.syrimex.hlstreet_library.pickview.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import greendao.User;

import static org.robolectric.Shadows.shadowOf;

/** What the posting and list tests share: a logged-in member, the device's photos and place, and reading the screens. */
final class Posting {

    private Posting() {
    }

    /** Logs member 1380000000<n> in at the server and keeps the User as LoginActivity does. */
    static User login(int n) throws Exception {
        return AppHost.signIn("1380000000" + n);
    }

    /** The categories and the places that the app loads at its start. */
    static void awaitClasses() {
        AppHost.until(() -> !BaseApplication.likeMap.isEmpty() && !BaseApplication.privanceList.isEmpty());
    }

    /** The device is somewhere in 杭州市 西湖区, and the app may locate it. */
    static void placeDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.geocode("浙江省", "杭州市", "西湖区");
    }

    /** A network fix reaches whoever asked for one. */
    static void fix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(30.2595);
        l.setLongitude(120.1303);
        l.setAccuracy(30);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Real JPEG files in the camera folder, with the media store's rows for them. */
    static File[] photos(int count) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        String[] paths = new String[count];
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(40 * i % 255, 120, 200));
            g.fillRect(0, 0, 400, 300);
            g.dispose();
            files[i] = new File(dir, "IMG_" + (i + 1) + ".jpg");
            javax.imageio.ImageIO.write(img, "jpg", files[i]);
            paths[i] = files[i].getAbsolutePath();
        }
        Gallery.install(paths);
        return files;
    }

    /** The popup on screen now. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Turns the picker's wheels to the given rows and confirms. */
    static void pick(int... rows) {
        View root = popup().getContentView();
        int[] wheels = {com.syrimex.hlstreet_library.R.id.pickerview_options1, com.syrimex.hlstreet_library.R.id.pickerview_options2,
                com.syrimex.hlstreet_library.R.id.pickerview_options3};
        for (int i = 0; i < rows.length; i++) ((WheelView) root.findViewById(wheels[i])).setCurrentItem(rows[i]);
        root.findViewById(com.syrimex.hlstreet_library.R.id.pickerview_submit).performClick();
    }

    /** Whether a Snackbar on the screen shows this message. */
    static boolean snack(Activity a, String text) {
        return snack(a.getWindow().getDecorView(), text);
    }

    private static boolean snack(View v, String text) {
        if (v.getId() == android.support.design.R.id.snackbar_text && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (snack(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void awaitSnack(Activity a, String text) {
        AppHost.until(() -> snack(a, text));
    }

    /** Lays out a list so its rows exist, and returns the row at the position. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        AppHost.runFor(40);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The first TextView under the view that shows this text, or null. */
    static TextView text(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        return null;
    }

    /** The list row (of any list on the screen) that shows this text, or null. */
    static View rowOf(Activity a, String s) {
        View v = text(a.getWindow().getDecorView(), s);
        while (v != null && !(v.getParent() instanceof RecyclerView))
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Chooses the item at this position in the list dialog on the screen. */
    static void choose(int position) {
        com.afollestad.materialdialogs.MaterialDialog d =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** A member's page has loaded its header, goods and threads (their answers come no more). */
    static void awaitPage(Activity page, String goods, String thread) {
        TextView needs = page.findViewById(com.syrimex.hlstreet.R.id.personal_infomation_needs);
        AppHost.until(() -> needs.getText().length() > 0 && AppHost.shows(page, goods) && text(page.getWindow().getDecorView(), thread) != null);
    }
}
