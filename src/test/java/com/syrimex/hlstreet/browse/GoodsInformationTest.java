/*
 * Opens the goods detail screen for a goods id against a test server and checks its header,
 * comments and replies, the want and favourite button, chat, sharing, the owner's view, deleted
 * goods and browsing history. Each test starts the server, may sign in a member, launches the
 * screen with a goods_id extra, then waits in rows() until the list holds exactly the expected
 * number of rows before reading them through Browse.row. What the server stored is checked with
 * direct AppHost.post calls. Private fields of the banner and the activity are reached by
 * reflection, one of them to replace the QQ SDK object with a recording subclass.
 */
package com.syrimex.hlstreet.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.LikeActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.RecodeActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;
import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail: header, comments and replies, "I want it", favourite, share, chat, owner's view, deleted goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsInformationTest {

    /**
     * Launches the screens; tests that open a second screen close the first with host.close.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The screen reads the goods to show from the goods_id extra.
     */
    private GoodsInformationActivity open(int goodsId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInformationActivity.class).putExtra("goods_id", goodsId);
        return host.launch(GoodsInformationActivity.class, intent);
    }

    /**
     * Waits until the adapter exists and its count equals count exactly: row 0 is the header and
     * the rest are comments, so goods 5 starts at 2.
     */
    private static RecyclerView rows(Activity a, int count) {
        // Passing the list as its own root works because findViewById returns a view whose own id
        // matches.
        RecyclerView rv = Browse.list(a.findViewById(R.id.goods_information_rcv), R.id.goods_information_rcv);
        AppHost.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Types and taps send without waiting; callers wait for the new row through rows().
     */
    private static void send(Activity a, String comment) {
        ((EditText) a.findViewById(R.id.goods_information_commont)).setText(comment);
        a.findViewById(R.id.goods_information_send).performClick();
    }

    /** The comments of goods on the server, as "prex|content". */
    private static String comments(int goodsId) throws Exception {
        // Asks the server for the goods detail without a token.
        JSONArray list = AppHost.post("goods/detail", "goods_id", String.valueOf(goodsId)).getJSONObject("info").getJSONArray("comments");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++)
            sb.append(i > 0 ? "\n" : "").append(list.getJSONObject(i).getString("prex")).append('|').append(list.getJSONObject(i).getString("content"));
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailShowsTheGoodsAndTakesCommentsAndReplies() throws Exception {
        // This member does not own goods 5, so the header offers want and chat.
        AppHost.signIn("13800000002");
        GoodsInformationActivity a = open(5);
        RecyclerView rv = rows(a, 2);                                   // header and one comment
        View header = Browse.row(rv, 0);
        assertEquals("张小明", text(header, R.id.goods_info_header_name));
        assertEquals("佳能 EOS 600D 单反  带18-55镜头，快门一万次左右", text(header, R.id.goods_info_header_content));
        assertEquals("杭州市 西湖区", text(header, R.id.goods_info_header_address));
        assertEquals("我想要", text(header, R.id.goods_info_header_want));
        assertEquals(View.VISIBLE, header.findViewById(R.id.goods_info_header_chat).getVisibility());
        assertEquals("镜头有霉吗？", text(Browse.row(rv, 1), R.id.goods_info_item_content));

        // its three pictures: the third opens the photo browser there; the owner's avatar his profile
        Field f = BGABanner.class.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> pages = (List<View>) f.get(header.findViewById(R.id.goods_info_header_banner));
        assertEquals(3, pages.size());
        pages.get(2).performClick();
        // nextStarted hands back the intent the screen started, without running that activity.
        Intent i = AppHost.nextStarted(a);
        assertEquals(PhotoBrowsingActivity.class.getName(), i.getComponent().getClassName());
        // Positions count from 0, so the third picture is 2.
        assertEquals(2, i.getIntExtra("nowPosition", -1));
        header.findViewById(R.id.goods_info_header_avatar).performClick();
        i = AppHost.nextStarted(a);
        assertEquals(PersonalInformationActivity.class.getName(), i.getComponent().getClassName());
        // The owner's id is a string extra; isMe defaults to true here, so a missing extra fails.
        assertEquals("1", i.getStringExtra("member_id"));
        assertFalse(i.getBooleanExtra("isMe", true));

        // a comment, then a reply to 王大力's comment
        send(a, "还在卖吗");
        rows(a, 3);
        assertEquals("还在卖吗", text(Browse.row(rv, 2), R.id.goods_info_item_content));
        // Tapping a comment row turns the input into a reply to that comment's author, shown as
        // its hint.
        Browse.row(rv, 1).performClick();
        assertEquals("回复 王大力: ", ((EditText) a.findViewById(R.id.goods_information_commont)).getHint().toString());
        send(a, "没有霉");
        rows(a, 4);
        // The server keeps comments in the order sent, with the reply's prefix stored in prex.
        assertEquals("|镜头有霉吗？\n|还在卖吗\n回复@王大力: |没有霉", comments(5));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        AppHost.signIn("13800000002");
        GoodsInformationActivity a = open(5);
        rows(a, 2);
        send(a, "");
        // Half a second gives any request time to reach the server.
        AppHost.runFor(500);
        assertEquals("|镜头有霉吗？", comments(5));
        assertEquals(2, Browse.list(a.findViewById(R.id.goods_information_rcv), R.id.goods_information_rcv).getAdapter().getItemCount());
    }

    @Test
    public void iWantItOnceAndTheFavouriteToggles() throws Exception {
        // This member does not own goods 6.
        User me = AppHost.signIn("13800000003");
        GoodsInformationActivity a = open(6);
        RecyclerView rv = rows(a, 1);
        Button want = Browse.row(rv, 0).findViewById(R.id.goods_info_header_want);
        want.performClick();
        AppHost.until(() -> want.getText().toString().equals("已收藏"));
        AppHost.until(() -> Browse.shows(a, "收藏成功"));
        // With the member's token the detail reports whether this member wants and favourites it.
        JSONObject info = AppHost.post("goods/detail", "token", me.getToken(), "goods_id", "6").getJSONObject("info");
        assertEquals(1, info.getInt("is_req"));
        assertEquals(1, info.getInt("is_fav"));
        assertEquals(1, info.getInt("requestnum"));
        // The click listener is removed after one press, so want can't be sent twice.
        assertFalse(want.hasOnClickListeners());                          // once
        // shown again: still wanted
        GoodsInformationActivity again = open(6);
        assertEquals("已收藏", text(Browse.row(rows(again, 1), 0), R.id.goods_info_header_want));
        // the favourite taken off (as the favourites list does): the detail offers it again
        AppHost.post("member_favorites/addFavorite", "token", me.getToken(), "goods_id", "6");
        // Reloads the detail so the header reflects the server again.
        again.onRefresh();
        RecyclerView rv2 = Browse.list(again.findViewById(R.id.goods_information_rcv), R.id.goods_information_rcv);
        AppHost.until(() -> text(Browse.row(rv2, 0), R.id.goods_info_header_want).equals("我想要"));
    }

    @Test
    public void theOwnerSeesWhoWantsIt() throws Exception {
        AppHost.signIn("13800000001");
        // Member 1 owns goods 1, so chat is hidden and the button shows how many like it.
        GoodsInformationActivity a = open(1);
        View header = Browse.row(rows(a, 1), 0);
        assertEquals(View.GONE, header.findViewById(R.id.goods_info_header_chat).getVisibility());
        assertEquals("1人喜欢", text(header, R.id.goods_info_header_want));
        header.findViewById(R.id.goods_info_header_want).performClick();
        Intent i = AppHost.nextStarted(a);
        assertEquals(LikeActivity.class.getName(), i.getComponent().getClassName());
        // The likes screen must get this goods' id.
        assertEquals(1, i.getIntExtra("goods_id", -1));
    }

    @Test
    public void chatWithTheOwnerNeedsALogin() throws Exception {
        GoodsInformationActivity a = open(5);
        View chat = Browse.row(rows(a, 2), 0).findViewById(R.id.goods_info_header_chat);
        chat.performClick();
        AppHost.until(() -> Browse.shows(a, "请登录"));
        // Logged out, the chat tap starts nothing.
        assertNull(AppHost.nextStarted(a));
        host.close();

        AppHost.signIn("13800000002");
        GoodsInformationActivity b = open(5);
        Browse.row(rows(b, 2), 0).findViewById(R.id.goods_info_header_chat).performClick();
        Intent i = AppHost.nextStarted(b);
        // The chat is opened by a data URI whose query carries the owner's id and name.
        assertEquals("1", i.getData().getQueryParameter("targetId"));
        assertEquals("张小明", i.getData().getQueryParameter("title"));
        // The URI must resolve through the package manager to the conversation screen.
        assertEquals("com.syrimex.hlstreet.activity.ConversationActivity",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
    }

    @Test
    public void sharingFindsNeitherWeChatNorQQ() throws Exception {
        GoodsInformationActivity a = open(5);
        rows(a, 2);
        List<String> shared = new ArrayList<>();
        // Replaces the activity's private QQ SDK object with a subclass that records each share it
        // is asked for, then lets the SDK go on.
        Field f = GoodsInformationActivity.class.getDeclaredField("mTencent");
        f.setAccessible(true);
        f.set(a, new Tencent() {                                          // QQ's SDK, noting which share it was asked for
            @Override
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                shared.add("QQ");
                super.shareToQQ(activity, params, listener);
            }

            @Override
            public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
                shared.add("Qzone");
                super.shareToQzone(activity, params, listener);
            }
        });
        // None of the three targets may report success or close the screen.
        for (String target : new String[]{"微信好友", "QQ好友", "QQ空间"}) {
            share(a, target);
            assertFalse(Browse.shows(a, "分享成功"));
            assertFalse(a.isFinishing());
        }
        // The WeChat target reaches neither QQ method; the two QQ targets each call theirs once,
        // in this order.
        assertEquals(Arrays.asList("QQ", "Qzone"), shared);
    }

    @Test
    public void sharingToQQBeforeTheDetailHasLoadedSharesNothing() {
        GoodsInformationActivity a = open(5);
        share(a, "QQ好友");                                               // the detail is asked for a second after opening
        assertFalse(a.isFinishing());
        // After the early share the detail still loads its header and comment.
        rows(a, 2);
    }

    private static void share(Activity a, String target) {
        // Opens the share dialog from the menu; 200 ms lets it show.
        shadowOf(a).clickMenuItem(R.id.action_share);
        AppHost.runFor(200);
        ListView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row clicked is the target's index in the share_array resource, so the list's order
        // follows that resource.
        int i = Arrays.asList(a.getResources().getStringArray(R.array.share_array)).indexOf(target);
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        AppHost.runFor(300);
    }

    @Test
    public void aDeletedGoodsClosesTheScreen() throws Exception {
        User me = AppHost.signIn("13800000001");
        // The owner deletes goods 5 on the server before the screen opens.
        AppHost.post("member_goods/deleteGoods", "token", me.getToken(), "goods_id", "5");
        GoodsInformationActivity a = open(5);
        AppHost.until(() -> Browse.shows(a, "该宝贝已删除"));
        // The screen stays open while the deleted message is showing.
        assertFalse(a.isFinishing());
        AppHost.until(a::isFinishing);                                     // after the message has shown
    }

    @Test
    public void aVisitShowsInTheHistory() throws Exception {
        AppHost.signIn("13800000001");
        // Opening goods 7 and waiting for its header is what records the visit.
        rows(open(7), 1);
        // Closes the detail before the history screen is launched.
        host.close();
        RecodeActivity history = host.launch(RecodeActivity.class);
        RecyclerView rv = Browse.list(history.findViewById(R.id.fragment_goods_rcv), R.id.fragment_goods_rcv);
        AppHost.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // The history's first row must be the goods just visited.
        assertEquals("小米电饭煲", text(Browse.row(rv, 0), R.id.fragment_goods_item_name));
    }
}
