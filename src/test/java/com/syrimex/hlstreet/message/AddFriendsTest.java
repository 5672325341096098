/*
 * Takes a friend request through the system page of the message centre. setUp starts the local
 * server and signs in member 1, who holds a request sent by member 4. openSystemMessages,
 * systemList and openRow lead from the centre to the request detail. Each test answers the request
 * on screen, then checks the result through the server's friend-list and unread-count calls. The
 * refusal test closes the host, logs member 1 out and signs in member 4, so its second half runs
 * as the member who asked, on new activities.
 */
package com.syrimex.hlstreet.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.AddFriendsActivity;
import com.syrimex.hlstreet.activity.MessageActivity;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import greendao.User;
import greendao.UserDaoHelper;

import static com.syrimex.hlstreet.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A friend request from the system messages: agree or disagree, both members' friend lists, the
 * message marked read, and the answer that reaches the member who asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

    /**
     * One host per test instance. The refusal test closes it partway, before switching members,
     * and then launches on it again.
     */
    private final AppHost host = new AppHost();
    private User user;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // The signed-in user is kept for its token, which the server checks below use.
        user = Members.signIn(1);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void agreeingMakesBothMembersFriends() throws Exception {
        MessageActivity centre = openSystemMessages();
        RecyclerView system = systemList(centre);
        AddFriendsActivity detail = openRow(system, "好友请求");
        assertEquals("陈小雨", text(detail, R.id.add_friends_name));
        assertEquals("请求信息：我们都喜欢萌宠，加个好友吧", text(detail, R.id.add_friends_content));
        // Before an answer, the cancel view reads "拒绝TA". After a refusal the same view reads
        // "已拒绝".
        assertEquals("拒绝TA", text(detail, R.id.add_friends_cancel));

        detail.findViewById(R.id.add_friends_ok).performClick();
        // The OK button's own text changes to the result, and the other button is hidden.
        AppHost.until(() -> "已同意".equals(text(detail, R.id.add_friends_ok)));
        assertEquals(View.GONE, detail.findViewById(R.id.add_friends_cancel).getVisibility());
        // read, and the system list behind shows the answer
        AppHost.until(() -> Members.rowWith(system, "已同意") != null);
        // The row's dot is hidden, which means the message is now read.
        assertEquals(View.GONE, Members.rowWith(system, "已同意").findViewById(R.id.fragment_message_four_item_dot).getVisibility());
        assertTrue(friendNames(user.getToken()).contains("陈小雨"));
        // Member 4's list is read with a token from a new login, which shows the friendship exists
        // on both sides.
        assertTrue(friendNames(Members.login(4).getString("token")).contains("张小明"));
    }

    @Test
    public void disagreeingLeavesThemApartAndTellsTheAsker() throws Exception {
        AddFriendsActivity detail = openRow(systemList(openSystemMessages()), "好友请求");
        detail.findViewById(R.id.add_friends_cancel).performClick();
        AppHost.until(() -> "已拒绝".equals(text(detail, R.id.add_friends_cancel)));
        assertEquals(View.GONE, detail.findViewById(R.id.add_friends_ok).getVisibility());
        AppHost.until(() -> unreadSystem(user.getToken()) == 1); // the notice is left
        // A refusal adds no friend on member 1's side.
        assertTrue(!friendNames(user.getToken()).contains("陈小雨"));
        // Ends member 1's activities before the session is switched.
        host.close();

        // the asker reads the answer; opening it marks it read
        UserDaoHelper.getInstance().setLoginOut();
        // Member 1 has been logged out, so member 4 can sign in on the same device.
        User asker = Members.signIn(4);
        AddFriendsActivity answer = openRow(systemList(openSystemMessages()), "好友请求");
        // The asker's copy is the refusal notice, with both answer buttons hidden because there is
        // nothing left to answer.
        AppHost.until(() -> "张小明拒绝了您的好友请求".equals(text(answer, R.id.add_friends_content)));
        assertEquals(View.GONE, answer.findViewById(R.id.add_friends_ok).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.add_friends_cancel).getVisibility());
        // Opening the notice is what brings the asker's unread system count to zero.
        AppHost.until(() -> unreadSystem(asker.getToken()) == 0);
        assertTrue(!friendNames(asker.getToken()).contains("张小明"));
    }

    // ------------------------------------------------------------------------------------

    private MessageActivity openSystemMessages() {
        Bundle extras = new Bundle();
        // Opens the centre on pager position 4, which systemList then looks up by the same
        // position.
        extras.putInt("nowposition", 4);
        return host.launch(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtras(extras));
    }

    private static RecyclerView systemList(MessageActivity centre) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // ":4" finds the page that openSystemMessages selected.
        Fragment page = centre.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.message_viewpager + ":4");
        return ((ExtendedRecyclerView) page.getView().findViewById(R.id.fragment_message_zero_rcv)).getRecyclerView();
    }

    private AddFriendsActivity openRow(RecyclerView list, String text) {
        // Waits until a row with the text is bound before clicking it. The detail counts as loaded
        // once its name field is not empty.
        AppHost.until(() -> Members.rowWith(list, text) != null);
        Members.rowWith(list, text).performClick();
        AddFriendsActivity detail = (AddFriendsActivity) host.follow();
        AppHost.until(() -> text(detail, R.id.add_friends_name).length() > 0);
        return detail;
    }

    private static List<String> friendNames(String token) throws Exception {
        // Collects only "friend_name", in the order the server returns them.
        JSONArray list = AppHost.post("member_friend/getFriendList", "token", token).getJSONArray("info");
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("friend_name"));
        return names;
    }

    /**
     * Reads the unread count under key "4" of the grouped counts. Checked exceptions are rethrown
     * as AssertionError so the method can be called inside the until lambdas.
     */
    private static int unreadSystem(String token) {
        try {
            JSONObject counts = AppHost.post("Member_message/getMessageCountGroupByType", "token", token).getJSONObject("info");
            return counts.getInt("4");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
