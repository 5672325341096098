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
        AppHost.until(() -> Session.count(rv) == 1);
        View row = Session.row(rv, 0);
        assertNotNull(Session.text(row, "沙发"));
        assertNotNull(Session.text(row, "文三路那边以前有一个，现在不知道还在不在"));
        row.performClick();
        TopicInformationActivity detail = (TopicInformationActivity) host.follow();
        assertEquals(1L, detail.getIntent().getLongExtra("thread_id", 0));
        Session.await(detail, "杭州哪里有二手书市？");
    }
}
