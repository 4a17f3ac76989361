/*
 * Drives the account screens end to end in Robolectric against the server returned by
 * StandInServer.shared(), which the app's HTTP requests also reach. Each test starts MainActivity
 * through Screen, types into fields by view id and taps buttons. It then checks the toast text,
 * the page on top, App's login state and the user records the server holds. startLoggedOut and
 * loginAs build the two usual starting points, and each test uses its own phone number. Server
 * limits and the DeviceInfo.offline flag are changed only inside try/finally, so a failed wait
 * cannot leave them changed for the tests that follow.
 */
package com.meltezo.videoearn;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import backend.StandInServer;

import com.android.base.config.DeviceInfo;
import com.android.base.helper.Pref;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Home;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.Register;
import com.meltezo.videoearn.controller.RegisterLogin;
import com.meltezo.videoearn.controller.ResetPassword;
import com.meltezo.videoearn.controller.TaskInviteCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, login, reset password, logout (and 2006) and the LoginPrompts rule. */
@RunWith(AppRunner.class)
public class AccountTest {

    /**
     * The same instance the app talks to, so a test can read sent SMS codes and user records and
     * can change limits while the app runs.
     */
    private final StandInServer server = StandInServer.shared();
    /**
     * PW has seven characters, inside the 6-22 range whose breach gives the password-rule toast
     * further down.
     */
    private static final String SENT = "验证码已发送，请注意查收", PW = "secret9";

    private static void expect(String toast) {
        // Waits until the latest toast's text equals the expected one.
        Screen.until(() -> toast.equals(Screen.toast()));
        // Clearing the recorded toasts means the next expect cannot pass on an older toast that
        // has the same text.
        ShadowToast.reset();
    }

    private static MainActivity startLoggedOut() {
        // Setting clickedLogout before the activity starts makes the app open on the login page
        // instead of going online as a guest; every caller then uses the login or register
        // controls and expects App.online() to stay false.
        Pref.edit().putBoolean("clickedLogout", true).apply();
        MainActivity activity = Screen.start();
        // The guest and login-prompt tests run the same 2100 after start before they touch the
        // screen.
        Screen.run(2100);
        return activity;
    }

    private String wrongCode(String phone) {
        // Returns a four-digit code that always differs from the last one sent: if the server sent
        // "0000" the result is "1111", otherwise it is "0000".
        return "0000".equals(server.lastSmsCode(phone)) ? "1111" : "0000";
    }

    /**
     * Returns the activity only once Home is on top, so callers can inspect its fragmentController
     * after the login has finished.
     */
    private MainActivity loginAs(String phone) {
        server.addUser(phone, PW);
        MainActivity activity = startLoggedOut();
        Screen.type(R.id.login_phone, phone);
        Screen.type(R.id.login_password, PW);
        Screen.tap(R.id.login);
        Screen.until(() -> Screen.top() instanceof Home);
        return activity;
    }

    @Test
    public void guestRegistersFromMeTabByBindingItsIdAndReturns() {
        // Without the logout preference the app goes online as a guest, and that guest's id is the
        // one the registration below must keep.
        Screen.start();
        Screen.until(App::online);
        String guest = App.userId();
        Screen.run(2100);
        Screen.click("我的");
        Screen.click("登录");
        Screen.type(R.id.register_phone, "13710090001");
        Screen.tap(R.id.register);
        assertTrue(Screen.top() instanceof Register);
        expect(SENT);
        TextView send = (TextView) Screen.view(R.id.register_send_sms);
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        // Idling the main looper for 60 seconds ends the resend countdown, so the send button
        // becomes enabled again and its text changes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("重新获取验证码", send.getText().toString());
        Screen.type(R.id.register_password, PW);
        Screen.type(R.id.register_sms_code, server.lastSmsCode("13710090001"));
        Screen.tap(R.id.register_action);
        Screen.until(() -> Screen.top() instanceof Home);
        // Registering as a guest puts the phone number on the guest's existing server record; it
        // does not create a new user, so the app's id stays the same and the Me tab shows it as
        // the invite code.
        assertEquals("13710090001", server.user(guest).mobile);
        assertEquals(guest, App.userId());
        assertTrue(App.isLogin());
        assertTrue(Screen.shows("我的邀请码:" + guest));
    }

    @Test
    public void registerAfterLogoutCreatesTheAccountAndOpensHome() {
        startLoggedOut();
        Screen.tap(R.id.top_register);
        Screen.type(R.id.register_phone, "13710090002");
        Screen.tap(R.id.register);
        expect(SENT);
        // '&' and '+' have a meaning in form encoding. The server storing exactly this string
        // shows that the app escapes them in the request body.
        String password = "s&cret+9";
        Screen.type(R.id.register_password, password);
        Screen.type(R.id.register_sms_code, wrongCode("13710090002"));
        Screen.tap(R.id.register_action);
        // A wrong code keeps Register on top and leaves the app offline; only the correct code
        // creates the user and opens Home.
        expect("验证码错误");
        assertTrue(Screen.top() instanceof Register);
        assertFalse(App.online());
        Screen.type(R.id.register_sms_code, server.lastSmsCode("13710090002"));
        Screen.tap(R.id.register_action);
        expect("注册成功");
        Screen.until(() -> Screen.top() instanceof Home);
        StandInServer.User user = server.userByMobile("13710090002");
        assertEquals(user.id, App.userId());
        assertEquals(password, user.password);
        assertTrue(App.isLogin());
    }

    @Test
    public void registerBadInputSmsLimitAndTakenNumberGiveTheirMessages() {
        startLoggedOut();
        Screen.tap(R.id.top_register);
        Screen.tap(R.id.register);
        // The phone checks run in order: an empty field gets one toast, an eleven-digit number in
        // the wrong format gets another, and only then is the server asked.
        expect("请输入手机号");
        Screen.type(R.id.register_phone, "12345678901");
        Screen.tap(R.id.register);
        expect("手机号码格式不正确");
        server.addUser("13710090003", PW);
        Screen.type(R.id.register_phone, "13710090003");
        int limit = server.smsDailyLimit;
        // A daily limit of zero makes this send request fail with the limit dialog. The finally
        // block restores the limit even if the wait times out.
        server.smsDailyLimit = 0;
        try {
            Screen.tap(R.id.register);
            Screen.until(() -> Screen.shows("重复操作次数已达上限，请明日注册"));
        } finally {
            server.smsDailyLimit = limit;
        }
        Screen.click("确定");
        // The flow is on the Register page by now (see the check further down), and that page's
        // own send button still sends a code to the typed number.
        Screen.tap(R.id.register_send_sms);
        expect(SENT);
        Screen.type(R.id.register_password, "abc");
        Screen.tap(R.id.register_action);
        // "abc" is shorter than six characters, so the password rule is checked before the code.
        expect("请输入6-22位数字或字母密码");
        Screen.type(R.id.register_password, PW);
        Screen.type(R.id.register_sms_code, "12");
        Screen.tap(R.id.register_action);
        // A two-digit code gets the wrong-code toast; with a four-digit code the server answers
        // that the number is already registered.
        expect("验证码错误");
        Screen.type(R.id.register_sms_code, "1234");
        Screen.tap(R.id.register_action);
        expect("该手机号已注册，请直接登录");
        assertTrue(Screen.top() instanceof Register);
        assertFalse(App.online());
    }

    @Test
    public void loginWithPhoneAndPasswordOpensHome() {
        loginAs("13710090004");
        StandInServer.User user = server.userByMobile("13710090004");
        assertEquals(user.id, App.userId());
        // The ticket the server issued at login is the one App keeps in its owner info.
        assertEquals(user.ticket, App.ownerInfo().getTicket());
        assertTrue(App.isLogin());
    }

    @Test
    public void loginEyeTogglesAndBadInputOrWrongPasswordGiveTheirToasts() {
        server.addUser("13710090005", PW);
        startLoggedOut();
        EditText password = (EditText) Screen.view(R.id.login_password);
        // The password field starts with its text visible, and the first tap on the eye hides it.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Screen.tap(R.id.login_password_toggle);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        Screen.tap(R.id.login);
        expect("请输入手机号");
        Screen.type(R.id.login_phone, "1371009");
        Screen.tap(R.id.login);
        expect("手机号码格式不正确");
        Screen.type(R.id.login_phone, "13710090005");
        Screen.tap(R.id.login);
        // Validation order on login: empty phone, phone format, empty password, then the server's
        // wrong-credentials answer.
        expect("密码不能为空");
        Screen.type(R.id.login_password, "wrong99");
        Screen.tap(R.id.login);
        expect("您输入的用户名或密码不正确");
        assertTrue(Screen.top() instanceof RegisterLogin);
        assertFalse(App.online());
    }

    @Test
    public void resetPasswordSetsTheNewPasswordAndLogsIn() {
        server.addUser("13710090006", "oldpass1");
        startLoggedOut();
        // Reset sets the new password on the existing record and logs in as that user.
        Screen.click("忘记密码？");
        assertTrue(Screen.top() instanceof ResetPassword);
        Screen.type(R.id.reset_password_phone, "13710090006");
        Screen.tap(R.id.reset_send_sms);
        expect(SENT);
        Screen.type(R.id.reset_password_new, "newpass1");
        Screen.type(R.id.reset_sms_code, server.lastSmsCode("13710090006"));
        Screen.tap(R.id.reset);
        expect("密码重置成功");
        Screen.until(() -> Screen.top() instanceof Home);
        StandInServer.User user = server.userByMobile("13710090006");
        assertEquals("newpass1", user.password);
        assertEquals(user.id, App.userId());
        assertTrue(App.isLogin());
    }

    @Test
    public void resetPasswordBadInputGivesToastsAndANewNumberRegisters() {
        startLoggedOut();
        Screen.click("忘记密码？");
        Screen.tap(R.id.reset_send_sms);
        expect("请输入手机号");
        Screen.type(R.id.reset_password_phone, "1371009");
        Screen.tap(R.id.reset_send_sms);
        expect("手机号码格式不正确");
        Screen.type(R.id.reset_password_phone, "13710090007");
        // On reset the password rules are checked before the SMS code is asked for.
        Screen.tap(R.id.reset);
        expect("密码不能为空");
        Screen.type(R.id.reset_password_new, "abc");
        Screen.tap(R.id.reset);
        expect("请输入6-22位数字或字母密码");
        Screen.type(R.id.reset_password_new, PW);
        // DeviceInfo.offline is a static flag, so the finally block turns it off again for the
        // rest of the run.
        DeviceInfo.offline = true;
        try {
            Screen.tap(R.id.reset_send_sms);
        } finally {
            DeviceInfo.offline = false;
        }
        // A send that fails while offline must not start the countdown, or the retry on the next
        // line could not be tapped.
        assertTrue(Screen.view(R.id.reset_send_sms).isEnabled());
        Screen.tap(R.id.reset_send_sms);
        expect(SENT);
        Screen.type(R.id.reset_sms_code, wrongCode("13710090007"));
        Screen.tap(R.id.reset);
        expect("验证码错误");
        assertFalse(App.online());
        Screen.type(R.id.reset_sms_code, server.lastSmsCode("13710090007"));
        Screen.tap(R.id.reset);
        // Resetting with a number the server does not know registers it instead, hence the
        // register toast and a new user id.
        expect("注册成功");
        Screen.until(() -> Screen.top() instanceof Home);
        assertEquals(server.userByMobile("13710090007").id, App.userId());
    }

    @Test
    public void settingsLogoutLeavesRegisterLoginAsOnlyPageWithTheSavedPhone() {
        MainActivity activity = loginAs("13710090008");
        String id = App.userId();
        Screen.click("我的");
        Screen.click("设置");
        Screen.click("退出登录");
        // Logout has finished once the server has cleared the user's ticket. After that the back
        // stack is empty and the login form is filled in with the phone number that was used.
        Screen.until(() -> server.user(id).ticket == null);
        assertTrue(Screen.top() instanceof RegisterLogin);
        assertNull(activity.fragmentController.previous());
        assertFalse(App.online());
        assertEquals("13710090008", ((EditText) Screen.view(R.id.login_phone)).getText().toString());
    }

    @Test
    public void loginElsewhereShowsTheAlertThatLeadsToLogin() throws Exception {
        MainActivity activity = loginAs("13710090009");
        // AppRunner sets http.proxyHost to the local server, so this HttpURLConnection reaches the
        // server through the proxy rather than resolving the host.
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.videoearn.example/user/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // Another deviceId for the same account simulates a login on a second device. PW has
            // no characters that need form escaping.
            out.write(("mobile=13710090009&password=" + PW + "&deviceId=other&os=android").getBytes("UTF-8"));
        }
        assertEquals(200, http.getResponseCode());
        // Opening the Me tab is the step after which the app shows the other-device alert, and its
        // button leads to the login page with no page left behind it.
        Screen.click("我的");
        Screen.until(() -> Screen.shows("您的帐号已在其他设备登录!"));
        Screen.click("重新登录");
        assertTrue(Screen.top() instanceof RegisterLogin);
        assertNull(activity.fragmentController.previous());
        assertFalse(App.online());
    }

    @Test
    public void loginPromptOpensLoginAndRunsItsTaskOnlyAfterSuccess() {
        server.addUser("13710090010", PW);
        MainActivity activity = Screen.start();
        Screen.until(App::online);
        Screen.run(2100);
        Screen.click("邀请赚钱");
        Screen.until(() -> Screen.shows("+0.5元"));
        Screen.click("+0.5元");
        assertTrue(Screen.shows("请登录后完成任务可获得\n0.5元红包"));
        Screen.click("登录/注册");
        assertTrue(Screen.top() instanceof RegisterLogin);
        // Backing out of the login page returns to Home without opening the task page; only a
        // later successful login opens TaskInviteCode.
        activity.onBackPressed();
        Screen.run(100);
        assertTrue(Screen.top() instanceof Home);
        Screen.click("+0.5元");
        Screen.click("登录/注册");
        Screen.tap(R.id.top_login);
        Screen.type(R.id.login_phone, "13710090010");
        Screen.type(R.id.login_password, PW);
        Screen.tap(R.id.login);
        Screen.until(() -> Screen.top() instanceof TaskInviteCode);
        assertTrue(App.isLogin());
    }
}
