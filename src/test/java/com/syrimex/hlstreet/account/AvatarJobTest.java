/*
 * Covers picking, taking and cropping an avatar on real image files in emulated external storage.
 * setUp mounts that storage and writes three solid-colour images in two folders with image, then
 * registers them through Gallery so the picker finds them. changeAvatar walks from the drawer
 * through the profile, the editor, the picker's folder list and the crop to the upload. It then
 * waits for the new URL to reach greendao, the server, the profile and the drawer. The camera
 * tests reach the picker's camera cell through Gallery.tapCamera and feed it a result by hand.
 * field reads private state that has no view to check.
 */
package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.Gallery;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.CropActivity;
import com.syrimex.hlstreet.activity.InfomationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.SelectAvatarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import greendao.User;
import greendao.UserDaoHelper;

import static com.syrimex.hlstreet.AppHost.text;
import static com.syrimex.hlstreet.account.Screens.*;
import static org.junit.Assert.*;

/**
 * The avatar job: the editor's avatar row, a photo from the media store's folders, the crop, the
 * upload to the object store and modifyUserInfo; the editor, the drawer and the profile show it.
 * Real bitmaps, so the native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarJobTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost();
        // External storage is marked mounted before its directory is used for the images.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Two photos go in Camera and one in Shots, so the picker shows two folders.
        Gallery.install(image(new File(root, "DCIM/Camera/IMG_1.jpg"), Color.RED),
                image(new File(root, "DCIM/Camera/IMG_2.jpg"), Color.GREEN),
                image(new File(root, "Pictures/Shots/shot.png"), Color.BLUE));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Writes a 400×300 bitmap of one colour, as PNG for a .png name and as JPEG at quality 90
     * otherwise, and returns its absolute path.
     */
    private static String image(File f, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(f)) {
            bm.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void changeAvatar() throws Exception {
        User before = AppHost.signIn("13800000001");
        String oldAvatar = before.getAvatar();
        Activity main = host.launch(MainActivity.class);
        tap(main, R.id.main_drawer_iv);
        Activity me = host.awaitNext();
        assertTrue(me instanceof PersonalInformationActivity);
        // The profile fills its avatar field once its data loads; tapping the header before that
        // is avoided.
        AppHost.until(() -> field(me, "avatar") != null);
        tap(me, R.id.personal_infomation_header);
        Activity info = host.awaitNext();
        assertTrue(info instanceof InfomationActivity);
        AppHost.until(() -> info.findViewById(R.id.infomation_header_parent).hasOnClickListeners());
        tap(info, R.id.infomation_header_parent);

        Activity select = host.awaitNext();
        assertTrue(select instanceof SelectAvatarActivity);
        AppHost.until(() -> "Camera".equals(text(select, R.id.photo_select_dir)));
        RecyclerView grid = select.findViewById(R.id.photo_select_rcv);
        // The Camera grid has three items for two photos, and the Shots grid below has two for
        // one, so each grid has one item more than it has photos.
        assertEquals(3, grid.getAdapter().getItemCount());

        // the other folder, through the folder list
        tap(select, R.id.photo_select_dir);
        PopupWindow folders = (PopupWindow) field(select, "popupWindow");
        assertTrue(folders.isShowing());
        RecyclerView dirs = (RecyclerView) folders.getContentView();
        AppHost.until(() -> dirs.getChildCount() == 2);
        // The folder list's order is not assumed; the row whose name is "Shots" is found and
        // tapped.
        int shots = "Shots".equals(((android.widget.TextView) dirs.getChildAt(0).findViewById(R.id.list_dir_item_name)).getText().toString()) ? 0 : 1;
        dirs.getChildAt(shots).performClick();
        AppHost.until(() -> "Shots".equals(text(select, R.id.photo_select_dir)) && !folders.isShowing());
        RecyclerView shown = select.findViewById(R.id.photo_select_rcv);
        AppHost.until(() -> shown.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, shown.getAdapter().getItemCount());
        // Position 1 of the Shots grid is its only photo, as the crop's photoPath confirms below.
        shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo_item_iv).performClick();

        Activity crop = host.awaitNext();
        assertTrue(crop instanceof CropActivity);
        assertTrue(crop.getIntent().getStringExtra("photoPath").endsWith("Shots/shot.png"));
        // the drawer's image controller names the request it was last given
        String drawerBefore = String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) main.findViewById(R.id.main_drawer_iv)).getController());
        tap(crop, R.id.crop_btn_1_1);
        tap(crop, R.id.crop_upload);
        awaitSnack(crop, "上传成功！");
        assertSame(info, host.awaitNext());

        // The avatar is saved asynchronously after the upload, so the test waits for greendao's
        // copy to differ from the old URL.
        AppHost.until(() -> !oldAvatar.equals(UserDaoHelper.getInstance().getOnlineUser().getAvatar()));
        String url = UserDaoHelper.getInstance().getOnlineUser().getAvatar();
        // The URL must point at the local server's object-store path in the shape given by the
        // pattern.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/oss/hlstreet/avatar/\\d{17}1_\\d+x\\d+_1\\.0\\.jpg"));
        assertEquals(url, AppHost.post("member_edit/getMemberInfo", "token", before.getToken()).getJSONObject("info").getString("avatar"));
        // Fetching the stored image and decoding it shows the upload holds a real picture.
        try (java.io.InputStream in = new URL(url + "@640w_640h_100Q.jpg").openStream()) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(in));
        }
        // the profile reloads its header on the change; the drawer shows the new avatar
        AppHost.until(() -> url.equals(field(me, "avatar")));
        // The controller's string form changes once the drawer loads the new avatar.
        AppHost.until(() -> !drawerBefore.equals(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) main.findViewById(R.id.main_drawer_iv)).getController())));
    }

    /** The camera cell: the picture is taken into hlstreet/cache and goes to the crop; the picker closes. */
    @Test
    public void cameraPicture() throws Exception {
        AppHost.signIn("13800000001");
        Activity select = host.launch(SelectAvatarActivity.class);
        Gallery.tapCamera(select);
        // The camera is started for a result; its intent carries the capture action and request
        // code checked below.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera =
                org.robolectric.Shadows.shadowOf(select).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1000, camera.requestCode);
        // The picker chose this path before starting the camera.
        File out = new File(((SelectAvatarActivity) select).getPhoto_path());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "hlstreet/cache"), out.getParentFile());
        // Writes the picture as the camera would, so the crop has a file to open.
        image(out, Color.YELLOW);
        org.robolectric.Shadows.shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the camera finishes the picker and opens the crop with the same path.
        assertTrue(select.isFinishing());

        Activity crop = host.awaitNext();
        assertTrue(crop instanceof CropActivity);
        assertEquals(out.getPath(), crop.getIntent().getStringExtra("photoPath"));
        assertNotNull(((android.widget.ImageView) crop.findViewById(R.id.crop_iv)).getDrawable());
    }

    /** The camera cancelled: no photo was written, so no crop opens. */
    @Test
    public void cameraCancelled() {
        AppHost.signIn("13800000001");
        Activity select = host.launch(SelectAvatarActivity.class);
        Gallery.tapCamera(select);
        // The cancelled result is delivered to the intent the camera tap started.
        org.robolectric.Shadows.shadowOf(select).receiveResult(AppHost.nextStarted(select), Activity.RESULT_CANCELED, null);
        // Nothing is started after the cancel.
        assertNull(AppHost.nextStarted(select));
    }

    /**
     * Reads a private field declared on the object's own class; superclass fields are not
     * searched. Any failure becomes an AssertionError, so callers inside until lambdas need no
     * checked exceptions.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
