/*
 * Tests editing and deleting member 1's own goods from their personal page at a fixed phone screen
 * size. myPage() opens the page as its owner and waits for a goods row and a thread row. A long
 * press on goods 5 then opens a dialog: option 0 starts ResetGoodsActivity and option 1 deletes.
 * Each result is checked through the form's snackbars and then on the server with goods/detail and
 * home/getHomeGoods.
 */
package com.syrimex.hlstreet.posting;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.ResetGoodsActivity;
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
import org.robolectric.shadows.ShadowEnvironment;

import static com.syrimex.hlstreet.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My goods on my page (GoodsFragment): a long press edits (ResetGoodsActivity) or deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyGoodsTest {

    /**
     * A new host is made in each setUp after the server has started, and tearDown closes it.
     */
    private AppHost host;

    @BeforeClass
    public static void server() {
        server.Main.start(AppHost.PORT);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost();
        Posting.login(1);
        Posting.awaitClasses();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The page opens as its owner, with member_id "1" and isMe true, and returns only once both a
     * goods row and a thread row are showing.
     */
    private Activity myPage() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
                .putExtra("member_id", "1").putExtra("isMe", true);
        Activity mine = host.launch(PersonalInformationActivity.class, page);
        Posting.awaitPage(mine, "佳能 EOS 600D 单反", "分享一下我的换物经历");
        return mine;
    }

    @Test
    public void editedGoodsShowTheChangeInTheDetail() throws Exception {
        Posting.photos(1);
        Activity mine = myPage();
        Posting.rowOf(mine, "佳能 EOS 600D 单反").performLongClick();
        Posting.choose(0);
        ResetGoodsActivity edit = (ResetGoodsActivity) host.follow();

        // the item's image is downloaded and the form filled in
        TextInputLayout name = edit.findViewById(R.id.post_goods_textinputlayout_name);
        RecyclerView strip = edit.findViewById(R.id.post_goods_rcv);
        // Both the strip's adapter and the class text must be present before the form is read,
        // because both arrive after the screen opens.
        AppHost.until(() -> strip.getAdapter() != null && !text(edit, R.id.post_goods_class).isEmpty());
        assertEquals("佳能 EOS 600D 单反", name.getEditText().getText().toString());
        assertEquals("杭州市 西湖区", text(edit, R.id.post_goods_address));
        // The four items are the three photos plus one more tile.
        assertEquals(4, strip.getAdapter().getItemCount());

        // the first of its three photos swapped for one from the album, and a new name
        Posting.row(strip, 0).findViewById(R.id.upload_photo_item_detele).performClick();
        Posting.row(strip, 2).findViewById(R.id.upload_photo_item_iv).performClick();
        SelectPhotoActivity album = (SelectPhotoActivity) host.follow();
        RecyclerView grid = album.findViewById(R.id.photo_select_rcv);
        AppHost.until(() -> grid.getAdapter() != null);
        // The picture at grid position 1 is the one chosen.
        Posting.row(grid, 1).findViewById(R.id.photo_item_iv).performClick();
        album.findViewById(R.id.photo_select_ok).performClick();
        // Back to four: two old photos, the album photo and the tile.
        AppHost.until(() -> strip.getAdapter().getItemCount() == 4);
        name.getEditText().setText(" ");                                     // the server refuses a blank name
        edit.findViewById(R.id.post_goods_ok).performClick();
        Posting.awaitSnack(edit, "请填写宝贝名称");
        name.getEditText().setText("佳能 600D 单反 带镜头");
        edit.findViewById(R.id.post_goods_ok).performClick();
        Posting.awaitSnack(edit, "修改成功");
        // A successful save finishes the edit screen.
        AppHost.until(edit::isFinishing);

        // Goods 5 is fetched from the server directly, without a token.
        JSONObject detail = AppHost.post("goods/detail", "goods_id", "5").getJSONObject("info");
        JSONArray images = detail.getJSONArray("images");
        assertEquals(3, images.length());
        // The album photo comes last, and its stored name ends with 400x300 and the ratio 1.3333,
        // which is 400/300.
        assertTrue(images.getJSONObject(2).getString("goods_image").endsWith("_400x300_1.3333.jpg"));

        // my page reloads (InfoEvent), and the detail shows the new name
        AppHost.until(() -> Posting.rowOf(mine, "佳能 600D 单反 带镜头") != null);
        Posting.rowOf(mine, "佳能 600D 单反 带镜头").performClick();
        Activity info = host.follow();
        assertTrue(info instanceof GoodsInformationActivity);
        AppHost.until(() -> AppHost.shows(info, "佳能 600D 单反 带镜头"));
    }

    @Test
    public void withoutAStorageCardTheEditHasNoPhotosToSend() throws Exception {
        // With the storage card removed, the edit screen reports "SD卡不存在"; even with a name and
        // description filled in, the submit then stops at "请添加图片".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Posting.rowOf(myPage(), "佳能 EOS 600D 单反").performLongClick();
        Posting.choose(0);
        ResetGoodsActivity edit = (ResetGoodsActivity) host.follow();
        Posting.awaitSnack(edit, "SD卡不存在");
        ((TextInputLayout) edit.findViewById(R.id.post_goods_textinputlayout_name)).getEditText().setText("佳能单反");
        ((TextInputLayout) edit.findViewById(R.id.post_goods_textinputlayout_content)).getEditText().setText("带镜头");
        edit.findViewById(R.id.post_goods_ok).performClick();
        Posting.awaitSnack(edit, "请添加图片");
    }

    @Test
    public void deletedGoodsLeaveTheListsAndTheirDetailCloses() throws Exception {
        Activity mine = myPage();
        Posting.rowOf(mine, "佳能 EOS 600D 单反").performLongClick();
        // Option 1 of the long-press dialog deletes the goods.
        Posting.choose(1);
        Posting.awaitSnack(mine, "删除成功!");
        AppHost.until(() -> Posting.rowOf(mine, "佳能 EOS 600D 单反") == null && Posting.rowOf(mine, "iPhone 6 16G 金色") != null);

        JSONArray home = AppHost.post("home/getHomeGoods", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONObject("goods_list").getJSONArray("goodslist");
        // Seven goods remain on the home list, and none of them is goods 5.
        assertEquals(7, home.length());
        for (int i = 0; i < home.length(); i++) assertTrue(home.getJSONObject(i).getInt("goods_id") != 5);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsInformationActivity.class).putExtra("goods_id", 5);
        Activity detail = host.launch(GoodsInformationActivity.class, open);
        // Opening the deleted goods shows "该宝贝已删除", and the detail screen finishes itself.
        Posting.awaitSnack(detail, "该宝贝已删除");
        AppHost.until(detail::isFinishing);
    }
}
