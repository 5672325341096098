/*
 * Checks the refusals the account screens make, in the order each screen tests its inputs. Each
 * test sets up the smallest state it needs: a direct launch with hand-built extras, or a signIn.
 * It then provokes each refusal in turn and waits for the snackbar text. Where a refusal could
 * still reach the server, the test posts to it afterwards to show nothing changed. It shares the
 * host setup and the Screens helpers with AccountJobsTest and borrows that test's needsGrid.
 */
package com.syrimex.hlstreet.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.BaseApplication;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.InfomationActivity;
import com.syrimex.hlstreet.activity.LoginActivity;
import com.syrimex.hlstreet.activity.RegisterActivity;
import com.syrimex.hlstreet.activity.ResetPhoneActivity;
import com.syrimex.hlstreet.activity.SetupActivity;
import com.syrimex.hlstreet.activity.ValidationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import greendao.UserDaoHelper;

import static com.syrimex.hlstreet.AppHost.text;
import static com.syrimex.hlstreet.account.Screens.*;
import static org.junit.Assert.*;

/** The rules the account jobs rest on: what each screen refuses, and why. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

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
     * Explicit intent against the test application; callers add the extras each screen reads.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** No code, no code sent, a registered number, a wrong code: the validation step goes no further. */
    @Test
    public void validationRefusesWithoutTheRightCode() {
        // Launched directly with vaType 0; the first two taps show the code is checked before the
        // phone.
        Activity va = host.launch(ValidationActivity.class, intent(ValidationActivity.class).putExtra("vaType", 0));
        tap(va, R.id.validation_next);
        awaitSnack(va, "请填写验证码");
        type(va, R.id.validation_code, "123456");
        tap(va, R.id.validation_next);
        awaitSnack(va, "请填写手机号码");

        type(va, R.id.validation_phone, "13800000003");
        tap(va, R.id.validation_getcode);
        awaitSnack(va, "该手机号已注册");
        // After the refusal the code button stays enabled and the server holds no code for the
        // number, so nothing was sent.
        assertTrue(va.findViewById(R.id.validation_getcode).isEnabled());
        assertNull(server.Main.lastSmsCode("13800000003"));

        type(va, R.id.validation_phone, "13900000011");
        tap(va, R.id.validation_getcode);
        awaitSnack(va, "发送成功");
        String code = server.Main.lastSmsCode("13900000011");
        // Types a code the server did not send: if the real one is "000000" it types "111111",
        // otherwise "000000".
        type(va, R.id.validation_code, code.equals("000000") ? "111111" : "000000");
        tap(va, R.id.validation_next);
        awaitSnack(va, "验证码错误");
        // Waits past the snackbar to show no next screen opens after a wrong code.
        AppHost.runFor(1600);
        assertNull(host.follow());
    }

    /** Register: empty and mismatched passwords, no name, and a code the server refuses. */
    @Test
    public void registerRefusals() {
        Activity reg = host.launch(RegisterActivity.class, intent(RegisterActivity.class)
                .putExtra("phone", "13900000012").putExtra("text_code", "999999"));
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "请输入新的密码");
        type(reg, R.id.register_password1, "abc123");
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "请再次输入新的密码");
        type(reg, R.id.register_password2, "abc124");
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "两次输入的密码不一致");
        // The padded value passes the match check and the flow moves on to the name, so
        // surrounding spaces do not count as a mismatch.
        type(reg, R.id.register_password2, " abc123 ");
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "请填写您的昵称");
        type(reg, R.id.register_name, "新会员");
        tap(reg, R.id.register_goto);
        awaitSnack(reg, "验证码错误");
        AppHost.runFor(1600);
        assertNull(host.follow());
        // Login for this number is refused with code 1, so no account was created.
        assertEquals(1, AppHost.post("login/login", "mobile", "13900000012", "password", "abc123").optInt("code"));

        // Without text_code the register screen finishes itself at once.
        Activity empty = host.launch(RegisterActivity.class, intent(RegisterActivity.class).putExtra("phone", "13900000012"));
        assertTrue(empty.isFinishing());
    }

    /** A wrong password: refused, and nobody is online. */
    @Test
    public void loginRefusesAWrongPassword() {
        Activity login = host.launch(LoginActivity.class);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "654321");
        tap(login, R.id.login_ok);
        awaitSnack(login, "手机号或密码错误");
        // The refusal leaves greendao with no online user, and the login screen stays open.
        assertNull(UserDaoHelper.getInstance().getOnlineUser());
        assertFalse(login.isFinishing());
    }

    /** Changing the phone needs the password the member logged in with. */
    @Test
    public void changePhoneNeedsThePassword() {
        AppHost.signIn("13800000001");
        Activity phone = host.launch(ResetPhoneActivity.class, intent(ResetPhoneActivity.class)
                .putExtra("phone", "13900000013").putExtra("text_code", "1"));
        type(phone, R.id.reset_phone_password, "12345");
        tap(phone, R.id.reset_phone_commit);
        awaitSnack(phone, "输入密码不正确");
        // The server still refuses the new number, so a wrong password changes nothing.
        assertEquals(1, AppHost.post("login/login", "mobile", "13900000013", "password", "123456").optInt("code"));
    }

    /** At most five needs: a sixth is refused until one is given up; the five are saved. */
    @Test
    public void fiveNeedsAtMost() throws Exception {
        AppHost.signIn("13800000001");
        AppHost.waitFor(() -> !BaseApplication.privanceList.isEmpty());
        Activity info = host.launch(InfomationActivity.class);
        AppHost.until(() -> "手机、数码产品".equals(text(info, R.id.infomation_needs)));
        tap(info, R.id.infomation_needs_parent);
        RecyclerView grid = AccountJobsTest.needsGrid(info);
        // The member starts with two needs; positions 2, 3 and 4 bring the count to five.
        for (int i : new int[]{2, 3, 4}) choose(grid, i);
        choose(grid, 5);
        // The snackbar shows on the dialog's window, so the dialog's decor view is passed to
        // awaitSnack instead of the activity.
        awaitSnack(((android.support.v4.app.DialogFragment) ((InfomationActivity) info).getSupportFragmentManager()
                .findFragmentByTag("fragment_need")).getDialog().getWindow().getDecorView(), "最多选5张");
        // Deselecting position 0 frees a slot, and position 5 is then accepted.
        choose(grid, 0);
        choose(grid, 5);
        grid.getRootView().findViewById(R.id.fragment_needs_ok).performClick();
        // Need ids are positions plus one, so 1, 2, 3, 4, 5 and 6 with 1 dropped gives
        // "2|3|4|5|6", both locally and on the server.
        AppHost.until(() -> "2|3|4|5|6".equals(UserDaoHelper.getInstance().getOnlineUser().getNeeds()));
        assertEquals("2|3|4|5|6", AppHost.post("member_edit/getMemberInfo", "token",
                UserDaoHelper.getInstance().getOnlineUser().getToken()).getJSONObject("info").getString("like_gc"));
    }

    /**
     * One tap on an item, then a short run so its selection state updates before the next tap.
     */
    private static void choose(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.runFor(40);
    }

    /** Feedback: refused while logged out, and refused when empty. */
    @Test
    public void feedbackNeedsLoginAndText() {
        // Logged out, the dialog accepts the text, but sending is refused.
        Activity setup = host.launch(SetupActivity.class);
        tap(setup, R.id.setup_tv2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("希望增加夜间模式");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        awaitSnack(setup, "请先登录");

        AppHost.signIn("13800000001");
        tap(setup, R.id.setup_tv2);
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Each tap on the row builds a new dialog.
        assertNotSame(dialog, second);
        second.getInputEditText().setText("");
        // The button stays enabled with empty text, so the refusal comes from the app's own check
        // after the click.
        assertTrue(second.getActionButton(DialogAction.POSITIVE).isEnabled());
        second.getActionButton(DialogAction.POSITIVE).performClick();
        awaitSnack(setup, "请输入内容");
    }
}
