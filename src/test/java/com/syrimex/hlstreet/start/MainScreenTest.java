/*
 * Exercises MainActivity's toolbar and tabs through its views, against the local server started
 * before each test. The publish button keeps one view, but its icon and the screen it starts
 * follow the selected tab; these are read back through the drawable's resource id and the next
 * started intent. The news badge is checked with member 1's unread messages on the server, and
 * again with a chat message that another member sends through the server. The search bar is
 * checked through the keyboard's Enter key and its OK button, where an empty field starts nothing.
 */
package com.syrimex.hlstreet.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet.activity.PostGoodsActivity;
import com.syrimex.hlstreet.activity.PostTopicActivity;
import com.syrimex.hlstreet.activity.ResultActivity;
import com.syrimex.hlstreet.activity.ShakeActivity;
import com.syrimex.hlstreet.activity.StartActivity;
import com.syrimex.hlstreet.fragment.CommunityFragment;
import com.syrimex.hlstreet.fragment.HomeFragment;
import com.syrimex.hlstreet.fragment.SearchFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs and pages, the publish button that follows the tab, the news button
 * and its unread badge, and the search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared by all launches in a test and closed after it.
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

    private MainActivity launchMain() {
        MainActivity main = host.launch(MainActivity.class);
        AppHost.runFor(300);
        return main;
    }

    private static void selectTab(MainActivity main, int i) {
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(i).select();
        Server.frames(main);
    }

    private static int publishIcon(MainActivity main) {
        ImageView publish = main.findViewById(R.id.toolbar_main_iv_publish);
        // Robolectric records which resource a drawable was created from, so the icon is compared
        // by its mipmap id.
        return shadowOf(publish.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void threeTabsWithTheirPagesAndThePublishButtonFollowsTheTab() {
        MainActivity main = launchMain();
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("热门推荐", tabs.getTabAt(0).getText());
        assertEquals("分区快搜", tabs.getTabAt(1).getText());
        assertEquals("换乐社区", tabs.getTabAt(2).getText());
        List<Class<?>> pages = new ArrayList<>();
        // The fragment manager's list is checked for all three page classes, in any order.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        assertTrue(pages.contains(HomeFragment.class));
        assertTrue(pages.contains(SearchFragment.class));
        assertTrue(pages.contains(CommunityFragment.class));

        View publish = main.findViewById(R.id.toolbar_main_iv_publish);
        publish.performClick();
        // The first tab is selected at launch, so publish starts PostGoodsActivity without any tab
        // change.
        assertEquals(PostGoodsActivity.class.getName(), Server.startedClass(AppHost.nextStarted(main)));

        selectTab(main, 1);
        assertEquals(R.mipmap.zone_menu_shake_24dp, publishIcon(main));
        publish.performClick();
        assertEquals(ShakeActivity.class.getName(), Server.startedClass(AppHost.nextStarted(main)));

        selectTab(main, 2);
        assertEquals(R.mipmap.forum_menu_publish_24dp, publishIcon(main));
        publish.performClick();
        assertEquals(PostTopicActivity.class.getName(), Server.startedClass(AppHost.nextStarted(main)));

        selectTab(main, 0);
        // Going back to the first tab restores the home publish icon.
        assertEquals(R.mipmap.home_menu_publish_24dp, publishIcon(main));
    }

    @Test
    public void newsButtonOpensTheMessageCentreAndHasNoBadgeLoggedOut() {
        MainActivity main = launchMain();
        // Logged out, the badge is gone, yet the news button still opens the message centre.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_main_iv_news_btn).getVisibility());
        main.findViewById(R.id.toolbar_main_iv_news).performClick();
        assertEquals(MessageActivity.class.getName(), Server.startedClass(AppHost.nextStarted(main)));
    }

    @Test
    public void badgeShowsTheServersUnreadMessages() throws Exception {
        AppHost.signIn("13800000001");
        MainActivity main = launchMain();
        View badge = main.findViewById(R.id.toolbar_main_iv_news_btn);
        // Member 1 has unread messages on the server, so the test waits until the badge turns
        // visible.
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void badgeIsHiddenWithNothingUnreadAndAChatMessageShowsIt() throws Exception {
        // member 2 has no unread messages on the server; the start connects the chat
        AppHost.signIn("13800000002");
        // With isFirst false, StartActivity moves on to the next screen, which awaitNext returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("sf_device_token", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        host.launch(StartActivity.class);
        AppHost.runFor(600);
        Activity main = host.awaitNext();
        View badge = main.findViewById(R.id.toolbar_main_iv_news_btn);
        // 1.5 s lets any unread check finish, so GONE means nothing was found rather than that
        // nothing has been asked yet.
        AppHost.runFor(1500);
        assertEquals(View.GONE, badge.getVisibility());

        JSONObject three = Server.login("13800000003");
        // Member 3 logs in at the server for a chat token and sends member 2 a text message; its
        // arrival over the connected chat is what shows the badge.
        AppHost.post("rong/send", "token", three.getString("rctoken"), "target_id", "2",
                "object_name", "RC:TxtMsg", "content", "{\"content\":\"在吗\"}");
        AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchWithTextOpensTheResultsForThatKeyword() {
        MainActivity main = launchMain();
        View frame = main.findViewById(R.id.main_search_frame);
        // The search frame starts invisible; the search icon shows it and focuses the field within
        // 400 ms.
        assertEquals(View.INVISIBLE, frame.getVisibility());
        main.findViewById(R.id.toolbar_main_iv_search).performClick();
        AppHost.runFor(400);
        assertEquals(View.VISIBLE, frame.getVisibility());
        EditText field = main.findViewById(R.id.main_search_et);
        assertTrue(field.hasFocus());

        field.setText("相机");
        // Enter is sent as a down and up pair, as a keyboard would send it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent results = AppHost.nextStarted(main);
        assertEquals(ResultActivity.class.getName(), Server.startedClass(results));
        assertEquals("相机", results.getStringExtra("keyword"));
        AppHost.runFor(400);
        // Once results open, the frame is hidden as GONE, unlike the INVISIBLE it starts with.
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void searchOkWithTextOpensResultsAndAnEmptyFieldOpensNothing() {
        MainActivity main = launchMain();
        main.findViewById(R.id.toolbar_main_iv_search).performClick();
        AppHost.runFor(400);
        EditText field = main.findViewById(R.id.main_search_et);
        View ok = main.findViewById(R.id.main_search_ok);

        // With an empty field, neither the OK button nor an Enter release starts anything, and the
        // frame stays open.
        ok.performClick();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppHost.runFor(400);
        assertNull(AppHost.nextStarted(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_search_frame).getVisibility());

        // With text in the field, OK alone opens the results for that keyword.
        field.setText("自行车");
        ok.performClick();
        Intent results = AppHost.nextStarted(main);
        assertEquals(ResultActivity.class.getName(), Server.startedClass(results));
        assertEquals("自行车", results.getStringExtra("keyword"));
    }
}
