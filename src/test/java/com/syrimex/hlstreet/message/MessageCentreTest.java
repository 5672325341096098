/*
 * Drives the message centre against the local server with member 1 signed in and chat connected,
 * checking tab switching, the screen each tapped message asks for, ignoring a message by long
 * press, and the unread total on the main screen. Each test launches screens through one AppHost,
 * waits for rows by their visible text with Members.rowWith, and takes the intents the app asks
 * for from Robolectric's started-activity queue with next(), so those screens are never started.
 * setUp starts the server before signing the member in, and tearDown closes the host after every
 * test.
 */
package com.syrimex.hlstreet.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.AddFriendsActivity;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.LikeActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet.activity.ReplyActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.model.SystemModel;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre: its tabs, what a tap on each kind of message opens, marking read, ignoring,
 * and the unread badge on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /**
     * One host per test instance; launch, follow and destroyFinished all go through it, and
     * tearDown closes it.
     */
    private final AppHost host = new AppHost();
    /**
     * Member 1 as signed in by setUp; its token is used for the direct server calls that check
     * what a tap changed.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        user = Members.signIn(1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Member 1 starts with an unread total of 5; reading the system notice and leaving the centre
     * brings it to 3, so the notice and the listed replies both count as read.
     */
    @Test
    public void readingANoticeInTheMessageCentreLowersTheBadge() throws Exception {
        MainActivity main = host.launch(MainActivity.class);
        // The total is waited for rather than asserted once, because it may not be set yet when
        // launch returns.
        AppHost.until(() -> badgeCount(main) == 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_main_iv_news_btn).getVisibility());

        main.findViewById(R.id.toolbar_main_iv_news).performClick();
        // follow() gives the activity that the news icon's click asked for, already started by the
        // host.
        MessageActivity centre = (MessageActivity) host.follow();
        ViewPager pager = centre.findViewById(R.id.message_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("私信", ((TabLayout) centre.findViewById(R.id.message_tablayout)).getTabAt(0).getText());

        // Page 4 holds the system messages; tapTab returns only once the pager is on it.
        tapTab(centre, 4);
        assertEquals(4, pager.getCurrentItem());
        RecyclerView list = list(centre, 4);
        AppHost.until(() -> Members.rowWith(list, "系统通知") != null);
        View notice = Members.rowWith(list, "系统通知");
        // The dot is visible while the notice is unread, so this proves the later GONE comes from
        // the tap.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.fragment_message_four_item_dot).getVisibility());
        notice.performClick();
        // The notice asks for thread 3; next() also fails if the tap asked for a second screen.
        Intent opened = next();
        assertEquals(TopicInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3L, opened.getLongExtra("thread_id", 0));
        // The row is looked up again on each check, because the list may rebind or replace its
        // views after the read mark.
        AppHost.until(() -> Members.rowWith(list, "系统通知")
                .findViewById(R.id.fragment_message_four_item_dot).getVisibility() == View.GONE);

        // the notice is read now, and so are the replies, which the centre has listed
        centre.onBackPressed();
        // The finished centre is destroyed before the badge on the main screen is checked again.
        host.destroyFinished();
        AppHost.until(() -> badgeCount(main) == 3);
    }

    /**
     * The centre opens on page 1 through the nowposition extra, then tabs 1 to 4 are walked and
     * one row on each is tapped.
     */
    @Test
    public void eachKindOfMessageOpensItsScreen() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("nowposition", 1);
        MessageActivity centre = host.launch(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtras(extras));
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.message_viewpager)).getCurrentItem());

        // a request for my goods → who wants it
        RecyclerView requests = list(centre, 1);
        AppHost.until(() -> Members.rowWith(requests, "人喜欢") != null);
        Members.rowWith(requests, "人喜欢").performClick();
        Intent opened = next();
        assertEquals(LikeActivity.class.getName(), opened.getComponent().getClassName());
        // Requests for goods 1 open LikeActivity for that goods.
        assertEquals(1, opened.getIntExtra("goods_id", 0));

        // a comment on my goods → the goods
        tapTab(centre, 2);
        RecyclerView comments = list(centre, 2);
        AppHost.until(() -> Members.rowWith(comments, "镜头有霉吗？") != null);
        Members.rowWith(comments, "镜头有霉吗？").performClick();
        opened = next();
        assertEquals(GoodsInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("goods_id", 0));
        // isMessage is set to true when the goods detail is opened from a message.
        assertTrue(opened.getBooleanExtra("isMessage", false));

        // a reply to me → the thread, or a reply to that floor
        tapTab(centre, 3);
        RecyclerView replies = list(centre, 3);
        AppHost.until(() -> Members.rowWith(replies, "厉害！我也想试试") != null);
        View reply = Members.rowWith(replies, "厉害！我也想试试");
        // Two parts of one reply row ask for different screens: the title asks for thread 2, and
        // the reply part asks for ReplyActivity labelled for floor 2.
        reply.findViewById(R.id.fragment_messagethree_item_title).performClick();
        opened = next();
        assertEquals(TopicInformationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2L, opened.getLongExtra("thread_id", 0));
        reply.findViewById(R.id.fragment_messagethree_item_reply).performClick();
        opened = next();
        assertEquals(ReplyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("回复 2楼", opened.getStringExtra("floorname"));

        // a friend request → its detail
        tapTab(centre, 4);
        RecyclerView system = list(centre, 4);
        AppHost.until(() -> Members.rowWith(system, "好友请求") != null);
        View request = Members.rowWith(system, "好友请求");
        // The friend request is still unhandled before the tap.
        assertTrue(AppHost.visibleText(request).contains("未处理"));
        request.performClick();
        opened = next();
        assertEquals(AddFriendsActivity.class.getName(), opened.getComponent().getClassName());
        // The row's whole SystemModel travels as a Serializable extra; this request is type 5.
        assertEquals(5, ((SystemModel) opened.getSerializableExtra("model")).getType_id());
    }

    /**
     * A long press opens a dialog whose first option ignores the request; the server is then asked
     * directly whether the type-1 count and the request list are both empty.
     */
    @Test
    public void aLongPressIgnoresAMessage() throws Exception {
        MessageActivity centre = host.launch(MessageActivity.class);
        tapTab(centre, 1);
        RecyclerView requests = list(centre, 1);
        AppHost.until(() -> Members.rowWith(requests, "人喜欢") != null);
        Members.rowWith(requests, "人喜欢").performLongClick();
        // The most recently shown dialog is the one the long press opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Only the position matters here: item 0 is the ignore option.
        dialog.getListView().performItemClick(null, 0, 0);
        AppHost.until(() -> Members.rowWith(requests, "人喜欢") == null);

        // The counts are keyed by type as strings; key "1" counts requests for my goods.
        JSONObject counts = AppHost.post("Member_message/getMessageCountGroupByType", "token", user.getToken()).getJSONObject("info");
        assertEquals(0, counts.getInt("1"));
        assertEquals(0, AppHost.post("Member_message/getRequestMessage", "token", user.getToken()).getJSONArray("info").length());
    }

    /**
     * Member 2 replies to thread 2 with a picture whose stored name ends "_640x640_1.jpg", and the
     * row must draw that picture with equal width and height.
     */
    @Test
    public void aReplyPictureWhoseNameHasAShortRatioShowsSquare() throws Exception {
        AppHost.post("member_post/addPost", "token", AppHost.member("13800000002").getToken(), "thread_id", "2",
                "reply_id", "0", "content[][text]", "看这张", "content[][img]", "thread/20261201120000201_640x640_1.jpg");
        MessageActivity centre = host.launch(MessageActivity.class);
        tapTab(centre, 3);
        RecyclerView replies = list(centre, 3);
        AppHost.until(() -> Members.rowWith(replies, "看这张") != null);
        View picture = Members.rowWith(replies, "看这张").findViewById(R.id.topic_item_item_iv);
        assertEquals(picture.getLayoutParams().width, picture.getLayoutParams().height);
    }

    // ------------------------------------------------------------------------------------

    private static void tapTab(MessageActivity centre, int position) {
        // The tab strip is the TabLayout's first child, so its child at position is that tab's
        // view, and clicking it switches the page.
        TabLayout tabs = centre.findViewById(R.id.message_tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        AppHost.until(() -> ((ViewPager) centre.findViewById(R.id.message_viewpager)).getCurrentItem() == position);
    }

    private static RecyclerView list(MessageActivity centre, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the page
        // exists only once the pager has created it, so a null page fails here.
        Fragment page = centre.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.message_viewpager + ":" + position);
        assertNotNull(page);
        // Every page uses the same list id; the ExtendedRecyclerView wraps the RecyclerView whose
        // children are the rows.
        return ((ExtendedRecyclerView) page.getView().findViewById(R.id.fragment_message_zero_rcv)).getRecyclerView();
    }

    /** The screen the app asked for last (taken from the queue, not started). */
    private static Intent next() {
        // The intent is removed from the queue; the peek then proves nothing else was asked for
        // after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return intent;
    }

    private static int badgeCount(MainActivity main) {
        try {
            // totalCount is read by reflection; a missing or inaccessible field becomes an
            // AssertionError.
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("totalCount");
            f.setAccessible(true);
            return f.getInt(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
