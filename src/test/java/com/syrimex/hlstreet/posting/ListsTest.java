/*
 * Tests the favourites list, the browsing history and the "who wants my goods" list at a fixed
 * phone screen size, with member 1 logged in. Screens are reached from the main screen's drawer,
 * from a goods detail, or by direct launch; rows are found by their text with Posting.rowOf. Each
 * change made through the UI is then checked on the server with direct AppHost.post calls using
 * member 1's token. The server is started once in @BeforeClass and again through
 * AppHost.startServer before each test, and a new host is made only after that.
 */
package com.syrimex.hlstreet.posting;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.CollectionActivity;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.LikeActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.RecodeActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.model.GoodsModel;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;
import com.syrimex.hlstreet_library.loadview.ViewItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My favourites (CollectionActivity), my history (RecodeActivity) and who wants my goods (LikeActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {

    /**
     * A new host is made in each setUp after the server has started, and tearDown closes it.
     */
    private AppHost host;
    private User user;

    @BeforeClass
    public static void server() {
        server.Main.start(AppHost.PORT);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        host = new AppHost();
        // The logged-in member; its token is used for the direct server checks.
        user = Posting.login(1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens a drawer entry of the main screen. */
    private Activity fromDrawer(int item) {
        MainActivity main = host.launch(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.main_navigationview);
        nav.getMenu().performIdentifierAction(item, 0);
        return host.follow();
    }

    private static void tab(Activity a, int i) {
        // Both CollectionActivity and RecodeActivity use collection_tablayout; tab 0 lists goods
        // and tab 1 lists threads.
        TabLayout tabs = a.findViewById(R.id.collection_tablayout);
        tabs.getTabAt(i).select();
    }

    /**
     * Favourites show goods and threads, and a long press followed by option 0 removes a goods,
     * which the server's goods favourites list then shows as empty.
     */
    @Test
    public void favouritesListGoodsAndThreadsAndALongPressRemovesOne() throws Exception {
        Activity favs = fromDrawer(R.id.main_drawer_collection);
        assertTrue(favs instanceof CollectionActivity);
        AppHost.until(() -> Posting.rowOf(favs, "夏季碎花连衣裙") != null);
        // the cover is the server's own URL
        View row = Posting.rowOf(favs, "夏季碎花连衣裙");
        // The row's parent is the list, and its adapter position indexes ExtendedAdapter's data
        // list to reach the GoodsModel behind the row.
        RecyclerView list = (RecyclerView) row.getParent();
        ViewItem item = ((ExtendedAdapter) list.getAdapter()).getDataList().get(list.getChildAdapterPosition(row));
        // The cover URL points at the local server's /oss/hlstreet/goods/ path on AppHost.PORT.
        assertTrue(((GoodsModel) item.getModel()).getFm_image().startsWith("http://127.0.0.1:" + AppHost.PORT + "/oss/hlstreet/goods/"));

        tab(favs, 1);
        AppHost.until(() -> Posting.rowOf(favs, "杭州哪里有二手书市？") != null);

        tab(favs, 0);
        Posting.rowOf(favs, "夏季碎花连衣裙").performLongClick();
        Posting.choose(0);
        Posting.awaitSnack(favs, "删除成功!");
        AppHost.until(() -> Posting.rowOf(favs, "夏季碎花连衣裙") == null);
        assertEquals(0, AppHost.post("member_favorites/getFavoritesList", "token", user.getToken(), "fav_type", "goods",
                "curpage", "1", "pagesize", "20").getJSONObject("info").getJSONArray("favlist").length());
    }

    /**
     * On goods 3 the "我想要" button adds a favourite, the label turns to "已收藏", and the server
     * reports is_fav 1; removing it from the list sets is_fav back to 0 while the other favourites
     * stay.
     */
    @Test
    public void theFavouriteToggleAddsFromTheDetailAndRemovesFromTheList() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsInformationActivity.class).putExtra("goods_id", 3);
        Activity detail = host.launch(GoodsInformationActivity.class, open);
        AppHost.until(() -> Posting.text(detail.getWindow().getDecorView(), "我想要") != null);
        Posting.text(detail.getWindow().getDecorView(), "我想要").performClick();
        Posting.awaitSnack(detail, "收藏成功");
        AppHost.until(() -> Posting.text(detail.getWindow().getDecorView(), "已收藏") != null);
        assertEquals(1, AppHost.post("goods/detail", "token", user.getToken(), "goods_id", "3").getJSONObject("info").getInt("is_fav"));

        Activity favs = host.launch(CollectionActivity.class);
        AppHost.until(() -> Posting.rowOf(favs, "ThinkPad X220 笔记本") != null);
        Posting.rowOf(favs, "ThinkPad X220 笔记本").performLongClick();
        Posting.choose(0);
        AppHost.until(() -> Posting.rowOf(favs, "ThinkPad X220 笔记本") == null);
        assertEquals(0, AppHost.post("goods/detail", "token", user.getToken(), "goods_id", "3").getJSONObject("info").getInt("is_fav"));
        // the other favourites stay
        assertTrue(Posting.rowOf(favs, "夏季碎花连衣裙") != null);
        AppHost.until(() -> Posting.rowOf(favs, "杭州哪里有二手书市？") != null);
    }

    /**
     * Opening goods 7 and thread 3 leaves footprints; the history lists them together with a goods
     * and a thread this test did not open.
     */
    @Test
    public void historyShowsTheGoodsAndThreadsOpened() throws Exception {
        Activity goods = host.launch(GoodsInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsInformationActivity.class).putExtra("goods_id", 7));
        AppHost.until(() -> AppHost.shows(goods, "小米电饭煲"));
        Activity thread = host.launch(TopicInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicInformationActivity.class).putExtra("thread_id", 3L));
        AppHost.until(() -> AppHost.shows(thread, "北京朝阳区换书活动报名"));

        Activity history = fromDrawer(R.id.main_drawer_record);
        assertTrue(history instanceof RecodeActivity);
        AppHost.until(() -> Posting.rowOf(history, "小米电饭煲") != null && Posting.rowOf(history, "ThinkPad X220 笔记本") != null);
        tab(history, 1);
        AppHost.until(() -> Posting.rowOf(history, "北京朝阳区换书活动报名") != null && Posting.rowOf(history, "杭州哪里有二手书市？") != null);

        // a footprint opens its detail again; footprints can't be removed
        tab(history, 0);
        View row = Posting.rowOf(history, "小米电饭煲");
        // performLongClick returns false when no long-click listener took the press, so a
        // footprint offers no removal.
        assertFalse(row.performLongClick());
        row.performClick();
        Activity again = host.follow();
        assertTrue(again instanceof GoodsInformationActivity);
        AppHost.until(() -> AppHost.shows(again, "小米电饭煲"));
    }

    /**
     * Before the list is opened, the type-1 count for member 1 is 1; opening LikeActivity from
     * "1人喜欢" on goods 1 brings it to 0, so viewing the list marks the request read.
     */
    @Test
    public void whoWantsMyGoodsOpensTheirProfileOrAChatAndReadsTheRequests() throws Exception {
        JSONObject counts = AppHost.post("member_message/getMessageCountGroupByType", "token", user.getToken()).getJSONObject("info");
        assertEquals(1, counts.getInt("1"));

        Activity detail = host.launch(GoodsInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsInformationActivity.class).putExtra("goods_id", 1));
        AppHost.until(() -> Posting.text(detail.getWindow().getDecorView(), "1人喜欢") != null);
        Posting.text(detail.getWindow().getDecorView(), "1人喜欢").performClick();
        Activity likes = host.follow();
        assertTrue(likes instanceof LikeActivity);
        AppHost.until(() -> Posting.rowOf(likes, "李晓红") != null);
        assertTrue(AppHost.shows(likes, "闲置换新欢"));
        counts = AppHost.post("member_message/getMessageCountGroupByType", "token", user.getToken()).getJSONObject("info");
        assertEquals(0, counts.getInt("1"));

        View row = Posting.rowOf(likes, "李晓红");
        // The chat button asks only for ConversationActivity; the null from the second follow()
        // proves nothing else was started.
        row.findViewById(R.id.like_item_chat).performClick();
        Activity chat = host.follow();
        assertTrue(chat instanceof ConversationActivity);
        assertNull(host.follow());

        row.performClick();
        Activity profile = host.follow();
        assertTrue(profile instanceof PersonalInformationActivity);
        // member_id is passed as the string "2", and isMe is explicitly false, since the default
        // given here is true.
        assertEquals("2", profile.getIntent().getStringExtra("member_id"));
        assertFalse(profile.getIntent().getBooleanExtra("isMe", true));
        // Member 2's page must show one of their goods and one of their threads.
        Posting.awaitPage(profile, "夏季碎花连衣裙", "杭州哪里有二手书市？");
    }
}
