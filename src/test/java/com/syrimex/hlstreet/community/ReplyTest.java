/*
 * Exercises ReplyActivity, which reuses the posting block editor (post_topic_rcv and its add
 * buttons) to reply to thread 1, either at a floor or at the thread itself. openThread1 launches
 * TopicInformationActivity for thread 1 and waits for its title; replyToThread1 starts
 * ReplyActivity directly with a floorname title and reply_id 0. The tests check a posted reply on
 * the reloaded detail and on the server, and the refusal of an empty first block. They also check
 * that deleting a block, recycling rows and clearing a picture each touch only the tapped block.
 */
package com.syrimex.hlstreet.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.Gallery;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.ReplyActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.model.PostTopicModel;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;
import com.syrimex.hlstreet_library.loadview.RecyclerAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import greendao.User;
import greendao.UserDaoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 回帖: a reply of text and picture blocks to a floor; an empty first block refused; a reply to the thread quotes nothing. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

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

    private TopicInformationActivity openThread1() {
        // thread_id is put as a long, matching how the detail's intent is read elsewhere with
        // getLongExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicInformationActivity.class).putExtra("thread_id", 1L);
        TopicInformationActivity a = host.launch(TopicInformationActivity.class, intent);
        Session.await(a, "杭州哪里有二手书市？");
        return a;
    }

    /**
     * Skips the detail screen: floorname becomes the action bar title, and reply_id 0 targets the
     * thread rather than a floor.
     */
    private ReplyActivity replyToThread1() {
        return host.launch(ReplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
                .putExtra("floorname", "回复 楼主").putExtra("thread_id", 1L).putExtra("reply_id", 0L));
    }

    private static RecyclerView floors(TopicInformationActivity a) {
        return ((ExtendedRecyclerView) a.findViewById(R.id.topic_info_rcv)).getRecyclerView();
    }

    @Test
    public void replyToAFloor() throws Exception {
        Photos.one();
        AppHost.signIn("13800000004");
        TopicInformationActivity detail = openThread1();
        RecyclerView rv = floors(detail);
        // Row 1 is the first floor below the thread's top row, so its reply button opens a reply
        // titled for floor 2.
        Session.row(rv, 1).findViewById(R.id.topic_info_item_reply).performClick();
        ReplyActivity reply = (ReplyActivity) host.follow();
        assertEquals("回复 2楼", reply.getSupportActionBar().getTitle());

        RecyclerView blocks = reply.findViewById(R.id.post_topic_rcv);
        // Block 0 takes the reply's text; the picked picture becomes block 1, whose caption is
        // typed next.
        Session.type(blocks, 0, R.id.post_topic_item_text_description, "我也去过，书很多");
        reply.findViewById(R.id.post_topic_addpicture).performClick();
        Photos.pickFirst(host.follow());
        Session.type(blocks, 1, R.id.post_topic_item_combination_description, "这是书市门口");
        reply.findViewById(R.id.post_topic_ok).performClick();
        // The message is awaited on the reply screen, which then finishes; the stored member's
        // points are read afterwards.
        Session.await(reply, "回复成功！积分+1");
        AppHost.until(reply::isFinishing);
        assertEquals(31, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());

        // the detail reloads: floor 4 quotes floor 2, then the text, the picture and its caption
        AppHost.until(() -> Session.count(rv) == 4);
        View floor = Session.row(rv, 3);
        assertNotNull(Session.text(floor, "4楼"));
        ListView content = floor.findViewById(R.id.topic_info_item_content);
        assertEquals(4, content.getChildCount());
        // The first child quotes floor 2 with its label, author and text, ahead of the reply's own
        // blocks.
        assertNotNull(Session.text(content.getChildAt(0), "回复 2楼 张小明: 文三路那边以前有一个，现在不知道还在不在"));
        assertNotNull(Session.text(content.getChildAt(1), "我也去过，书很多"));
        assertEquals(View.VISIBLE, content.getChildAt(2).findViewById(R.id.topic_item_item_iv).getVisibility());
        assertNotNull(Session.text(content.getChildAt(3), "这是书市门口"));

        // the poster is told (replies to me)
        JSONObject first = Session.call(AppHost.member("13800000002"), "member_thread/getRepliesToMe", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("replies").getJSONObject(0);
        // The newest reply to the thread's poster comes first, naming the replier and the new
        // floor's position 4.
        assertEquals("陈小雨", first.getString("member_name"));
        assertEquals(4, first.getInt("position"));
        // The picture at content index 1 was uploaded, as its image URL lies under the server's
        // thread folder.
        assertTrue(first.getJSONArray("content").getJSONObject(1).getString("image").contains("/oss/hlstreet/thread/"));
    }

    @Test
    public void emptyReplyIsRefusedAndAReplyToTheThreadQuotesNothing() throws Exception {
        User chen = AppHost.signIn("13800000004");
        TopicInformationActivity detail = openThread1();
        // The poster-reply button targets the thread itself, so the title must read 回复 楼主.
        detail.findViewById(R.id.topic_info_reply_poster).performClick();
        ReplyActivity reply = (ReplyActivity) host.follow();
        assertEquals("回复 楼主", reply.getSupportActionBar().getTitle());
        RecyclerView blocks = reply.findViewById(R.id.post_topic_rcv);

        // only a later block filled: the first block is the reply, so it is refused
        reply.findViewById(R.id.post_topic_addtext).performClick();
        // Block 0 stays empty while only block 1 is filled.
        Session.type(blocks, 1, R.id.post_topic_item_text_description, "补充一句");
        reply.findViewById(R.id.post_topic_ok).performClick();
        Session.await(reply, "回复内容为空");
        assertFalse(reply.isFinishing());
        // post_num still being 2 on the server shows the refused reply was never sent.
        assertEquals(2, Session.call(chen, "thread/getThreadDetail", "thread_id", "1", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONObject("thread_info").getInt("post_num"));

        Session.type(blocks, 0, R.id.post_topic_item_text_description, "谢谢分享");
        reply.findViewById(R.id.post_topic_ok).performClick();
        Session.await(reply, "回复成功！积分+1");
        RecyclerView rv = floors(detail);
        // The detail still open below the reply screen reloads from three rows to four.
        AppHost.until(() -> Session.count(rv) == 4);
        ListView content = (ListView) Session.row(rv, 3).findViewById(R.id.topic_info_item_content);
        // Only the reply's two text blocks, with no quote above them.
        assertEquals(2, content.getChildCount());
        assertNotNull(Session.text(content.getChildAt(0), "谢谢分享"));
        assertNotNull(Session.text(content.getChildAt(1), "补充一句"));
        // No topic_item_other_tv in this floor's content is how the test checks that no quote is
        // shown.
        assertNull(content.findViewById(R.id.topic_item_other_tv));
    }

    @Test
    public void aDeletedBlockIsTheOneTapped() {
        ReplyActivity reply = replyToThread1();
        RecyclerView blocks = reply.findViewById(R.id.post_topic_rcv);
        reply.findViewById(R.id.post_topic_addtext).performClick();
        reply.findViewById(R.id.post_topic_addtext).performClick();
        Session.type(blocks, 1, R.id.post_topic_item_text_description, "一");
        Session.type(blocks, 2, R.id.post_topic_item_text_description, "二");
        // Deleting position 1 moves the block typed 二 up, so it is then found by text rather than
        // by its old position.
        Session.row(blocks, 1).findViewById(R.id.post_topic_item_text_delete).performClick();
        AppHost.until(() -> Session.count(blocks) == 2 && Session.text(blocks, "一") == null);
        Session.row(Session.text(blocks, "二")).findViewById(R.id.post_topic_item_text_delete).performClick();
        AppHost.until(() -> Session.count(blocks) == 1 && Session.text(blocks, "二") == null);
    }

    /** A block's row, recycled for another block while scrolling, keeps writing to its own block only. */
    @Test
    public void aRecycledRowKeepsItsBlocksText() {
        ReplyActivity reply = replyToThread1();
        RecyclerView blocks = reply.findViewById(R.id.post_topic_rcv);
        // Fifteen added text blocks plus block 0 give 16, so scrolling through them reuses row
        // views.
        for (int i = 0; i < 15; i++) reply.findViewById(R.id.post_topic_addtext).performClick();
        // Waits for layout before typing into block 0.
        AppHost.until(() -> blocks.getChildCount() > 1);
        Session.type(blocks, 0, R.id.post_topic_item_text_description, "正文");
        // scrolling down row by row hands row 0's view on to the blocks below
        for (int i = 1; i < 16; i++) Session.row(blocks, i);
        // Back at the top, block 0 must hold its own text, untouched while its old view showed
        // other blocks.
        assertEquals("正文", ((EditText) Session.row(blocks, 0).findViewById(R.id.post_topic_item_text_description)).getText().toString());
    }

    /** A picture cleared after an earlier block was deleted clears its own row, in place; a camera photo fills it again. */
    @Test
    public void aPictureClearedAfterADeleteIsTheOneTapped() throws Exception {
        Photos.one();
        ReplyActivity reply = replyToThread1();
        RecyclerView blocks = reply.findViewById(R.id.post_topic_rcv);
        reply.findViewById(R.id.post_topic_addtext).performClick();
        reply.findViewById(R.id.post_topic_addpicture).performClick();
        Photos.pickFirst(host.follow());
        AppHost.until(() -> Session.count(blocks) == 3);
        // The picture row's view is kept; after the delete above it, this same view stands for
        // position 1.
        View photo = Session.row(blocks, 2).findViewById(R.id.post_topic_item_combination_photo);
        Session.row(blocks, 1).findViewById(R.id.post_topic_item_text_delete).performClick();
        AppHost.until(() -> Session.count(blocks) == 2);
        // The long press asks to clear the picture and the positive button confirms it; the block
        // stays, so the count is still 2.
        photo.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, Session.count(blocks));
        photo.performClick();
        Activity select = host.follow();
        // tapCamera starts a capture, and the picker then receives RESULT_OK with no data for the
        // intent it started.
        Gallery.tapCamera(select);
        Shadows.shadowOf(select).receiveResult(AppHost.nextStarted(select), Activity.RESULT_OK, null);
        PostTopicModel model = (PostTopicModel) ((RecyclerAdapter) blocks.getAdapter()).getDataList().get(1).getModel();
        AppHost.until(() -> model.getPicture().startsWith("file://"));
    }
}
