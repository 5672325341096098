/*
 * Drives MainActivity's community tab under Robolectric against the server that setUp starts.
 * communityTab posts twenty threads through Session.call, then checks the first page, the next
 * page loaded from the footer, a refresh, both banner taps and a thread tap. communityList selects
 * the tab, waits for the CommunityFragment to have a view, and returns the RecyclerView inside its
 * ExtendedRecyclerView; other community tests reuse it. Each step waits on row counts because the
 * list fills asynchronously.
 */
package com.syrimex.hlstreet.community;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.fragment.CommunityFragment;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** 换乐社区 tab: the thread list with its banner, paging, refresh, a banner tap and a thread tap. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {

    /**
     * Created anew before each test and closed after it; every activity in a test is launched or
     * followed through it.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // The server is started before the host is built, so the first requests made by launched
        // screens get an answer.
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** MainActivity with the community tab tapped, and the tab's list. */
    static RecyclerView communityList(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        // A one-slot array lets the lambda below store the fragment, since a lambda can only read
        // effectively final locals.
        CommunityFragment[] community = new CommunityFragment[1];
        AppHost.until(() -> {
            // Only a CommunityFragment whose view exists counts, because the list is looked up
            // inside that view right after.
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof CommunityFragment && f.getView() != null) community[0] = (CommunityFragment) f;
            return community[0] != null;
        });
        // The real RecyclerView sits inside the ExtendedRecyclerView wrapper found by
        // fragment_home_rcv.
        return ((ExtendedRecyclerView) community[0].getView().findViewById(R.id.fragment_home_rcv)).getRecyclerView();
    }

    /**
     * Returns the first CommunityFragment whether or not it has a view, or null if none is added;
     * here it is used only after communityList has found one.
     */
    static CommunityFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CommunityFragment) return (CommunityFragment) f;
        return null;
    }

    @Test
    public void communityTab() throws Exception {
        User wang = AppHost.member("13800000003");
        // One member posts 话题1 to 话题20 in order, so 话题20 is the newest of them.
        for (int i = 1; i <= 20; i++)
            Session.call(wang, "member_thread/addThread", "title", "话题" + i, "content[][text]", "内容" + i);
        MainActivity main = host.launch(MainActivity.class);
        RecyclerView rv = communityList(main);
        // the banner, 20 threads (the pinned one first, then the latest) and the footer that loads more
        AppHost.until(() -> Session.count(rv) == 22);
        // Row 0 is the banner and row 1 the pinned thread, so the newest post must be at row 2.
        assertNotNull(Session.text(Session.row(rv, 1), "北京朝阳区换书活动报名"));
        assertNotNull(Session.text(Session.row(rv, 2), "话题20"));
        // Scrolling to row 21, the footer, triggers the next page, and the count then grows from
        // 22 to 24.
        Session.row(rv, 21);
        AppHost.until(() -> Session.count(rv) == 24);
        assertNotNull(Session.text(Session.row(rv, 23), "杭州哪里有二手书市？"));

        // a pull to refresh brings page 1 again, with a thread posted meanwhile
        Session.call(wang, "member_thread/addThread", "title", "新话题", "content[][text]", "刚发的");
        // Calls the refresh callback directly instead of a drag gesture; the list drops back to
        // the 22 rows of one page.
        fragment(main).onRefresh();
        AppHost.until(() -> Session.count(rv) == 22);
        assertNotNull(Session.text(Session.row(rv, 2), "新话题"));

        // the banner: a thread (type 1) and a goods item (type 0)
        List<SimpleDraweeView> banners = new ArrayList<>();
        // collect walks the banner row's whole view tree, so both images are found however deeply
        // they are nested.
        collect(Session.row(rv, 0), banners);
        assertEquals(2, banners.size());
        banners.get(0).performClick();
        // nextStarted yields the intent the click started; the thread banner must open
        // TopicInformationActivity with a long thread_id of 3.
        Intent thread = AppHost.nextStarted(main);
        assertEquals(TopicInformationActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(3L, thread.getLongExtra("thread_id", 0));
        banners.get(1).performClick();
        Intent goods = AppHost.nextStarted(main);
        assertEquals(GoodsInformationActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(5, goods.getIntExtra("goods_id", 0));

        // a thread opens its detail
        Session.row(rv, 2).performClick();
        // follow returns the activity the row tap started; it must show the body of the thread
        // posted just before the refresh.
        TopicInformationActivity detail = (TopicInformationActivity) host.follow();
        Session.await(detail, "刚发的");
    }

    /**
     * Depth-first, parent before children, so images are gathered in layout order and index 0 is
     * the first banner.
     */
    private static void collect(View v, List<SimpleDraweeView> out) {
        if (v instanceof SimpleDraweeView) out.add((SimpleDraweeView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
