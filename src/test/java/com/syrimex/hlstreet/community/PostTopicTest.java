/*
 * Exercises PostTopicActivity, where a post is a list of blocks in post_topic_rcv: a text block at
 * position 0, plus picture and text blocks appended by the add buttons. postAThread starts from
 * the community tab, fills a title and three blocks with a gallery picture from Photos, and posts.
 * It then follows the reloaded community list into the detail, whose top content must show the
 * four parts in order. The other tests check that delete removes the tapped block after positions
 * shift, and that a missing title or empty first block is refused without posting.
 */
package com.syrimex.hlstreet.community;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PostTopicActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import greendao.UserDaoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** 发帖 from the community tab: title, text and picture blocks, the upload, and the thread on top of the list. */
@RunWith(RobolectricTestRunner.class)
public class PostTopicTest {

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
    public void postAThread() throws Exception {
        // The gallery must hold a picture before SelectPhotoActivity can list it.
        Photos.one();
        AppHost.signIn("13800000001");
        MainActivity main = host.launch(MainActivity.class);
        RecyclerView list = CommunityTabTest.communityList(main);
        // Waiting for the first page makes the later count of 5 a real reload, not the initial
        // load.
        AppHost.until(() -> Session.count(list) == 4);
        main.findViewById(R.id.toolbar_main_iv_publish).performClick();
        PostTopicActivity post = (PostTopicActivity) host.follow();

        ((EditText) post.findViewById(R.id.post_topic_title)).setText("周末换书会");
        RecyclerView blocks = post.findViewById(R.id.post_topic_rcv);
        // Block 0 is a text block present from the start.
        Session.type(blocks, 0, R.id.post_topic_item_text_description, "地点在西湖文化广场");
        post.findViewById(R.id.post_topic_addpicture).performClick();
        // follow returns the picker the add-picture button started; pickFirst picks and confirms,
        // which appends a picture block at position 1.
        Photos.pickFirst(host.follow());
        Session.type(blocks, 1, R.id.post_topic_item_combination_description, "去年的照片");
        // A text block added after the picture lands at position 2.
        post.findViewById(R.id.post_topic_addtext).performClick();
        Session.type(blocks, 2, R.id.post_topic_item_text_description, "欢迎大家来");
        post.findViewById(R.id.post_topic_ok).performClick();
        Session.await(post, "发帖成功！积分+2");
        // The screen finishes after the success message; the points are read only after that.
        AppHost.until(post::isFinishing);
        // The locally stored online user must hold 122 points once the post has succeeded.
        assertEquals(122, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());

        // the community list reloads: the new thread first after the pinned one
        AppHost.until(() -> Session.count(list) == 5);
        // Row 2, after the banner and the pinned thread, holds the new thread with its title and
        // its first block's text.
        View row = Session.row(list, 2);
        assertNotNull(Session.text(row, "周末换书会"));
        assertNotNull(Session.text(row, "地点在西湖文化广场"));
        row.performClick();
        TopicInformationActivity detail = (TopicInformationActivity) host.follow();
        Session.await(detail, "周末换书会");
        RecyclerView rv = ((ExtendedRecyclerView) detail.findViewById(R.id.topic_info_rcv)).getRecyclerView();
        ListView content = (ListView) Session.row(rv, 0).findViewById(R.id.topic_info_top_content);
        // Four children in block order: the first text, the picture, its caption, the last text.
        assertEquals(4, content.getChildCount());
        assertNotNull(Session.text(content.getChildAt(0), "地点在西湖文化广场"));
        assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.topic_item_item_iv).getVisibility());
        assertNotNull(Session.text(content.getChildAt(2), "去年的照片"));
        assertNotNull(Session.text(content.getChildAt(3), "欢迎大家来"));
    }

    @Test
    public void aDeletedBlockIsTheOneTapped() {
        PostTopicActivity post = host.launch(PostTopicActivity.class);
        RecyclerView blocks = post.findViewById(R.id.post_topic_rcv);
        post.findViewById(R.id.post_topic_addtext).performClick();
        post.findViewById(R.id.post_topic_addtext).performClick();
        Session.type(blocks, 1, R.id.post_topic_item_text_description, "一");
        Session.type(blocks, 2, R.id.post_topic_item_text_description, "二");
        // Two added text blocks give positions 0 to 2; deleting position 1 moves the block typed 二
        // up to position 1.
        Session.row(blocks, 1).findViewById(R.id.post_topic_item_text_delete).performClick();
        AppHost.until(() -> Session.count(blocks) == 2 && Session.text(blocks, "一") == null);
        // The moved block is found by its text and its row by Session.row(View), so delete must
        // act on the block the row now shows.
        Session.row(Session.text(blocks, "二")).findViewById(R.id.post_topic_item_text_delete).performClick();
        AppHost.until(() -> Session.count(blocks) == 1 && Session.text(blocks, "二") == null);
    }

    @Test
    public void aThreadNeedsATitleAndItsFirstBlock() throws Exception {
        AppHost.signIn("13800000001");
        PostTopicActivity post = host.launch(PostTopicActivity.class);
        RecyclerView blocks = post.findViewById(R.id.post_topic_rcv);
        // Text without a title is refused first.
        Session.type(blocks, 0, R.id.post_topic_item_text_description, "没有标题");
        post.findViewById(R.id.post_topic_ok).performClick();
        Session.await(post, "请填写标题");
        ((EditText) post.findViewById(R.id.post_topic_title)).setText("有标题");
        // With a title set, an emptied block 0 is refused next.
        Session.type(blocks, 0, R.id.post_topic_item_text_description, "");
        post.findViewById(R.id.post_topic_ok).performClick();
        Session.await(post, "帖子内容为空");
        // Asked as another member, the server still lists three threads, so neither refused
        // attempt posted anything.
        assertEquals(3, Session.call(AppHost.member("13800000002"), "thread/getThreadList", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("threadlist").length());
    }
}
