/*
 * Drives the app's invite tab through the UI and checks both the screen and the shared
 * StandInServer's user records after each step. Each test opens Home's invite tab with inviteTab,
 * as a guest or as a stored user, and then reads or taps views through v, text, tap and type.
 * Tasks are found with row and done, which match a task row by its title and read its reward
 * colour. Tests set server fields such as guestEarnings or prenticeCredit directly, then refresh
 * or act so the app fetches them again. The same StandInServer instance serves every test in the
 * class.
 */
package com.meltezo.videoearn;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInServer;
import backend.StandInServer.User;

import com.android.base.config.DeviceInfo;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The invite tab, apprentices, the bind-phone task and the invite-code task; red bag WARN/EXCEED. */
@RunWith(AppRunner.class)
public class InviteTest {

    /**
     * The server is shared, so users added here stay in it across tests; each test makes its own
     * users and phone numbers so that lookups do not collide.
     */
    private final StandInServer server = StandInServer.shared();
    private MainActivity main;

    private View v(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * The short Screen.run after the click gives the click's queued work a chance to run before
     * the caller's next check.
     */
    private void tap(int id) {
        v(id).performClick();
        Screen.run(50);
    }

    private void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    /** Home's invite tab, as a guest or as the stored user u. */
    private void inviteTab(User u) {
        ShadowChoreographer.setPaused(true);
        // Writing u's id, ticket and mobile into the owner info before Screen.start makes the app
        // start logged in as u; with null the app starts as a guest.
        if (u != null) App.ownerInfo().update(u.id, u.ticket, u.mobile, true);
        main = Screen.start();
        Screen.until(App::online);
        Screen.run(2100);
        Screen.click("邀请赚钱");
        // The tab counts as loaded once the invite-code task row is on screen, so callers can use
        // row right away.
        Screen.until(() -> Screen.shows("填写邀请码"));
    }

    private View row(String title) {
        ViewGroup tasks = (ViewGroup) v(R.id.home_invite_tasks);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            // The first text of a row starts with its title followed by a line break, so adding
            // "\n" stops one title from matching a longer title that starts with it.
            if (Screen.texts(tasks.getChildAt(i)).get(0).startsWith(title + "\n")) return tasks.getChildAt(i);
        }
        // A missing row fails the test with the title as the message rather than returning null.
        throw new AssertionError(title);
    }

    private boolean done(String title) {
        // A task counts as done when its reward text is drawn in grey #999999; any other colour
        // means still open.
        return ((TextView) row(title).findViewById(R.id.home_invite_task_reward)).getCurrentTextColor() == Color.parseColor("#999999");
    }

    @Test
    public void inviteTabShowsTasksAndOpensTheRedBag() throws Exception {
        inviteTab(null);
        User me = server.user(App.userId());
        // A new guest starts with exactly one red bag and no apprentices.
        assertEquals("1", text(R.id.home_invite_redbag_count));
        assertEquals("0", text(R.id.home_invite_prentice_count));
        assertTrue(Screen.shows("收徒累积收益(元)\n0.00"));
        assertFalse(done("绑定手机"));
        tap(R.id.home_invite_wallet);
        Screen.until(() -> Screen.shows("恭喜发财，大吉大利"));
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("100\n金币"));
        assertTrue(Screen.shows("恭喜!\n新人红包"));
        assertEquals(100, me.gold);
        // Opening the bag both credits 100 gold and removes the bag from the server's list.
        assertTrue(me.redBags.isEmpty());
        Screen.run(3100);
        assertFalse(Screen.shows("恭喜!"));
        // After the 3.1 s wait the reward dialog has closed, and with no bags left the wallet
        // entry is hidden.
        assertEquals(View.GONE, v(R.id.home_invite_wallet_container).getVisibility());
        me.prenticeCredit = 250;
        Screen.pull(v(R.id.home_invite_refresh));
        // prenticeCredit is in cents: 250 is shown after a pull-to-refresh as 2.50 yuan.
        Screen.until(() -> Screen.shows("收徒累积收益(元)\n2.50"));
    }

    @Test
    public void exceededBagStaysAndWarnedBagAsksToLogIn() {
        inviteTab(null);
        User me = server.user(App.userId());
        // With guestEarnings at the limit, opening the bag is refused: the cap message shows and
        // the bag stays, both on the server and in the count.
        me.guestEarnings = server.guestLimit;
        tap(R.id.home_invite_wallet);
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("您的收入已达到上限，无法继续\n累计，请登录"));
        assertEquals(1, me.redBags.size());
        assertEquals("1", text(R.id.home_invite_redbag_count));
        // One below guestWarnAt, the bag pays out; the login warning is not shown with the reward
        // but only after the 3.1 s wait.
        me.guestEarnings = server.guestWarnAt - 1;
        tap(R.id.home_invite_wallet);
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("100\n金币"));
        assertFalse(Screen.shows("请尽快登录"));
        Screen.run(3100);
        assertTrue(Screen.shows("请尽快登录，否则您的收入达到\n上限后将无法累计"));
        assertTrue(me.redBags.isEmpty());
    }

    @Test
    public void apprenticesPageLoadsMoreAndRefreshes() throws Exception {
        User me = server.addUser("13977140000", "secret1");
        for (int i = 0; i < 21; i++) {
            // The format gives 13977140100 to 13977140120; the first apprentice's number is masked
            // on screen as 139****0100.
            User apprentice = server.addUser(String.format("139771401%02d", i), "secret1");
            apprentice.devoteGold = 7;
            me.apprentices.add(apprentice.id);
        }
        inviteTab(me);
        assertEquals("21", text(R.id.home_invite_prentice_count));
        Screen.click("我的徒弟");
        Screen.until(() -> Screen.shows("淘视频号：" + me.apprentices.get(0) + "\n手机号 139****0100"));
        assertTrue(Screen.shows("7金币"));
        android.support.v7.widget.RecyclerView list = Screen.find(Screen.top().getView(), android.support.v7.widget.RecyclerView.class);
        // Of the 21 apprentices only 20 are loaded at first; scrolling to the end loads the 21st,
        // and a pull reloads the first page of 20.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        Screen.until(() -> list.getAdapter().getItemCount() == 21);
        Screen.pull(Screen.top().getView());
        Screen.until(() -> list.getAdapter().getItemCount() == 20);
        DeviceInfo.offline = true;
        try {
            Screen.pull(Screen.top().getView());
            Screen.run(100);
        } finally {
            DeviceInfo.offline = false;
        }
        // An offline pull must still end the refresh spinner; the finally block turns the network
        // back on even if the pull throws.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void bindPhoneTaskLogsTheGuestInAndShowsItDone() {
        inviteTab(null);
        String id = App.userId(), phone = "13977160001";
        row("填写邀请码").performClick();
        Screen.run(100);
        // As a guest, the invite-code task only shows a prompt to log in instead of opening its
        // form.
        assertTrue(Screen.shows("请登录后完成任务可获得\n0.5元红包"));
        row("绑定手机").performClick();
        Screen.until(() -> Screen.shows("获取验证码"));
        type(R.id.bind_phone_phone, phone);
        tap(R.id.bind_phone_send_sms);
        Screen.until(() -> "验证码已发送，请注意查收".equals(Screen.toast()));
        type(R.id.bind_password, "secret1");
        type(R.id.bind_sms_code, server.lastSmsCode(phone));
        tap(R.id.bind);
        Screen.until(() -> "任务完成".equals(Screen.toast()) && Screen.top() instanceof com.meltezo.videoearn.controller.Home);
        // Binding keeps the guest's id: the server's user for the new phone has the id the guest
        // had before.
        assertEquals(id, server.userByMobile(phone).id);
        assertTrue(App.isLogin());
        Screen.until(() -> done("绑定手机"));
        row("填写邀请码").performClick();
        Screen.until(() -> Screen.shows("提交领取"));
    }

    @Test
    public void bindPhoneRejectsBadInputAndATakenNumber() {
        inviteTab(null);
        server.addUser("13977160002", "secret1");
        row("绑定手机").performClick();
        Screen.until(() -> Screen.shows("获取验证码"));
        // Each case holds phone, password, SMS code and the expected toast, in the order the
        // checks reject them; the password " " counts as empty.
        String[][] cases = {{"", "", "", "请输入手机号"}, {"1397716", "", "", "手机号码格式不正确"},
                {"13977160002", " ", "", "密码不能为空"}, {"13977160002", "12345", "", "请输入6-22位数字或字母密码"},
                {"13977160002", "secret1", "123", "验证码错误"}};
        for (String[] c : cases) {
            type(R.id.bind_phone_phone, c[0]);
            type(R.id.bind_password, c[1]);
            type(R.id.bind_sms_code, c[2]);
            tap(R.id.bind);
            assertEquals(c[3], Screen.toast());
        }
        DeviceInfo.offline = true;
        try {
            tap(R.id.bind_phone_send_sms);
        } finally {
            DeviceInfo.offline = false;
        }
        // An SMS request made offline leaves the send button enabled, so no countdown has started.
        assertTrue(v(R.id.bind_phone_send_sms).isEnabled());
        type(R.id.bind_sms_code, "1234");
        tap(R.id.bind);
        // With the code "1234" the local checks pass, so the toast here is the server's answer for
        // a number that is already registered.
        Screen.until(() -> "该手机号已注册，请直接登录".equals(Screen.toast()));
        assertFalse(App.isLogin());
    }

    @Test
    public void inviteCodeLinksTheUserToItsInviter() {
        User inviter = server.addUser("13977170001", "secret1"), me = server.addUser("13977170002", "secret1");
        // Emptying the bags first means the bag opened at the end is the one earned by the invite
        // code.
        me.redBags.clear();
        inviteTab(me);
        row("填写邀请码").performClick();
        Screen.until(() -> Screen.shows("提交领取"));
        tap(R.id.invite_code_submit);
        assertEquals("请输入邀请码", Screen.toast());
        for (String code : new String[]{"x1", me.id}) {
            // Resetting the toasts keeps until from matching the toast left by the previous code;
            // both "x1" and the user's own id must be refused.
            ShadowToast.reset();
            type(R.id.invite_code_edit, code);
            tap(R.id.invite_code_submit);
            Screen.until(() -> "邀请码填写错误".equals(Screen.toast()));
        }
        type(R.id.invite_code_edit, inviter.id);
        tap(R.id.invite_code_submit);
        Screen.until(() -> "任务完成".equals(Screen.toast()) && Screen.top() instanceof com.meltezo.videoearn.controller.Home);
        assertEquals(inviter.id, me.inviterId);
        // The link goes both ways: the user records its inviter and the inviter lists the user as
        // its first apprentice.
        assertEquals(me.id, inviter.apprentices.get(0));
        Screen.until(() -> done("填写邀请码"));
        tap(R.id.home_invite_wallet);
        tap(R.id.redbag_open);
        Screen.until(() -> Screen.shows("0.50元"));
        assertTrue(Screen.shows("恭喜!\n填写邀请码红包"));
        // The 0.50 yuan bag is stored as 50 in credit, which counts cents.
        assertEquals(50, me.credit);
    }
}
