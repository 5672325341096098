/*
 * Checks thread deletion on the thread tab of PersonalInformationActivity. threadsTab launches the
 * profile with isMe and member_id extras, selects tab 1, waits for a TopicFragment with a view and
 * for at least one row, then returns its list. deleteMyThread keeps the community list from
 * MainActivity open while deleting through the long-press dialog, so that list can be seen to
 * shrink as well. deleteIsNotOfferedOnOthersThreads checks that long presses on another member's
 * thread and on community rows are not handled, and that the server still lists three threads.
 */
package com.syrimex.hlstreet.community;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.fragment.TopicFragment;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** 我的帖子 / TA的帖子 on the profile: my thread deleted after the dialog and the lists refreshed; no delete on others' threads. */
@RunWith(RobolectricTestRunner.class)
public class MemberThreadsTest {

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
     * The profile gets isMe and member_id as intent extras; tab 1 is the tab hosting a
     * TopicFragment.
     */
    private RecyclerView threadsTab(boolean isMe, String memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
                .putExtra("isMe", isMe).putExtra("member_id", memberId);
        PersonalInformationActivity profile = host.launch(PersonalInformationActivity.class, intent);
        ((TabLayout) profile.findViewById(R.id.personal_infomation_tablayout)).getTabAt(1).select();
        // A one-slot array lets the lambda hand the found fragment back to this method.
        TopicFragment[] topics = new TopicFragment[1];
        AppHost.until(() -> {
            for (Fragment f : profile.getSupportFragmentManager().getFragments())
                if (f instanceof TopicFragment && f.getView() != null) topics[0] = (TopicFragment) f;
            return topics[0] != null;
        });
        RecyclerView rv = ((ExtendedRecyclerView) topics[0].getView().findViewById(R.id.fragment_home_rcv)).getRecyclerView();
        // Waiting for a non-empty list means the first page is in before callers read rows, so
        // this helper only suits members who have threads.
        AppHost.until(() -> Session.count(rv) > 0);
        return rv;
    }

    @Test
    public void deleteMyThread() throws Exception {
        AppHost.signIn("13800000001");
        MainActivity main = host.launch(MainActivity.class);
        RecyclerView community = CommunityTabTest.communityList(main);
        // The community list is opened first and stays alive under the profile, so its later
        // reload can be observed on this same list.
        AppHost.until(() -> Session.count(community) == 4);

        RecyclerView mine = threadsTab(true, "1");
        // The signed-in member has exactly one thread in their own list.
        assertEquals(1, mine.getAdapter().getItemCount());
        assertNotNull(Session.text(Session.row(mine, 0), "分享一下我的换物经历"));
        // A long press on one's own thread must open a MaterialDialog whose first item is 删除.
        Session.row(mine, 0).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("删除", items.getAdapter().getItem(0).toString());
        // Clicking item 0 with a null view and id 0 is enough to run the dialog list's item
        // listener.
        items.performItemClick(null, 0, 0);
        AppHost.until(() -> Session.count(mine) == 0);
        // InfoEvent: the community tab reloads too
        AppHost.until(() -> Session.count(community) == 3);
        // After the reload only rows 1 and 2 are threads, and neither may still show the deleted
        // title.
        for (int i = 1; i < 3; i++) assertNull(Session.text(Session.row(community, i), "分享一下我的换物经历"));
    }

    @Test
    public void deleteIsNotOfferedOnOthersThreads() throws Exception {
        AppHost.signIn("13800000001");
        // another member's list on their profile
        RecyclerView theirs = threadsTab(false, "2");
        assertNotNull(Session.text(Session.row(theirs, 0), "杭州哪里有二手书市？"));
        // performLongClick returns false when no long-click listener consumed the press, and no
        // dialog may appear either.
        assertFalse(Session.row(theirs, 0).performLongClick());
        assertNull(ShadowDialog.getLatestDialog());
        // the community tab lists every member's threads: no delete there, even on mine
        MainActivity main = host.launch(MainActivity.class);
        RecyclerView community = CommunityTabTest.communityList(main);
        AppHost.until(() -> Session.count(community) == 4);
        // Rows 1 to 3 are every thread row after the banner, the signed-in member's own included,
        // and none may handle a long press.
        for (int i = 1; i < 4; i++) assertFalse(Session.row(community, i).performLongClick());
        // Asked as another member, the server still lists three threads, so none of these presses
        // deleted anything.
        assertEquals(3, Session.call(AppHost.member("13800000002"), "thread/getThreadList", "curpage", "1", "pagesize", "20")
                .getJSONObject("info").getJSONArray("threadlist").length());
    }
}
