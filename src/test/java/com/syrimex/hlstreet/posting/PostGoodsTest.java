/*
 * Drives PostGoodsActivity under Robolectric as a member would, then reads the outcome back from
 * the local server. Each test first sets up the device through Posting: it logs a member in, waits
 * for the categories and places the app loads, grants location and sets the geocoded place, and
 * writes real JPEGs into the album. The form is then filled through its views. The private helpers
 * open SelectPhotoActivity from the strip's last tile, which is the add tile, so the photo count
 * is the strip's item count less one. Snackbar texts show which check stopped a post, and
 * AppHost.post queries confirm what the server stored.
 */
package com.syrimex.hlstreet.posting;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.Gallery;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PostGoodsActivity;
import com.syrimex.hlstreet.activity.ResultActivity;
import com.syrimex.hlstreet.activity.SelectPhotoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import greendao.User;
import greendao.UserDaoHelper;

import static com.syrimex.hlstreet.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting goods (PostGoodsActivity): photos from the album, the form, the uploads and
 * member_goods/publishGoods, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostGoodsTest {

    /**
     * Made fresh for each test in setUp and closed in tearDown; launch, follow and the activity
     * waits all go through it.
     */
    private AppHost host;

    @BeforeClass
    public static void server() {
        // Starts the local server once for the whole class on AppHost.PORT; setUp still calls
        // AppHost.startServer before every test.
        server.Main.start(AppHost.PORT);
    }

    @Before
    public void setUp() {
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void postedGoodsShowOnHomeInResultsAndOnTheMembersPage() throws Exception {
        User user = Posting.login(1);
        Posting.awaitClasses();
        Posting.placeDevice();
        Posting.photos(3);
        MainActivity main = host.launch(MainActivity.class);
        main.findViewById(R.id.toolbar_main_iv_publish).performClick();
        PostGoodsActivity post = (PostGoodsActivity) host.follow();
        // fix delivers a network location only now that the activity exists to receive it; the
        // address text then becomes the place that placeDevice geocoded.
        Posting.fix();
        AppHost.until(() -> "浙江省 杭州市 西湖区".equals(text(post, R.id.post_goods_address)));

        // Cells start at 1 because cell 0 of the album grid is the camera tile that shoot taps;
        // two picked photos plus one shot give the three images asserted below.
        addPhotos(post, 1, 2);
        shoot(post);
        type(post, R.id.post_goods_textinputlayout_name, "九成新吉他");
        type(post, R.id.post_goods_textinputlayout_content, "雅马哈民谣吉他，送琴包");
        post.findViewById(R.id.post_goods_class).performClick();
        // Category wheels at rows 2 and 0; the server later reports gc_id_2 as 120 for this
        // choice.
        Posting.pick(2, 0);
        post.findViewById(R.id.post_goods_new).performClick();
        // Condition wheel row 8 shows 九成新 and is stored on the server as condition 9.
        Posting.pick(8);
        assertEquals("九成新", text(post, R.id.post_goods_new));
        post.findViewById(R.id.post_goods_ok).performClick();

        Posting.awaitSnack(post, "发布成功！积分-5");
        AppHost.until(post::isFinishing);
        // Member 1 starts at 120 points, as the upload-failure test asserts, so publishing leaves
        // 120 − 5 = 115 in both the stored user and the drawer label.
        assertEquals(115, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());
        assertTrue(Posting.text(main.getWindow().getDecorView(), "115积分") != null);

        // The asserts take item 0 of member 1's list to be the goods just posted.
        JSONObject item = AppHost.post("goods/getGoodsListByMemberID", "member_id", "1", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("goodslist").getJSONObject(0);
        assertEquals("九成新吉他", item.getString("goods_name"));
        assertEquals(9, item.getInt("condition"));
        assertEquals(120, item.getInt("gc_id_2"));
        assertTrue(item.getString("cityareaname").contains("西湖区"));
        JSONArray images = item.getJSONArray("images");
        assertEquals(3, images.length());
        // Each uploaded image is named by 17 digits, the member's user id and its size: the
        // generated photos are 400 by 300 pixels, and 400 / 300 written to four places is 1.3333.
        assertTrue(images.getJSONObject(0).getString("goods_image").matches(
                "http://127\\.0\\.0\\.1:\\d+/oss/hlstreet/goods/\\d{17}" + user.getUser_id() + "_400x300_1\\.3333\\.jpg"));

        // InfoEvent: the home list reloads with the new goods on top
        AppHost.until(() -> AppHost.shows(main, "九成新吉他"));

        Intent search = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("keyword", "吉他");
        Activity results = host.launch(ResultActivity.class, search);
        // ResultActivity gets its own location fix before its list is awaited.
        Posting.fix();
        AppHost.until(() -> AppHost.shows(results, "九成新吉他"));

        Intent page = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
                .putExtra("member_id", "1").putExtra("isMe", true);
        Activity mine = host.launch(PersonalInformationActivity.class, page);
        // awaitPage also waits for the page header and one of member 1's threads, so the goods is
        // checked on a fully loaded page.
        Posting.awaitPage(mine, "九成新吉他", "分享一下我的换物经历");
    }

    @Test
    public void missingPhotosFieldsOrPointsAreRefused() throws Exception {
        // Member 4 posts with a single album photo, and each click below is stopped by the next
        // check, so the snackbars give the order of the checks: name, description, photos,
        // location, coordinates, category, condition, points, login.
        User user = Posting.login(4);
        Posting.awaitClasses();
        Posting.placeDevice();
        Posting.photos(1);
        PostGoodsActivity post = host.launch(PostGoodsActivity.class);
        View ok = post.findViewById(R.id.post_goods_ok);

        ok.performClick();
        Posting.awaitSnack(post, "宝贝名称为空");
        type(post, R.id.post_goods_textinputlayout_name, "旧台灯");
        ok.performClick();
        Posting.awaitSnack(post, "宝贝描述为空");
        type(post, R.id.post_goods_textinputlayout_content, "还能用");
        ok.performClick();
        Posting.awaitSnack(post, "请添加图片");
        addPhotos(post, 1);
        ok.performClick();
        // placeDevice ran but no fix has been delivered yet, so the post is refused until a place
        // is located.
        Posting.awaitSnack(post, "请定位成功后再发布");
        // a place picked by hand has no coordinates
        post.findViewById(R.id.post_goods_address).performClick();
        Posting.pick(1, 0, 2);
        assertEquals("北京市 北京市 东城区", text(post, R.id.post_goods_address));
        ok.performClick();
        Posting.awaitSnack(post, "获取经纬度失败");
        // A fix now replaces the hand-picked place with the geocoded one, which has coordinates,
        // so the next click gets past the place checks.
        Posting.fix();
        AppHost.until(() -> "浙江省 杭州市 西湖区".equals(text(post, R.id.post_goods_address)));
        ok.performClick();
        Posting.awaitSnack(post, "宝贝分类为空");
        post.findViewById(R.id.post_goods_class).performClick();
        Posting.pick(0, 0);
        ok.performClick();
        Posting.awaitSnack(post, "宝贝成新为空");
        post.findViewById(R.id.post_goods_new).performClick();
        Posting.pick(9);

        // 4 points: below the 5 that publishing needs
        user.setPoints(4);
        // Stores the member with 4 points through UserDaoHelper, so the next click meets the
        // lowered balance.
        UserDaoHelper.getInstance().insert(user);
        ok.performClick();
        Posting.awaitSnack(post, "积分不足");
        // The refused post keeps the form open, and the home list still holds its 8 goods.
        assertFalse(post.isFinishing());
        assertEquals(8, AppHost.post("home/getHomeGoods", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONObject("goods_list").getJSONArray("goodslist").length());

        // With no online user, the login check refuses the post even though every other field is
        // now filled.
        UserDaoHelper.getInstance().setLoginOut();
        ok.performClick();
        Posting.awaitSnack(post, "必须登录才能发布宝贝");
    }

    @Test
    public void nineGoodsPhotosAtMostAndARemovedOneFreesItsPlace() throws Exception {
        Posting.login(1);
        Posting.awaitClasses();
        // Ten album photos, one more than the limit; no location is placed because this post is
        // never sent.
        Posting.photos(10);
        PostGoodsActivity post = host.launch(PostGoodsActivity.class);

        // the album lets the first pick take 9, and refuses the tenth
        SelectPhotoActivity album = openAlbum(post);
        // The album title counts picked photos against the places left: 0 of 9 for an empty strip.
        assertEquals("相册 0/9", album.getSupportActionBar().getTitle());
        RecyclerView grid = album.findViewById(R.id.photo_select_rcv);
        // Grid cells 1 to 10 are the ten photos, cell 0 being the camera; the tenth tap is refused
        // and the title stops at 9/9.
        for (int i = 1; i <= 10; i++) Posting.row(grid, i).findViewById(R.id.photo_item_iv).performClick();
        Posting.awaitSnack(album, "最多选择9张");
        assertEquals("相册 9/9", album.getSupportActionBar().getTitle());
        album.findViewById(R.id.photo_select_ok).performClick();
        AppHost.until(() -> photoCount(post) == 9);

        // the add tile now refuses
        RecyclerView strip = post.findViewById(R.id.post_goods_rcv);
        // With nine photos at rows 0 to 8, the add tile sits at row 9; tapping it starts no album,
        // so follow returns null.
        Posting.row(strip, 9).findViewById(R.id.upload_photo_item_iv).performClick();
        Posting.awaitSnack(post, "最多选9张");
        assertNull(host.follow());

        // one removed: the album offers one place again
        Posting.row(strip, 0).findViewById(R.id.upload_photo_item_detele).performClick();
        // Deleting row 0 drops the count from 9 to 8, and the album now offers 9 − 8 = 1 place.
        assertEquals(8, photoCount(post));
        album = openAlbum(post);
        assertEquals("相册 0/1", album.getSupportActionBar().getTitle());
    }

    @Test
    public void aFailedUploadStopsThePostAndSaysSoAndATryAgainPostsThePhotoOnce() throws Exception {
        Posting.login(1);
        Posting.awaitClasses();
        Posting.placeDevice();
        Posting.photos(1);
        PostGoodsActivity post = host.launch(PostGoodsActivity.class);
        Posting.fix();
        AppHost.until(() -> "浙江省 杭州市 西湖区".equals(text(post, R.id.post_goods_address)));
        addPhotos(post, 1);
        type(post, R.id.post_goods_textinputlayout_name, "电风扇");
        type(post, R.id.post_goods_textinputlayout_content, "三档风速");
        post.findViewById(R.id.post_goods_class).performClick();
        Posting.pick(0, 0);
        post.findViewById(R.id.post_goods_new).performClick();
        Posting.pick(5);

        // the object store can't be reached while the photo goes up
        String port = System.getProperty("server.port");
        // Pointing server.port at 1 makes the photo upload fail while the form itself is complete.
        System.setProperty("server.port", "1");
        try {
            post.findViewById(R.id.post_goods_ok).performClick();
            Posting.awaitSnack(post, "图片上传失败");
        } finally {
            // Restored in finally so that later steps and tests see the old value; clearProperty
            // is needed when there was none, because System.setProperty rejects a null value.
            if (port == null) System.clearProperty("server.port");
            else System.setProperty("server.port", port);
        }
        // The failed upload ends the post before publishing: the form stays open, member 1 keeps
        // 120 points and the home list still has 8 goods.
        assertFalse(post.isFinishing());
        assertEquals(120, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());
        assertEquals(8, AppHost.post("home/getHomeGoods", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONObject("goods_list").getJSONArray("goodslist").length());

        // the photo goes up, but the server refuses a blank name; with a name the goods has its photo once
        type(post, R.id.post_goods_textinputlayout_name, "  ");
        post.findViewById(R.id.post_goods_ok).performClick();
        // Two spaces get past the app's own name check and reach the server, whose refusal is
        // shown.
        Posting.awaitSnack(post, "请填写宝贝名称");
        type(post, R.id.post_goods_textinputlayout_name, "电风扇");
        post.findViewById(R.id.post_goods_ok).performClick();
        Posting.awaitSnack(post, "发布成功！积分-5");
        // After both the blank-name try and this one, the new goods lists exactly one image.
        assertEquals(1, AppHost.post("goods/getGoodsListByMemberID", "member_id", "1", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("goodslist").getJSONObject(0).getJSONArray("images").length());
    }

    // ------------------------------------------------------------------------------------------

    private SelectPhotoActivity openAlbum(PostGoodsActivity post) {
        RecyclerView strip = post.findViewById(R.id.post_goods_rcv);
        // The add tile is the strip's last row whatever the number of photos.
        int last = strip.getAdapter().getItemCount() - 1;
        Posting.row(strip, last).findViewById(R.id.upload_photo_item_iv).performClick();
        SelectPhotoActivity album = (SelectPhotoActivity) host.follow();
        RecyclerView grid = album.findViewById(R.id.photo_select_rcv);
        // Rows can't be found in the grid until it has an adapter, so callers get the album only
        // once one is set.
        AppHost.until(() -> grid.getAdapter() != null);
        return album;
    }

    /** Opens the album from the add tile, ticks the photos at these grid cells and confirms. */
    private void addPhotos(PostGoodsActivity post, int... cells) {
        int before = photoCount(post);
        SelectPhotoActivity album = openAlbum(post);
        RecyclerView grid = album.findViewById(R.id.photo_select_rcv);
        for (int c : cells) Posting.row(grid, c).findViewById(R.id.photo_item_iv).performClick();
        album.findViewById(R.id.photo_select_ok).performClick();
        // Waits until the album has closed and the strip has grown by one per cell; for example, 0
        // photos and cells 1 and 2 must end at 2.
        AppHost.until(() -> album.isFinishing() && photoCount(post) == before + cells.length);
    }

    /** Opens the album, takes a photo with the camera (cell 0) and hands it back. */
    private void shoot(PostGoodsActivity post) throws Exception {
        int before = photoCount(post);
        SelectPhotoActivity album = openAlbum(post);
        RecyclerView grid = album.findViewById(R.id.photo_select_rcv);
        // Cell 0 of the grid is the camera tile, which starts an image-capture request with code
        // 1000.
        Posting.row(grid, 0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1000, camera.requestCode);
        // the camera app writes the photo where it was asked to (the media store knows that file)
        assertTrue(Gallery.scanned.contains("/hlstreet/cache/"));
        // Robolectric starts no camera, so the first album JPEG is copied to the path the capture
        // asked for, which gives the app a real image to read on RESULT_OK.
        java.nio.file.Files.copy(new java.io.File(Gallery.PATHS.get(0)).toPath(),
                new java.io.File(Gallery.scanned).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppHost.until(() -> album.isFinishing() && photoCount(post) == before + 1);
    }

    private static int photoCount(PostGoodsActivity post) {
        RecyclerView strip = post.findViewById(R.id.post_goods_rcv);
        // One less for the add tile, which stays as the last row even at nine photos.
        return strip.getAdapter().getItemCount() - 1;
    }

    private static void type(Activity a, int layoutId, String s) {
        ((TextInputLayout) a.findViewById(layoutId)).getEditText().setText(s);
    }
}
