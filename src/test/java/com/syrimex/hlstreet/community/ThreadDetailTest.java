/*
 * Tests the thread detail screen in Robolectric against a local server that is started before each
 * test, with a new AppHost for each test that is closed afterwards. Each test signs a member in by
 * phone number, opens the screen through open with a thread id, and waits for text or list counts
 * before it asserts, because the content comes from the server. One test reads and acts on thread
 * 1. One adds twenty floors to thread 2 through the server API before opening it, to check paging.
 * One deletes thread 1 first and checks that the screen closes.
 */
package com.syrimex.hlstreet.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.ViewItem;
import com.syrimex.hlstreet_library.loadview.ExtendedAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 帖子详情: the opening post and floors, thumbs-up, favourite, report, avatar; floor paging; a deleted thread. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {

    /**
     * Created in setUp and closed in tearDown, so activities launched in one test are not left
     * over in the next.
     */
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

    /**
     * The thread id is passed as a long extra under "thread_id", and the activity is launched
     * through host so the host owns it.
     */
    private TopicInformationActivity open(long threadId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicInformationActivity.class).putExtra("thread_id", threadId);
        return host.launch(TopicInformationActivity.class, intent);
    }

    @Test
    public void threadDetail() throws Exception {
        AppHost.signIn("13800000004");
        TopicInformationActivity a = open(1);
        Session.await(a, "杭州哪里有二手书市？");

        // the opening post: its text block and its picture block, both shown
        ListView content = a.findViewById(R.id.topic_info_top_content);
        // There are two children: index 0 is the text block and index 1 is the picture block,
        // whose image view must be visible.
        assertEquals(2, content.getChildCount());
        assertNotNull(Session.text(content, "周末想去淘几本旧书，求推荐地方"));
        assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.topic_item_item_iv).getVisibility());
        assertNotNull(Session.text(a, "李晓红"));
        assertNotNull(Session.text(a, "2人点赞"));
        assertNotNull(Session.text(a, "2 回复"));
        // the floors, the second quoting the first
        RecyclerView rv = ((ExtendedRecyclerView) a.findViewById(R.id.topic_info_rcv)).getRecyclerView();
        // The floor list sits inside ExtendedRecyclerView, and row 0 is the opening post, so
        // floors start at row 1.
        View sofa = Session.row(rv, 1);
        assertNotNull(Session.text(sofa, "沙发"));
        assertNotNull(Session.text(sofa, "文三路那边以前有一个，现在不知道还在不在"));
        View bench = Session.row(rv, 2);
        assertNotNull(Session.text(bench, "板凳"));
        // The third row holds the quoted text of the row above it, after a reply prefix, as well
        // as its own reply.
        assertNotNull(Session.text(bench, "回复 2楼 张小明: 文三路那边以前有一个，现在不知道还在不在"));
        assertNotNull(Session.text(bench, "还在的，周六上午人最多"));

        // Praise is tapped twice. The first tap succeeds and the second must be refused, so only
        // one praise per member is accepted.
        a.findViewById(R.id.topic_info_praise).performClick();
        Session.await(a, "点赞成功");
        a.findViewById(R.id.topic_info_praise).performClick();
        Session.await(a, "您已经点过赞了");

        // Collect is a toggle: the first menu tap adds the favourite and the second removes it.
        shadowOf(a).clickMenuItem(R.id.action_collect);
        Session.await(a, "收藏成功");
        shadowOf(a).clickMenuItem(R.id.action_collect);
        Session.await(a, "取消收藏");

        View top = Session.row(rv, 0);
        top.findViewById(R.id.topic_info_top_report).performClick();
        Session.await(a, "举报成功");
        // Waits for the first report toast to disappear. Otherwise the next await would pass on
        // the old toast even if the floor report never ran.
        AppHost.until(() -> Session.text(a, "举报成功") == null);
        // A floor row has its own report view id, separate from the opening post's.
        Session.row(rv, 1).findViewById(R.id.topic_info_item_report).performClick();
        Session.await(a, "举报成功");

        // the poster's avatar opens the poster's profile
        top.findViewById(R.id.topic_info_top_header).performClick();
        // The avatar tap starts the profile, and follow returns that started activity.
        Activity profile = host.follow();
        assertTrue(profile instanceof PersonalInformationActivity);
        assertEquals("2", profile.getIntent().getStringExtra("member_id"));
        // The default of true makes this fail when the extra is missing, not only when it is true.
        assertFalse(profile.getIntent().getBooleanExtra("isMe", true));
        Session.await(profile, "李晓红");
    }

    @Test
    public void floorsComeInPages() throws Exception {
        User wang = AppHost.signIn("13800000003");
        // i runs from 4 to 23, so member 3 adds twenty top-level floors (reply_id "0") to thread
        // 2, which already has floors 2 and 3.
        for (int i = 4; i <= 23; i++)
            Session.call(wang, "member_post/addPost", "thread_id", "2", "reply_id", "0", "content[][text]", "第" + i + "楼的话");
        TopicInformationActivity a = open(2);
        Session.await(a, "分享一下我的换物经历");
        RecyclerView rv = ((ExtendedRecyclerView) a.findViewById(R.id.topic_info_rcv)).getRecyclerView();
        ExtendedAdapter adapter = (ExtendedAdapter) rv.getAdapter();
        // page 1: the opening post and floors 2 to 20, then the footer that loads page 2
        assertEquals(21, adapter.getItemCount());
        // viewType 0 marks the opening post. Floors are viewType 1, as the page-2 check below
        // shows.
        assertEquals(0, adapter.getDataList().get(0).viewType);
        // Scrolling to the footer loads the next page. 23 items are 1 opening post and 22 floors
        // (2 to 23), with no footer left.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        AppHost.until(() -> adapter.getItemCount() == 23);
        // Position 22 is floor 23.
        rv.scrollToPosition(22);
        Session.await(a, "第23楼的话");

        // the page picker: 第2页 replaces the list with floors 21 to 23
        shadowOf(a).clickMenuItem(R.id.action_turn);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The picker has one entry per page, so two entries here.
        assertEquals(2, items.getAdapter().getCount());
        // Index 1 is the second page.
        items.performItemClick(null, 1, 1);
        // The list is replaced, not appended to: 3 floor items (21 to 23), and the opening post is
        // no longer shown.
        AppHost.until(() -> adapter.getItemCount() == 3);
        for (ViewItem item : adapter.getDataList()) assertEquals(1, item.viewType);
        Session.await(a, "21楼");
        assertNull(Session.text(a, "分享一下我的换物经历"));
    }

    @Test
    public void deletedThreadCloses() throws Exception {
        User li = AppHost.signIn("13800000002");
        // Member 2 deletes thread 1 through the API before the screen opens. The threadDetail test
        // shows that member 2 is the poster of thread 1.
        Session.call(li, "member_thread/delete", "thread_id", "1");
        TopicInformationActivity a = open(1);
        Session.await(a, "该话题已删除");
        // After showing the deleted notice, the activity finishes itself.
        AppHost.until(a::isFinishing);
    }
}
