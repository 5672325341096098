/*
 * Tests member 1's friend list screen against the local server. setUp signs in, launches
 * FriendsActivity and waits until member 2's row is bound, so each test starts from a loaded list.
 * Rows are found by text through Members.rowWith. Taps and long presses lead either to dialogs
 * read through ShadowDialog or to activities read from the started intents. Server state is then
 * checked directly with requestsTo and friendsOf, which log other members in again to get their
 * tokens.
 */
package com.syrimex.hlstreet.message;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.FriendsActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My friends: the list by letter and its side bar, a chat from a friend, the search that sends a
 * friend request, and the long press that opens the profile or deletes the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Closed after each test in tearDown.
     */
    private final AppHost host = new AppHost();
    private FriendsActivity friends;
    /**
     * The friends ListView. Its rows come from the server, so tests look them up by text once they
     * are bound.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        Members.signIn(1);
        friends = host.launch(FriendsActivity.class);
        list = friends.findViewById(R.id.school_friend_member);
        AppHost.until(() -> Members.rowWith(list, "李晓红") != null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    @Config(qualifiers = "w360dp-h160dp") // room for one row: the side bar's jump shows
    public void friendsByLetterAndATapOpensAChat() {
        // Row 0 is member 2's, shown under the catalog letter L.
        View first = list.getChildAt(0);
        assertEquals("李晓红", ((TextView) first.findViewById(R.id.contact_title)).getText().toString());
        assertEquals("L", ((TextView) first.findViewById(R.id.contact_catalog)).getText().toString());

        // the side bar jumps to W; the overlay shows the letter
        View bar = friends.findViewById(R.id.school_friend_sidrbar);
        // Treats the bar as 27 equal bands and aims at the middle of band 22, counting from 0.
        // With a 270 px bar that is 22.5 / 27 * 270 = 225 px.
        float y = (22 + 0.5f) / 27 * bar.getHeight();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the bar's horizontal centre is enough to jump.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        assertEquals("W", ((TextView) friends.findViewById(R.id.school_friend_dialog)).getText().toString());
        // The short screen holds one row, so the jump shows as the first visible position moving
        // from 0 to 1.
        AppHost.until(() -> list.getFirstVisiblePosition() == 1);
        assertEquals("W", ((TextView) Members.rowWith(list, "王大力").findViewById(R.id.contact_catalog)).getText().toString());

        Members.rowWith(list, "王大力").performClick();
        Activity chat = host.follow();
        assertTrue(chat instanceof ConversationActivity);
        // Tapping member 3's row opens a chat with targetId 3, and the member's name as the title.
        assertEquals("3", chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("王大力", ((ConversationActivity) chat).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSearchSendsAFriendRequest() throws Exception {
        // Waits for the second row as well, not just the first, before searching.
        AppHost.until(() -> Members.rowWith(list, "王大力") != null);
        ((EditText) friends.findViewById(R.id.school_friend_member_search_input)).setText("陈");
        // The search results open in a dialog that holds a RecyclerView.
        friends.findViewById(R.id.school_friend_member_search_icon).performClick();
        AppHost.until(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog results = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView found = results.getView().findViewById(R.id.dialog_friends_rcv);
        AppHost.until(() -> Members.rowWith(found, "陈小雨") != null);
        // The add button opens a second dialog for the request text, which becomes the latest
        // dialog.
        Members.rowWith(found, "陈小雨").findViewById(R.id.search_friends_result_item_add).performClick();

        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("你好，我是张小明");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // requestsTo throws checked exceptions, so the lambda rethrows them as AssertionError.
        AppHost.until(() -> {
            try {
                return requestsTo(4).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The newest system message is first in the list.
        JSONObject latest = requestsTo(4).getJSONObject(0);
        assertEquals(5, latest.getInt("type_id"));
        // The stored content is a fixed request sentence with the sender's name, not the text
        // typed into the dialog.
        assertEquals("张小明请求添加您为好友", latest.getJSONObject("content").getString("content"));
    }

    @Test
    public void aLongPressOpensTheProfileOrDeletesTheFriend() throws Exception {
        AppHost.until(() -> Members.rowWith(list, "王大力") != null);
        Members.rowWith(list, "李晓红").performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the long-press dialog opens member 2's profile.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("member_id"));
        // The default of true makes this fail when the extra is missing.
        assertFalse(profile.getBooleanExtra("isMe", true));

        Members.rowWith(list, "王大力").performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 deletes the friend: member 3's row goes away while member 2's row stays.
        AppHost.until(() -> Members.rowWith(list, "王大力") == null);
        assertNotNull(Members.rowWith(list, "李晓红"));
        // gone from both members' lists
        assertEquals(1, friendsOf(1).length());
        // Member 3's list keeps a single friend, member 2, so the delete also removed member 1 on
        // member 3's side.
        assertEquals("李晓红", friendsOf(3).getJSONObject(0).getString("friend_name"));
        assertEquals(1, friendsOf(3).length());
    }

    /** The system messages of a member, newest first (a fresh login of that member). */
    private static JSONArray requestsTo(int id) throws Exception {
        // Each call logs the member in again to get a token.
        String token = Members.login(id).getString("token");
        return AppHost.post("member_message/getSystemMessage", "token", token, "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("messagelist");
    }

    private static JSONArray friendsOf(int id) throws Exception {
        // Member 1 uses the token stored for the signed-in user, while other members log in for
        // one.
        String token = id == 1 ? greendao.UserDaoHelper.getInstance().getOnlineUser().getToken() : Members.login(id).getString("token");
        return AppHost.post("member_friend/getFriendList", "token", token).getJSONArray("info");
    }
}
