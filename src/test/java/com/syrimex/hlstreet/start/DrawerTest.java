/*
 * Checks MainActivity's navigation drawer against the local server, both logged out and after
 * AppHost.signIn of a member. Each test starts the server, launches through the shared host and
 * reads drawer views by id. launchMain and menu run the main looper for a fixed time, so the
 * activity's startup work and menu clicks settle before anything is read. Sign-in and logout are
 * each checked through the drawer texts and visibilities, the user stored through UserDaoHelper
 * and the server's own answer; logout is also checked through the chat client's user id.
 */
package com.syrimex.hlstreet.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.CollectionActivity;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.FriendsActivity;
import com.syrimex.hlstreet.activity.LoginActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.MyReplyActivity;
import com.syrimex.hlstreet.activity.RecodeActivity;
import com.syrimex.hlstreet.activity.SetupActivity;
import com.syrimex.hlstreet.activity.StartActivity;
import com.syrimex.hlstreet.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import greendao.User;
import greendao.UserDaoHelper;
import io.rong.imlib.RongIMClient;

import static com.syrimex.hlstreet.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's drawer: logged out and logged in, the daily sign-in, logout and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * One host per test instance, closed after each test; the sign-in test reuses it after closing
     * it explicitly.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private MainActivity launchMain() {
        MainActivity main = host.launch(MainActivity.class);
        // 300 ms of looper time lets the screen's loading run before the tests read it.
        AppHost.runFor(300);
        return main;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Intent menu(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.main_navigationview)).getMenu().performIdentifierAction(item, 0);
        AppHost.runFor(200);
        return AppHost.nextStarted(main);
    }

    @Test
    public void loggedOutTheAvatarOpensLoginWithNoPointsAndNoSignIn() {
        MainActivity main = launchMain();
        main.findViewById(R.id.toolbar_main_iv_avatar).performClick();
        Server.frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawerlayout)).isDrawerOpen(Gravity.START));
        assertEquals("点击头像登录", text(main, R.id.main_drawer_tv_username));
        assertEquals("0积分", text(main, R.id.main_drawer_tv_integral));
        // Logged out, the sign-in entry is gone and the logout entry is invisible, so the logout
        // entry keeps its space.
        assertEquals(View.GONE, visibility(main, R.id.main_drawer_tv_signin));
        assertEquals(View.INVISIBLE, visibility(main, R.id.main_drawer_tv_cancel));

        main.findViewById(R.id.main_drawer_iv).performClick();
        // The drawer's avatar opens LoginActivity when nobody is logged in.
        assertEquals(LoginActivity.class.getName(), Server.startedClass(AppHost.nextStarted(main)));
    }

    @Test
    public void loggedInTheDailySignInAddsPointsOnce() throws Exception {
        AppHost.signIn("13800000001");
        MainActivity main = launchMain();
        // Points come from the server after launch, so the label is awaited; member 1 starts at
        // 120.
        AppHost.waitFor(() -> "120积分".equals(text(main, R.id.main_drawer_tv_integral)));
        assertEquals("张小明", text(main, R.id.main_drawer_tv_username));
        assertEquals("张小明", text(main, R.id.toolbar_main_tv_name));
        assertEquals(View.VISIBLE, visibility(main, R.id.main_drawer_tv_signin));

        main.findViewById(R.id.main_drawer_tv_signin).performClick();
        // A sign-in is worth 2 points: 120 + 2 = 122, which shows in the label and the message and
        // is stored for the user.
        AppHost.waitFor(() -> "122积分".equals(text(main, R.id.main_drawer_tv_integral)));
        AppHost.runFor(100);
        assertTrue(Server.shows(main, "签到成功,积分 +2"));
        assertEquals(View.GONE, visibility(main, R.id.main_drawer_tv_signin));
        assertEquals(122, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());
        // Closing ends the first MainActivity; the stored user and the server's record of today's
        // sign-in remain for the next launch.
        host.close();

        // the next start shows the day's sign-in as done
        MainActivity again = launchMain();
        AppHost.waitFor(() -> "122积分".equals(text(again, R.id.main_drawer_tv_integral)));
        assertEquals(View.GONE, visibility(again, R.id.main_drawer_tv_signin));
    }

    @Test
    public void signInAlreadyDoneElsewhereSaysSoAndAddsNothing() throws Exception {
        User user = AppHost.signIn("13800000001");
        MainActivity main = launchMain();
        AppHost.waitFor(() -> "120积分".equals(text(main, R.id.main_drawer_tv_integral)));
        // Signing in directly at the server with the member's token makes the app's tap the second
        // sign-in of the day.
        AppHost.post("member_signin", "token", user.getToken());

        main.findViewById(R.id.main_drawer_tv_signin).performClick();
        AppHost.waitFor(() -> Server.shows(main, "今天已经签到过了"));
        // Nothing is added: the label and the stored user stay at 120.
        assertEquals("120积分", text(main, R.id.main_drawer_tv_integral));
        assertEquals(120, UserDaoHelper.getInstance().getOnlineUser().getPoints().intValue());
    }

    @Test
    public void logoutDisconnectsChatLogsOutAndResetsTheDrawer() throws Exception {
        User user = AppHost.signIn("13800000001");
        RuntimeEnvironment.getApplication().getSharedPreferences("sf_device_token", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        host.launch(StartActivity.class);
        AppHost.runFor(600);
        Activity main = host.awaitNext();
        // StartActivity connected the chat as member 1, the id that logout must clear.
        assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
        AppHost.waitFor(() -> "120积分".equals(text(main, R.id.main_drawer_tv_integral)));

        main.findViewById(R.id.main_drawer_tv_cancel).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("乃确定不是手滑了吗？", String.valueOf(confirm.getContentView().getText()));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Logout clears the online user, and the test waits for that before reading the drawer.
        AppHost.waitFor(() -> UserDaoHelper.getInstance().getOnlineUser() == null);
        AppHost.runFor(100);
        assertTrue(Server.shows(main, "注销成功"));
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        assertEquals("点击头像登录", text(main, R.id.main_drawer_tv_username));
        assertEquals("未登录", text(main, R.id.toolbar_main_tv_name));
        assertEquals("0积分", text(main, R.id.main_drawer_tv_integral));
        assertEquals(View.GONE, visibility(main, R.id.main_drawer_tv_signin));
        assertEquals(View.INVISIBLE, visibility(main, R.id.main_drawer_tv_cancel));
        // The unread badge in the toolbar also hides on logout.
        assertEquals(View.GONE, visibility(main, R.id.toolbar_main_iv_news_btn));
        // the server no longer knows the token
        assertEquals(0, AppHost.post("login/check_device_login", "token", user.getToken()).getInt("info"));
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        User user = AppHost.signIn("13800000001");
        MainActivity main = launchMain();
        // Each item is tapped in turn on the same MainActivity, and the class of the started
        // intent is compared.
        assertEquals(CollectionActivity.class.getName(), Server.startedClass(menu(main, R.id.main_drawer_collection)));
        assertEquals(MyReplyActivity.class.getName(), Server.startedClass(menu(main, R.id.main_drawer_post)));
        assertEquals(RecodeActivity.class.getName(), Server.startedClass(menu(main, R.id.main_drawer_record)));
        assertEquals(FriendsActivity.class.getName(), Server.startedClass(menu(main, R.id.main_drawer_friend)));
        Intent shop = menu(main, R.id.main_drawer_shop);
        assertEquals(WebActivity.class.getName(), Server.startedClass(shop));
        // The points-mall URL is built by appending the member's token to its path.
        assertEquals("https://points.example/mobile/points_mall/index/" + user.getToken(), shop.getStringExtra("url"));
        assertEquals("积分商城", shop.getStringExtra("title"));
        assertEquals(SetupActivity.class.getName(), Server.startedClass(menu(main, R.id.main_drawer_setting)));
    }

    @Test
    public void customerServiceChatAsksToLogInFirst() throws Exception {
        MainActivity main = launchMain();
        // Logged out, the help item starts nothing and asks for a login instead.
        assertNull(menu(main, R.id.main_drawer_help));
        assertTrue(Server.shows(main, "请登录"));

        AppHost.signIn("13800000001");
        // The member signs in while main stays open; the next tap sees the login as it is at tap
        // time.
        Intent chat = menu(main, R.id.main_drawer_help);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("YOUR_CUSTOMER_SERVICE_ID", chat.getData().getQueryParameter("targetId"));
        assertEquals("换乐街客服", chat.getData().getQueryParameter("title"));
        // The chat intent is a VIEW on a URI with targetId and title queries rather than an
        // explicit class, and the package manager resolves it to ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(chat, 0).activityInfo.name);
    }
}
