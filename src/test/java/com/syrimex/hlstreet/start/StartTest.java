/*
 * Drives StartActivity, the launcher entry, under Robolectric against a local server that each
 * test starts first, and checks which screen comes next. The boolean "isFirst" in the
 * "sf_device_token" preferences picks the path: unset or true leads to the guide, false leads
 * straight to MainActivity. AppHost.signIn stores a logged-in member for the online-check tests.
 * Each test launches through launchApp and reads what was started through the one shared AppHost,
 * which tearDown closes after every test.
 */
package com.syrimex.hlstreet.start;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.activity.GuideActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.StartActivity;
import com.syrimex.hlstreet_library.IntroductionActivity;
import com.syrimex.hlstreet_library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import greendao.UserDaoHelper;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the guide on a first run, straight to the main screen later, the device check and
 * the chat connection for a user who is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private Activity launchApp() {
        // Built like the system launcher's intent (MAIN plus LAUNCHER), with StartActivity set
        // explicitly so no intent resolution is needed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity start = host.launch(StartActivity.class, launcher);
        // Gives the start screen time to act before the caller looks for the activity it started.
        AppHost.runFor(600);
        return start;
    }

    private static boolean isFirst() {
        // The default of true makes a fresh install, with nothing stored, count as a first run.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sf_device_token", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true);
    }

    @Test
    public void firstRunShowsTheFourSlidesAndThenTheMainScreen() {
        Activity start = launchApp();
        Activity guide = host.awaitNext();
        assertTrue(guide instanceof GuideActivity);
        // StartActivity finishes once it has handed over to the guide.
        assertTrue(start.isFinishing());
        Activity intro = host.awaitNext();
        assertTrue(intro instanceof IntroductionActivity);
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.introduction_pager)).getAdapter().getCount());

        View next = intro.findViewById(R.id.introduction_next);
        // No permission is asked before the first click; the first "next" asks for storage write
        // through the guide activity.
        assertNull(shadowOf(guide).getLastRequestedPermission());
        next.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        next.performClick();
        next.performClick();
        // After three clicks the four slides are not yet done, so the flag is still set; only the
        // fourth click, on the last slide, ends the guide and clears it.
        assertTrue(isFirst());
        next.performClick();

        Activity main = host.follow();
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());
        assertFalse(isFirst());
    }

    @Test
    public void laterStartWithNoUserOpensTheMainScreen() {
        // commit writes synchronously, so StartActivity reads false when it launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("sf_device_token", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        launchApp();
        assertTrue(host.awaitNext() instanceof MainActivity);
    }

    @Test
    public void userOnlineIsCheckedThenChatConnectsThenTheMainScreenOpens() throws Exception {
        AppHost.signIn("13800000001");
        launchApp();
        Activity main = host.awaitNext();
        assertTrue(main instanceof MainActivity);
        // The chat client is connected as the stored member, id 1, and the same member is still
        // the online user.
        assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
        assertEquals(1, UserDaoHelper.getInstance().getOnlineUser().getUser_id().intValue());
        // The main screen shows that member's name.
        assertTrue(Server.shows(main, "张小明"));
    }

    @Test
    public void deviceRefusedByTheServerLogsTheUserOut() throws Exception {
        AppHost.signIn("13800000001");
        // the same member logs in on another device: this device's token is no longer valid
        Server.login("13800000001");
        launchApp();
        Activity main = host.awaitNext();
        assertTrue(main instanceof MainActivity);
        // Once the server refuses this device's token, the stored user is removed, chat is
        // disconnected and the main screen shows the logged-out text.
        assertNull(UserDaoHelper.getInstance().getOnlineUser());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertTrue(Server.shows(main, "未登录"));
    }

    @Test
    public void secondLaunchWhileTheAppRunsJustCloses() {
        ActivityController<StartActivity> second = Robolectric.buildActivity(StartActivity.class);
        // Not being task root makes this launch look like one made while the app already runs in
        // its task.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        AppHost.runFor(600);
        assertTrue(second.get().isFinishing());
        // The second StartActivity finishes without starting any screen.
        assertNull(AppHost.nextStarted(second.get()));
        // Built outside the host, so the test destroys it itself.
        second.pause().stop().destroy();
    }
}
