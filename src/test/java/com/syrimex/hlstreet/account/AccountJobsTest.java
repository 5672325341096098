/*
 * Drives each account flow end to end through real activities against the replacement server
 * started in setUp. Each test launches a screen with AppHost, taps and types through the Screens
 * helpers, and moves between screens with follow or awaitNext. Results are checked three ways: on
 * screen, in the greendao online user, and by posting to the server directly. Server calls finish
 * later than the taps that start them, so assertions that depend on them go through AppHost.until
 * or awaitSnack. The static pick and needsGrid helpers operate InfomationActivity's picker popup
 * and needs dialog, and AccountRulesTest uses them too.
 */
package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.view.View;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.activity.ConversationActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.SetupActivity;
import com.syrimex.hlstreet.activity.WebActivity;
import com.syrimex.hlstreet_library.pickview.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.InfomationActivity;
import com.syrimex.hlstreet.activity.LoginActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.RegisterActivity;
import com.syrimex.hlstreet.activity.ResetPasswordActivity;
import com.syrimex.hlstreet.activity.ResetPhoneActivity;
import com.syrimex.hlstreet.activity.ValidationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import greendao.User;
import greendao.UserDaoHelper;
import io.rong.imlib.RongIMClient;

import static com.syrimex.hlstreet.AppHost.text;
import static com.syrimex.hlstreet.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each run as a user runs it, through the app's screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh host per test, closed in tearDown so no screen outlives its test.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // Started before the host is built, so the app's first requests already have a server.
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Phone and code in the validation step, then password and name; back at login with the phone. */
    @Test
    public void register() throws Exception {
        // When no intent is passed, the activity is launched from its class alone.
        Activity login = host.launch(LoginActivity.class);
        tap(login, R.id.login_register);
        Activity va = host.follow();
        assertTrue(va instanceof ValidationActivity);
        // The protocol row shows on the registration path; forgotPassword checks that it is hidden
        // when the same screen opens from the forgot link.
        assertEquals(View.VISIBLE, va.findViewById(R.id.validation_protocol_ll).getVisibility());

        type(va, R.id.validation_phone, "13900000009");
        tap(va, R.id.validation_getcode);
        awaitSnack(va, "发送成功");
        // Straight after a successful send, the code button shows its countdown text and stays
        // disabled.
        assertEquals("60秒后重发", text(va, R.id.validation_getcode));
        assertFalse(va.findViewById(R.id.validation_getcode).isEnabled());
        // The test reads the code the server recorded for this number, as a user would read the
        // SMS.
        type(va, R.id.validation_code, server.Main.lastSmsCode("13900000009"));
        tap(va, R.id.validation_next);
        awaitSnack(va, "验证成功");

        // The register screen opens only after the server verifies the code, so this waits for the
        // next screen rather than expecting it at once.
        Activity reg = host.awaitNext();
        assertTrue(reg instanceof RegisterActivity);
        assertEquals("13900000009", text(reg, R.id.register_phone));
        type(reg, R.id.register_password1, "abc123");
        type(reg, R.id.register_password2, "abc123");
        type(reg, R.id.register_name, "新会员");
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "注册成功，获得10积分");

        Activity back = host.awaitNext();
        assertTrue(back instanceof LoginActivity);
        assertEquals("13900000009", text(back, R.id.login_phone));
        // Registration finishes its own screen and returns the phone to the login screen that is
        // now on top.
        assertTrue(reg.isFinishing());
        // Posting the new credentials straight to the server proves the account exists: code 0
        // means accepted, and the rules tests expect 1 for a refusal.
        assertEquals(0, AppHost.post("login/login", "mobile", "13900000009", "password", "abc123").getInt("code"));
    }

    /** From the drawer's avatar: the member is the one online user, chat connects, drawer and badge follow. */
    @Test
    public void logIn() throws Exception {
        Activity main = host.launch(MainActivity.class);
        // The news button stays hidden while nobody is logged in.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_main_iv_news_btn).getVisibility());
        tap(main, R.id.main_drawer_iv);
        Activity login = host.follow();
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "123456");
        tap(login, R.id.login_ok);
        // Login stores the user in greendao asynchronously, so the test waits for an online user
        // before reading it.
        AppHost.until(() -> UserDaoHelper.getInstance().getOnlineUser() != null);
        User user = UserDaoHelper.getInstance().getOnlineUser();
        assertEquals(1, user.getUser_id().intValue());
        assertEquals("123456", user.getPassword());
        // Only one stored user, so logging in adds a user rather than keeping a copy beside an old
        // one.
        assertEquals(1, UserDaoHelper.getInstance().getUsers().size());

        // Login finishes and the same MainActivity instance comes back on top, not a new one.
        assertSame(main, host.follow());
        assertTrue(login.isFinishing());
        // The chat client connects under the member's id, here "1", some time after the login
        // succeeds.
        AppHost.until(() -> "1".equals(RongIMClient.getInstance().getCurrentUserId()));
        AppHost.until(() -> main.findViewById(R.id.toolbar_main_iv_news_btn).getVisibility() == View.VISIBLE);
        assertEquals("张小明", text(main, R.id.main_drawer_tv_username));
        assertEquals("张小明", text(main, R.id.toolbar_main_tv_name));
        // The points figure arrives after the name, so it is awaited rather than asserted.
        AppHost.until(() -> "120积分".equals(text(main, R.id.main_drawer_tv_integral)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawer_tv_cancel).getVisibility());
    }

    /** vaType 1: code for a registered number, a new password, back at login where it works. */
    @Test
    public void forgotPassword() throws Exception {
        Activity login = host.launch(LoginActivity.class);
        tap(login, R.id.login_forget);
        Activity va = host.follow();
        // The protocol row is hidden on this path, unlike the registration path.
        assertEquals(View.GONE, va.findViewById(R.id.validation_protocol_ll).getVisibility());
        type(va, R.id.validation_phone, "13800000002");
        tap(va, R.id.validation_getcode);
        awaitSnack(va, "发送成功");
        type(va, R.id.validation_code, server.Main.lastSmsCode("13800000002"));
        tap(va, R.id.validation_next);

        Activity reset = host.awaitNext();
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.reset_password, "654321");
        type(reset, R.id.reset_password2, "654321");
        tap(reset, R.id.reset_password_commit);
        awaitSnack(reset, "重置密码成功");

        Activity back = host.awaitNext();
        assertTrue(back instanceof LoginActivity);
        assertEquals("13800000002", text(back, R.id.login_phone));
        type(back, R.id.login_password, "654321");
        tap(back, R.id.login_ok);
        AppHost.until(() -> UserDaoHelper.getInstance().getOnlineUser() != null);
        // The second seeded number maps to user id 2, which shows the reset password was saved for
        // that account.
        assertEquals(2, UserDaoHelper.getInstance().getOnlineUser().getUser_id().intValue());
    }

    /** From the profile editor's phone row: verify the new number, confirm the password, saved on the server. */
    @Test
    public void changePhone() throws Exception {
        // The member is signed in before any screen launches, so the screens start logged in.
        AppHost.signIn("13800000001");
        // The editor shows the region only once privanceList is filled, so that list is awaited
        // first.
        AppHost.until(() -> !BaseApplication.privanceList.isEmpty());
        Activity info = host.launch(InfomationActivity.class);
        // The profile loads asynchronously; the phone text shows it has arrived.
        AppHost.until(() -> "13800000001".equals(text(info, R.id.infomation_phone)));
        tap(info, R.id.infomation_phone_parent);
        Activity va = host.follow();
        assertTrue(va instanceof ValidationActivity);
        type(va, R.id.validation_phone, "13900000010");
        tap(va, R.id.validation_getcode);
        awaitSnack(va, "发送成功");
        type(va, R.id.validation_code, server.Main.lastSmsCode("13900000010"));
        tap(va, R.id.validation_next);

        Activity phone = host.awaitNext();
        assertTrue(phone instanceof ResetPhoneActivity);
        assertEquals("13900000010", text(phone, R.id.reset_phone_phone));
        type(phone, R.id.reset_phone_password, "123456");
        tap(phone, R.id.reset_phone_commit);
        awaitSnack(phone, "修改成功");
        // After the change the editor that started the flow is back on top.
        assertSame(info, host.awaitNext());
        // The new number now logs in with code 0 while the old one is refused with 1, so the
        // number was changed and not copied.
        assertEquals(0, AppHost.post("login/login", "mobile", "13900000010", "password", "123456").getInt("code"));
        assertEquals(1, AppHost.post("login/login", "mobile", "13800000001", "password", "123456").getInt("code"));
    }

    /** One's own profile from the drawer (goods and threads tabs); another member's with chat, add friend, report. */
    @Test
    public void profile() throws Exception {
        AppHost.signIn("13800000001");
        Activity main = host.launch(MainActivity.class);
        tap(main, R.id.main_drawer_iv);
        Activity me = host.follow();
        assertTrue(me instanceof PersonalInformationActivity);
        AppHost.until(() -> "张小明".equals(text(me, R.id.toolbar_personinfo_name)));
        // shows waits until every listed text is visible at once, covering both tab titles and the
        // items in them.
        AppHost.until(() -> AppHost.shows(me, "我的宝贝", "我的帖子", "iPhone 6 16G 金色", "佳能 EOS 600D 单反", "分享一下我的换物经历"));
        assertEquals("手机、数码产品", text(me, R.id.personal_infomation_needs));
        // An own profile has no add-friend menu item; another member's profile, below, has one.
        assertNull(((android.support.v7.widget.Toolbar) me.findViewById(R.id.personal_infomation_toolbar)).getMenu().findItem(R.id.action_add));

        // member_id and isMe false open another member's profile, here member 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class)
                .putExtra("member_id", "4").putExtra("isMe", false);
        Activity other = host.launch(PersonalInformationActivity.class, intent);
        AppHost.until(() -> "陈小雨".equals(text(other, R.id.toolbar_personinfo_name)));
        AppHost.until(() -> AppHost.shows(other, "TA的宝贝", "TA的帖子", "《三体》全集", "萌宠、母婴"));
        assertEquals(View.GONE, other.findViewById(R.id.personal_infomation_goto).getVisibility());
        assertNotNull(((android.support.v7.widget.Toolbar) other.findViewById(R.id.personal_infomation_toolbar)).getMenu().findItem(R.id.action_add));

        shadowOf(other).clickMenuItem(R.id.action_add);
        // The add-friend action opens a MaterialDialog with an input field, and Robolectric
        // exposes it as the latest dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("你好，加个好友");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitSnack(other, "好友申请发送成功");

        shadowOf(other).clickMenuItem(R.id.action_report);
        awaitSnack(other, "举报成功");

        shadowOf(other).clickMenuItem(R.id.action_comment);
        Activity chat = host.follow();
        assertTrue(chat instanceof ConversationActivity);
        // The chat screen is opened with a URI whose targetId query names the member being viewed.
        assertEquals("4", chat.getIntent().getData().getQueryParameter("targetId"));
    }

    /** From one's profile to the editor: sex, region and needs, each saved; the profile follows the needs. */
    @Test
    public void editProfile() throws Exception {
        AppHost.signIn("13800000001");
        AppHost.until(() -> !BaseApplication.privanceList.isEmpty());
        Activity main = host.launch(MainActivity.class);
        tap(main, R.id.main_drawer_iv);
        Activity me = host.follow();
        AppHost.until(() -> "手机、数码产品".equals(text(me, R.id.personal_infomation_needs)));
        tap(me, R.id.personal_infomation_goto);
        Activity info = host.follow();
        assertTrue(info instanceof InfomationActivity);
        // Both conditions are needed: the sex row gets its click listener only once the data has
        // loaded, and a tap before that does nothing.
        AppHost.until(() -> "杭州市 西湖区".equals(text(info, R.id.infomation_address))
                && info.findViewById(R.id.infomation_sex_parent).hasOnClickListeners());
        assertEquals("男", text(info, R.id.infomation_sex));

        tap(info, R.id.infomation_sex_parent);
        // Wheel indices 1, 0, 0 on the sex picker give the second option, which the next line
        // expects to be "女".
        pick(info, "sexOptions", 1, 0, 0);
        AppHost.until(() -> "女".equals(text(info, R.id.infomation_sex)));
        // The change reaches greendao as well as the screen; getIsMan is false after picking the
        // second option.
        assertFalse(UserDaoHelper.getInstance().getOnlineUser().getIsMan());

        tap(info, R.id.infomation_address_parent);
        // Wheel indices 0, 1, 2 on the address picker give the city and district the next line
        // expects.
        pick(info, "addressOptions", 0, 1, 2);
        AppHost.until(() -> "宁波市 鄞州区".equals(text(info, R.id.infomation_address)));
        assertEquals("宁波市", UserDaoHelper.getInstance().getOnlineUser().getCity());

        tap(info, R.id.infomation_needs_parent);
        RecyclerView grid = needsGrid(info);
        // The icon's drawable resource tells a selected item from an unselected one; position 2
        // starts unselected.
        ImageView icon = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fragment_needs_item_iv);
        assertEquals(R.mipmap.need_unselected_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Gives the click handler and the rebinding time to run before the view holder is looked
        // up again.
        AppHost.runFor(40);
        icon = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fragment_needs_item_iv);
        assertEquals(R.mipmap.need_selected_3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ((View) grid.getParent()).findViewById(R.id.fragment_needs_ok).performClick();
        // The member already has needs 1 and 2, shown as the first text; picking position 2 adds
        // titles[2] at the end.
        String three = "手机、数码产品、" + BaseApplication.titles[2];
        AppHost.until(() -> three.equals(text(info, R.id.infomation_needs)));
        // Grid position p stores need p+1, so the existing "1|2" plus position 2 gives "1|2|3".
        assertEquals("1|2|3", UserDaoHelper.getInstance().getOnlineUser().getNeeds());
        AppHost.until(() -> three.equals(text(me, R.id.personal_infomation_needs)));

        // The server's own record, fetched with the member's token: sex 2 matches the "女" pick,
        // and like_gc holds the needs string.
        org.json.JSONObject saved = AppHost.post("member_edit/getMemberInfo", "token", UserDaoHelper.getInstance().getOnlineUser().getToken()).getJSONObject("info");
        assertEquals(2, saved.getInt("sex"));
        assertEquals("鄞州区", saved.getString("area"));
        assertEquals("1|2|3", saved.getString("like_gc"));
    }

    /** Settings: cache shown and cleared, feedback sent, the four information pages, the update check. */
    @Test
    public void settings() throws Exception {
        AppHost.signIn("13800000001");
        // A 3 KiB file in the app cache gives the settings screen a known size to show.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.bin");
        cache.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(cache)) {
            os.write(new byte[3 * 1024]);
        }
        Activity setup = host.launch(SetupActivity.class);
        // 3 * 1024 bytes are shown as "3.00KB"; once cleared, the empty cache shows "0K" instead.
        assertEquals("3.00KB", text(setup, R.id.setup_cache));
        tap(setup, R.id.setup_tv1);
        awaitSnack(setup, "清除完毕");
        assertEquals("0K", text(setup, R.id.setup_cache));
        assertFalse(cache.exists());

        tap(setup, R.id.setup_tv2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("希望增加夜间模式");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitSnack(setup, "发送成功!我们会尽快处理~");

        // Rows and expected titles are paired by index; each row opens a WebActivity with that
        // title.
        int[] rows = {R.id.setup_tv3, R.id.setup_tv4, R.id.setup_tv5, R.id.setup_tv6};
        String[] titles = {"版权信息", "软件介绍", "帮助中心", "软件许可协议"};
        for (int i = 0; i < rows.length; i++) {
            tap(setup, rows[i]);
            Activity web = host.follow();
            assertTrue(web instanceof WebActivity);
            assertEquals(titles[i], ((WebActivity) web).getSupportActionBar().getTitle());
            // Each web screen is finished, so the next tap starts from the settings screen again.
            web.finish();
        }

        tap(setup, R.id.setup_tv7);
        awaitSnack(setup, "已经是最新版本");
    }

    /** Turns the wheels of the editor's picker (a field of the screen) and confirms. */
    static void pick(Activity info, String field, int o1, int o2, int o3) throws Exception {
        // The name must match a declared field of InfomationActivity; a wrong name throws
        // NoSuchFieldException, which fails the test.
        java.lang.reflect.Field f = InfomationActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(info);
        // The popup must be open, so the row tap has to come before this call.
        assertTrue(popup.isShowing());
        View root = popup.getContentView();
        ((WheelView) root.findViewById(R.id.pickerview_options1)).setCurrentItem(o1);
        ((WheelView) root.findViewById(R.id.pickerview_options2)).setCurrentItem(o2);
        ((WheelView) root.findViewById(R.id.pickerview_options3)).setCurrentItem(o3);
        // The submit button applies the three wheel positions, and the short run lets the
        // resulting update happen.
        root.findViewById(R.id.pickerview_submit).performClick();
        AppHost.runFor(40);
    }

    /** The grid of the needs dialog that the editor shows. */
    static RecyclerView needsGrid(Activity info) {
        // Waits for three things: the dialog fragment tagged "fragment_need" exists, it has a
        // view, and position 15 has a bound view holder, so at least sixteen items are laid out
        // and callers can click any of them.
        AppHost.until(() -> {
            DialogFragment f = (DialogFragment) ((InfomationActivity) info).getSupportFragmentManager().findFragmentByTag("fragment_need");
            return f != null && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.fragment_needs_rcv)).findViewHolderForAdapterPosition(15) != null;
        });
        // Looked up again after the wait because the lambda's result is only a boolean.
        DialogFragment f = (DialogFragment) ((InfomationActivity) info).getSupportFragmentManager().findFragmentByTag("fragment_need");
        return f.getView().findViewById(R.id.fragment_needs_rcv);
    }
}
