package com.meltezo.videoearn;

import android.os.Build;

import backend.StandInServer;

import com.android.base.config.DeviceInfo;
import com.android.base.helper.Pref;
import com.android.base.remote.RequestBuilder;
import com.android.base.remote.Response;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.application.OwnerInfo;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.RegisterLogin;
import com.meltezo.videoearn.helper.ActivationUtil;
import com.meltezo.videoearn.helper.Keys;
import com.meltezo.videoearn.helper.UrlBuilder;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.api.VideoApi;
import com.meltezo.videoearn.remote.model.VmUser;
import com.meltezo.videoearn.remote.model.VmVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: requests and responses, the code table, and the helpers. */
@RunWith(AppRunner.class)
public class RulesTest {

    /**
     * The app and the test use the same server, so the test can inspect users the app created or
     * change them, as the ticket change below does.
     */
    private final StandInServer server = StandInServer.shared();

    /** The app's callback, recording the calls it gets in order. */
    static class Rec<T> extends ResponseCallback<T> {
        /**
         * Entries are "start", "end", "success" or "code N". Three entries therefore mean a
         * request has been started, ended and given a result.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set only in onSuccess, so it stays null when a failure code arrives, as the failed login
         * checks.
         */
        T data;

        Rec() {
            super(null);
        }

        @Override
        public void onRequestStart(int requestId) {
            calls.add("start");
        }

        @Override
        public void onRequestEnd(int requestId) {
            calls.add("end");
        }

        @Override
        public void onSuccess(T data) {
            // The base class's success handling runs before the call is recorded.
            super.onSuccess(data);
            this.data = data;
            calls.add("success");
        }

        @Override
        public void onResponse(Response<T> response) {
            // The code is recorded after the base class has handled the response, so any onSuccess
            // it triggers is listed before it.
            super.onResponse(response);
            calls.add("code " + response.getCode());
        }

        /**
         * Drives the looper until three entries exist and returns the list as it stands then;
         * entries added later are not waited for.
         */
        List<String> await() {
            Screen.until(() -> calls.size() > 2);
            return calls;
        }
    }

    /**
     * Runs a guest request with object data, a list request and a failed login through the full
     * flow, then checks URL building and which codes count as success.
     */
    @Test
    public void requestsCallStartThenEndThenTheResultWithObjectOrListData() {
        Rec<VmUser> guest = new Rec<>();
        UserApi.generateGuestUser(guest);
        // Only start is recorded before the call returns; end and the result come later, on looper
        // steps that await runs.
        assertEquals(asList("start"), guest.calls);
        assertEquals(asList("start", "end", "success"), guest.await());
        assertTrue(server.user(guest.data.userId).isGuest());
        Rec<VmVideos> videos = new Rec<>();
        VideoApi.fetchVideos("2", 0, 0, videos);
        assertEquals(asList("start", "end", "success"), videos.await());
        assertFalse(videos.data.result.isEmpty());
        Rec<VmUser> login = new Rec<>();
        UserApi.login("13900002301", "secret1", login);
        // Code 2004 gives no onSuccess, so data stays null while the base class raises the
        // credentials toast.
        assertEquals(asList("start", "end", "code 2004"), login.await());
        assertNull(login.data);
        assertEquals("您输入的用户名或密码不正确", Screen.toast());
        RequestBuilder<VmUser> query = new RequestBuilder<>("http://api.videoearn.example/x?os=android", VmUser.class, null).param("q", "a&b c");
        // The base URL already has a query, so the param is joined with &, and its value is
        // percent-encoded: & becomes %26 and the space becomes %20, not +.
        assertEquals("http://api.videoearn.example/x?os=android&q=a%26b%20c", query.buildUrl());
        // Building twice gives the same URL, so buildUrl does not append the params a second time.
        assertEquals(query.buildUrl(), query.buildUrl());
        // The codes 0, 60003 and 20018 all reach onSuccess, while 1 is reported as a failure code.
        for (int code : new int[]{0, 60003, 20018, 1}) {
            Rec<VmUser> rec = new Rec<>();
            new RequestBuilder<>("http://api.videoearn.example/x", VmUser.class, rec).onResponse(new Response<VmUser>().setCode(code));
            assertEquals(code == 1 ? "code 1" : "success", rec.calls.get(1));
        }
    }

    /**
     * Covers three local failures, each reported after end with a negative code: offline gives
     * -15, an HTML page read as a user gives -13, and a URL with no scheme gives -14.
     */
    @Test
    public void offlineUnparseableAndUnreachableGiveLocalErrorCodes() {
        Rec<Void> offline = new Rec<>();
        // The flag is reset in finally, so a failing call cannot leave later tests offline.
        DeviceInfo.offline = true;
        try {
            UserApi.sendSmsCode("13900002302", offline);
        } finally {
            DeviceInfo.offline = false;
        }
        // Read without await because the offline path completes all three callbacks before
        // sendSmsCode returns.
        assertEquals(asList("start", "end", "code -15"), offline.calls);
        assertEquals("网络异常，请检查网络", Screen.toast());
        Rec<VmUser> page = new Rec<>();
        new RequestBuilder<>("http://web.videoearn.example/video/reward_rule.html", VmUser.class, page).get();
        assertEquals(asList("start", "end", "code -13"), page.await());
        Rec<VmUser> unreachable = new Rec<>();
        new RequestBuilder<>("api.videoearn.example/user/login", VmUser.class, unreachable).post();
        assertEquals(asList("start", "end", "code -14"), unreachable.await());
        assertEquals("网络异常，请稍后再试", Screen.toast());
        // The server has no SMS code for this number, which shows the offline check stopped the
        // request before it was sent.
        assertNull(server.lastSmsCode("13900002302"));
    }

    @Test
    public void failureCodesShowTheirToastsAndTheCapAlert() {
        Screen.start();
        // Each row holds a code and the exact toast text it must produce. 9999 has no message, so
        // the latest toast is null after the reset.
        String[] table = {"2001 请求异常", "2002 请求异常", "2005 请求异常", "2004 您输入的用户名或密码不正确",
                "2007 您输入的用户名或密码不正确", "2003 密码格式不正确", "1001 号码不正确", "1005 该手机号已注册，请直接登录",
                "1003 验证码发送失败", "1002 验证码错误", "-15 网络异常，请检查网络", "-14 网络异常，请稍后再试",
                "420 请求参数不正确", "500 服务器忙，请稍后再试", "3000 您播放的视频已下架，请观看其他视频",
                "3001 您播放的视频已下架，请观看其他视频", "6001 邀请码填写错误", "6003 邀请码填写错误", "9999 null"};
        for (String row : table) {
            String code = row.split(" ")[0];
            // The reset makes each row read its own toast rather than the one left by the previous
            // row.
            ShadowToast.reset();
            new Rec<Void>().onResponse(new Response<Void>().setCode(Integer.parseInt(code)));
            assertEquals(row, code + " " + Screen.toast());
        }
        new Rec<Void>().onResponse(new Response<Void>().setCode(1004));
        // Code 1004 shows an alert instead of a toast, and it appears only after the looper runs.
        Screen.run(100);
        assertTrue(Screen.shows("重复操作次数已达上限，请明日注册"));
        Screen.click("确定");
        Screen.run(100);
        assertFalse(Screen.shows("重复操作次数已达上限，请明日注册"));
    }

    /**
     * Three requests refused with 2006 must show the logged-in-elsewhere dialog only once, store
     * the logout, and open RegisterLogin with no previous page.
     */
    @Test
    public void severalRefusedRequestsAskOnceToLogInAgain() {
        MainActivity activity = Screen.start();
        Screen.until(App::online);
        // While not logged in, the guest's id is also stored as the temporary uid.
        assertEquals(App.userId(), Pref.getString(Keys.TmpUid.tempUid));
        // Giving the user a different ticket on the server makes each later request from the app
        // come back as 2006.
        server.user(App.userId()).ticket = "elsewhere";
        List<Rec<Void>> recs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            recs.add(new Rec<>());
            UserApi.addRecommendCode("1", recs.get(i));
        }
        for (Rec<Void> rec : recs) {
            assertEquals("code 2006", rec.await().get(2));
        }
        Screen.run(200);
        // A count of 1 shows the three refusals did not stack three dialogs.
        assertEquals(1, Collections.frequency(Screen.texts(null), "您的帐号已在其他设备登录!"));
        // This stored flag is what makes the next start open RegisterLogin, as StartTest checks.
        assertTrue(Pref.getBoolean("clickedLogout"));
        Screen.click("重新登录");
        Screen.run(200);
        assertTrue(Screen.top() instanceof RegisterLogin);
        assertNull(activity.fragmentController.previous());
    }

    /**
     * Repeated name and value pairs are dropped, but the same name with a new value is kept. The
     * common params follow the pairs, and a URL that already has a query gets & instead of ?.
     */
    @Test
    public void urlBuilderAddsEachPairOnceThenTheCommonParams() {
        // Stores user id 5, which addCommonParams then writes as userId.
        App.ownerInfo().update("5", "t", "", false);
        assertEquals("http://web.videoearn.example/p.html?a=1&a=2&userId=5&device_id=" + DeviceInfo.deviceId + "&app_version="
                        + DeviceInfo.versionName + "&channel=" + DeviceInfo.channel + "&model=" + Build.MODEL + "&os=Android",
                UrlBuilder.from("http://web.videoearn.example/p.html").addParam("a", "1").addParam("a", "1").addParam("a", "2")
                        .addCommonParams().getUrl());
        assertEquals("http://x.example/q?b=1&c=3", UrlBuilder.from("http://x.example/q?b=1").addParam("c", "3").getUrl());
    }

    /**
     * Empty arguments keep the earlier values. The temporary uid written for a guest is removed
     * when the update marks a login.
     */
    @Test
    public void ownerInfoKeepsValuesForEmptyArgumentsAndTheGuestIdUntilLogin() {
        OwnerInfo owner = App.ownerInfo();
        owner.update("77", "t1", "", false);
        assertEquals("77", Pref.getString(Keys.TmpUid.tempUid));
        assertFalse(App.isLogin());
        owner.update("", "", "13900002306", true);
        // The live object and the one restored from Pref must both hold the merged values, which
        // shows that update also persists them.
        for (OwnerInfo info : new OwnerInfo[]{owner, Pref.restore(OwnerInfo.class)}) {
            assertEquals(asList("77", "t1", "13900002306", true), asList(info.getUserId(), info.getTicket(), info.getMobile(), info.isLoginStatus()));
        }
        assertNull(Pref.getString(Keys.TmpUid.tempUid));
    }

    /**
     * A first claim per key succeeds and stores its time, and keys are independent. A later claim
     * succeeds only once the stored time is 24 hours old; after that second claim the key holds -1
     * and refuses.
     */
    @Test
    public void onceADayClaimSucceedsFirstThenOnceMoreAfterADayOnly() {
        assertTrue(ActivationUtil.tryClaimOncePerDay("k"));
        assertFalse(ActivationUtil.tryClaimOncePerDay("k"));
        assertTrue(ActivationUtil.tryClaimOncePerDay("other"));
        // A claim time 23 hours back is still within a day, so this claim fails.
        Pref.edit().putLong("k", System.currentTimeMillis() - Duration.ofHours(23).toMillis()).apply();
        assertFalse(ActivationUtil.tryClaimOncePerDay("k"));
        // A claim time exactly 24 hours back is enough for a new claim.
        Pref.edit().putLong("k", System.currentTimeMillis() - Duration.ofHours(24).toMillis()).apply();
        assertTrue(ActivationUtil.tryClaimOncePerDay("k"));
        // The -1 stored after the second claim makes every further claim on this key fail.
        assertEquals(-1, Pref.getLong("k"));
        assertFalse(ActivationUtil.tryClaimOncePerDay("k"));
    }
}
