/*
 * Checks MyReplyActivity, the 我的回帖 screen. myReplies opens it from the drawer menu item, expects
 * one row showing two given texts, and follows a tap to TopicInformationActivity for thread 1.
 * aShortRatioInAPictureName posts a thread and a reply whose picture names end in _1.jpg, then
 * opens the thread from the reply list and checks that the reply floor's picture is laid out
 * square.
 */
package com.syrimex.hlstreet.community;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.MyReplyActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import greendao.User;

/** 我的回帖 from the drawer: my replies, and a tap opens the thread. */
@RunWith(RobolectricTestRunner.class)
public class MyReplyTest {

    private AppHost host;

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
    public void myReplies() throws Exception {
        AppHost.signIn("13800000001");
        MainActivity main = host.launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu().performIdentifierAction(R.id.main_drawer_post, 0);
        MyReplyActivity mine = (MyReplyActivity) host.follow();
        Session.await(mine, "我的回帖");
        RecyclerView rv = ((ExtendedRecyclerView) mine.findViewById(R.id.my_reply_rcv)).getRecyclerView();
        // Exactly one row, the signed-in member's only reply on the server before anything is
        // posted.
        AppHost.until(() -> Session.count(rv) == 1);
        View row = Session.row(rv, 0);
        assertNotNull(Session.text(row, "沙发"));
        assertNotNull(Session.text(row, "文三路那边以前有一个，现在不知道还在不在"));
        row.performClick();
        TopicInformationActivity detail = (TopicInformationActivity) host.follow();
        // The tap passes the thread id as a long extra, so it is read with getLongExtra; it must
        // be 1.
        assertEquals(1L, detail.getIntent().getLongExtra("thread_id", 0));
        Session.await(detail, "杭州哪里有二手书市？");
    }

    /** A picture whose name ends in a ratio of under six characters ("_1.jpg") shows square in my replies and the thread. */
    @Test
    public void aShortRatioInAPictureName() throws Exception {
        User me = AppHost.signIn("13800000001");
        // addThread's answer carries the new thread_id under info, which becomes the target of the
        // reply below.
        String thread = Session.call(me, "member_thread/addThread", "title", "短比例", "content[][img]", "thread/a_1x1_1.jpg")
                .getJSONObject("info").getString("thread_id");
        // reply_id 0 makes this a reply to the thread itself; its picture name also ends in
        // _1.jpg.
        Session.call(me, "member_post/addPost", "thread_id", thread, "reply_id", "0", "content[][img]", "thread/b_1x1_1.jpg");
        MyReplyActivity mine = host.launch(MyReplyActivity.class);
        RecyclerView rv = ((ExtendedRecyclerView) mine.findViewById(R.id.my_reply_rcv)).getRecyclerView();
        // Two rows, the earlier reply and this one, with the new reply at row 0 since its tap
        // opens the new thread.
        AppHost.until(() -> Session.count(rv) == 2);
        Session.row(rv, 0).performClick();
        TopicInformationActivity detail = (TopicInformationActivity) host.follow();
        Session.await(detail, "短比例");
        RecyclerView floors = ((ExtendedRecyclerView) detail.findViewById(R.id.topic_info_rcv)).getRecyclerView();
        // Row 1 of the floors is the first reply below the thread's top row; its picture view is
        // found inside the content list.
        View iv = Session.row(floors, 1).findViewById(R.id.topic_info_item_content).findViewById(R.id.topic_item_item_iv);
        // Equal layout width and height is the square shape the short ratio must give.
        assertEquals(iv.getLayoutParams().width, iv.getLayoutParams().height);
    }
}
