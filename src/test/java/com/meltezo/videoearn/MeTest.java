/*
 * Covers the Me tab, its linked pages, Settings, the in-app Browser, analytics events and the
 * upgrade alert, each driven through the UI against the shared StandInServer. meTab opens Home's
 * Me tab as a guest or as a stored user. For web pages, sys and web reach the page's platform
 * WebView and its Robolectric shadow, so tests can play the page's callbacks by hand. opened taps
 * a row, reads the URL it loaded and goes back. Tests that change server fields, such as the
 * upgrade ones, save and restore them because the same server serves every test.
 */
package com.meltezo.videoearn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import backend.StandInServer;
import backend.StandInServer.User;

import com.android.base.config.DeviceInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltezo.lib_tentent.utils.X5WebView;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Browser;
import com.meltezo.videoearn.controller.Home;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.RegisterLogin;
import com.meltezo.videoearn.controller.Settings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, Settings, Browser and analytics; VmUpgrade's rules. */
@RunWith(AppRunner.class)
public class MeTest {

    /**
     * Users added to the shared server persist across tests, so each test uses its own phone
     * number.
     */
    private final StandInServer server = StandInServer.shared();
    private MainActivity main;

    /** Home's Me tab, as a guest or as the stored user u. */
    private void meTab(User u) {
        // Storing u's id, ticket and mobile before Screen.start makes the app start logged in as
        // u; with null it starts as a guest.
        if (u != null) App.ownerInfo().update(u.id, u.ticket, u.mobile, true);
        main = Screen.start();
        Screen.until(App::online);
        Screen.run(2100);
        Screen.click("我的");
        Screen.until(() -> Screen.shows("设置"));
    }

    private View v(int id) {
        return main.findViewById(id);
    }

    /**
     * Sends a full back key press, down and then up, through the activity, unlike onBackPressed,
     * so dialogs and key handlers see it as a real key.
     */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen.run(100);
    }

    /** The top page's web view, as the platform sees it. */
    private WebView sys() {
        return (WebView) Screen.find(Screen.top().getView(), X5WebView.class).getView();
    }

    /**
     * A new shadow is read on each call, so it always belongs to whichever page is on top at that
     * moment.
     */
    private ShadowWebView web() {
        return shadowOf(sys());
    }

    /**
     * Asserts that the row opened the Browser, takes the URL it loaded, then goes back, so the
     * next call starts from the Me tab again.
     */
    private String opened(String row) {
        Screen.click(row);
        Screen.run(100);
        assertTrue(Screen.top() instanceof Browser);
        String url = web().getLastLoadedUrl();
        main.onBackPressed();
        Screen.run(100);
        return url;
    }

    @Test
    public void meTabShowsTheUserAndIncomeAndOpensItsPages() throws Exception {
        User u = server.addUser("13900180001", "pass1234");
        meTab(u);
        assertTrue(Screen.shows("我的邀请码:" + u.id));
        assertEquals(View.GONE, v(R.id.home_me_login).getVisibility());
        // The amounts are in cents: credit 1234 is shown as 12.34 and creditIncome 5678 as 56.78;
        // they only show after a pull-to-refresh.
        u.gold = 30;
        u.credit = 1234;
        u.creditIncome = 5678;
        Screen.pull(v(R.id.home_me_swipe));
        Screen.until(() -> Screen.shows("+30"));
        assertTrue(Screen.shows("累积收益(元)\n56.78"));
        assertTrue(Screen.shows("昨日收益(元)\n0.00"));
        assertTrue(Screen.shows("钱包余额(元)\n12.34"));
        v(R.id.home_me_earns).performClick();
        Screen.run(100);
        assertTrue(Screen.shows("今日获得金币数：30"));
        assertTrue(Screen.shows("累计收益（元）：56.78"));
        assertTrue(Screen.shows("钱包余额（元）：12.34"));
        back();
        assertFalse(Screen.shows("今日获得金币数"));
        // The mall URL carries the logged-in user's id and ticket as query parameters.
        assertEquals("http://mall.videoearn.example/index?userId=" + u.id + "&ticket=" + u.ticket, opened("金币商城"));
        assertTrue(opened("帮助与反馈").startsWith("http://web.videoearn.example/help/feedback.html?"));
        assertTrue(opened("什么是金币").startsWith("http://www.videoapp.example/video/description.html?"));
        Screen.click("设置");
        Screen.run(100);
        assertTrue(Screen.top() instanceof Settings);
        assertTrue(Screen.shows("当前版本:1.0.0"));
        // A logged-in user sees the version alone, while a guest's version line ends with ":" and
        // the guest id.
        assertFalse(Screen.shows("当前版本:1.0.0:"));
        assertTrue(Screen.shows("退出登录"));
    }

    @Test
    public void settingsClearsTheCacheAndShowsTheGuestVersion() throws Exception {
        meTab(null);
        assertTrue(Screen.shows("未登录"));
        // Files are put both at the top of the apk folder and in a subfolder, to show that
        // clearing removes nested files too.
        File dir = new File(Environment.getExternalStorageDirectory(), "videoearn/apk");
        new File(dir, "old").mkdirs();
        assertTrue(new File(dir, "a.apk").createNewFile());
        assertTrue(new File(dir, "old/b.apk").createNewFile());
        Screen.click("设置");
        Screen.run(100);
        assertTrue(Screen.shows("当前版本:1.0.0:" + App.userId()));
        assertFalse(Screen.shows("退出登录"));
        BitmapPool pool = Glide.get(main).getBitmapPool();
        assertTrue(pool.put(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        Screen.click("清除缓存");
        // The Glide bitmap pool is cleared as soon as the row is tapped, before any time has
        // passed.
        assertNull(pool.get(20, 20, Bitmap.Config.ARGB_8888));
        assertEquals(View.VISIBLE, v(R.id.xlxl_state_loading).getVisibility());
        Screen.run(250);
        // The loading view stays up for a time and is gone after 250 ms, when the success toast
        // shows.
        assertEquals(View.GONE, v(R.id.xlxl_state_loading).getVisibility());
        assertEquals("清除成功", Screen.toast());
        Screen.until(() -> dir.list().length == 0);
        // Clearing empties the apk folder but keeps the folder itself.
        assertTrue(dir.isDirectory());
        main.onBackPressed();
        Screen.run(100);
        Screen.click("登录");
        Screen.run(100);
        assertTrue(Screen.top() instanceof RegisterLogin);
    }

    @Test
    public void browserShowsProgressStepsBackAndDownloads() {
        meTab(null);
        Screen.click("什么是金币");
        Screen.run(100);
        ShadowWebView web = web();
        ProgressBar bar = (ProgressBar) v(R.id.browser_x5_progress);
        web.getWebChromeClient().onProgressChanged(sys(), 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        // Progress 100 hides the bar, and any lower value afterwards shows it again.
        web.getWebChromeClient().onProgressChanged(sys(), 100);
        assertEquals(View.GONE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(sys(), 50);
        assertEquals(View.VISIBLE, bar.getVisibility());

        web.getDownloadListener().onDownloadStart("http://download.videoearn.example/apk/game.apk", "", "", "", 0);
        assertEquals("开始下载", Screen.toast());
        Screen.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A URL ending in .apk is downloaded into videoearn/apk and then handed to an install
        // intent with the package-archive MIME type.
        assertTrue(install.getData().getPath().endsWith("videoearn/apk/game.apk"));
        web.getDownloadListener().onDownloadStart("http://download.videoearn.example/apk/game.apk?from=me", "", "", "", 0);
        // The same URL with a query no longer ends in .apk, so it is passed to another app with
        // ACTION_VIEW.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://download.videoearn.example/apk/game.apk?from=me", view.getDataString());
        // With checkActivities on, Robolectric throws when no activity can handle an intent; the
        // magnet link must not crash the page, and the browser stays on top.
        shadowOf(main.getApplication()).checkActivities(true);
        web.getDownloadListener().onDownloadStart("magnet:?xt=urn:btih:0", "", "", "", 0);
        shadowOf(main.getApplication()).checkActivities(false);
        assertTrue(Screen.top() instanceof Browser);

        follow();
        main.onBackPressed();
        Screen.run(100);
        // With history present, the first back goes back in the page through goBack, and only the
        // second back leaves the Browser.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(Screen.top() instanceof Browser);
        main.onBackPressed();
        Screen.run(100);
        assertTrue(Screen.top() instanceof Home);

        Screen.click("什么是金币");
        Screen.run(100);
        follow();
        main.onBackPressed();
        Screen.run(100);
        // The close button leaves the Browser even while the page still has history.
        Screen.view(R.id.xlxl_actionbar_close).performClick();
        Screen.run(100);
        assertTrue(Screen.top() instanceof Home);
    }

    /** Taps a link in the page: it opens in the view and enters its history. */
    private void follow() {
        String next = "http://www.videoapp.example/video/next.html";
        // The shadow keeps no history by itself, so the current URL and then the followed one are
        // pushed by hand.
        web().pushEntryToHistory(web().getLastLoadedUrl());
        // The client returning true means the app loads the link itself, in the same view.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(sys(), next));
        assertEquals(next, web().getLastLoadedUrl());
        web().pushEntryToHistory(next);
    }

    @Test
    public void trackedEventsReachTheAnalyticsServerWithCommonProperties() {
        // Network and phone state are granted so the analytics SDK can fill in device fields such
        // as imei.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE");
        // Only events after this index are searched, because the shared server keeps events from
        // earlier tests.
        int before = server.events().size();
        User u = server.addUser("13900180004", "pass1234");
        meTab(u);
        v(R.id.home_me_earns).performClick();
        Screen.run(100);
        back();
        Screen.click("设置");
        Screen.click("退出登录");
        Screen.run(500);
        // Flushing sends the queued events now instead of waiting for the SDK's own timing.
        SensorsDataAPI.sharedInstance().flush();
        Screen.until(() -> event(before, "data_panel") != null && event(before, "reg_level1") != null);
        JsonObject click = event(before, "data_panel").getAsJsonObject("properties");
        assertEquals(u.id, click.get("userId").getAsString());
        assertEquals("personal_center", click.get("element_page").getAsString());
        assertEquals("official", click.get("channel").getAsString());
        assertEquals(DeviceInfo.deviceId, click.get("imei").getAsString());
        JsonObject page = event(before, "reg_level1").getAsJsonObject("properties");
        // The page event is recorded after logout, so it carries no userId but still has the
        // channel and imei.
        assertFalse(page.has("userId"));
        assertEquals("official", page.get("channel").getAsString());
        assertTrue(page.has("imei"));
    }

    /**
     * Returns the first event from index from onward whose properties name it, as an element_name
     * for clicks or a page_name for pages; returns null when none matches.
     */
    private JsonObject event(int from, String name) {
        List<?> all = server.events();
        for (Object o : all.subList(from, all.size())) {
            JsonObject e = JsonParser.parseString(o.toString()).getAsJsonObject(), p = e.getAsJsonObject("properties");
            if (p != null && (p.has("element_name") && name.equals(p.get("element_name").getAsString())
                    || p.has("page_name") && name.equals(p.get("page_name").getAsString()))) return e;
        }
        return null;
    }

    @Test
    public void forcedUpgradeKeepsItsAlertOpen() {
        // The upgrade fields are saved here and put back in finally, so other tests on the shared
        // server see them unchanged.
        String version = server.upgradeVersion;
        int flag = server.upgradeFlag;
        try {
            server.upgradeVersion = "1102";
            // Version 1102 with flag 1 is the forced case: the alert has no ignore button.
            server.upgradeFlag = 1;
            main = Screen.start();
            Screen.until(() -> Screen.shows("立即更新"));
            assertFalse(Screen.shows("忽略"));
            Screen.click("立即更新");
            Screen.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            back();
            assertTrue(Screen.shows("立即更新"));
            // Back neither closes a forced alert nor reaches the app's press-again-to-exit toast.
            assertNotEquals("再按一次返回退出应用", Screen.toast());
        } finally {
            server.upgradeVersion = version;
            server.upgradeFlag = flag;
        }
    }

    @Test
    public void noUpgradeAlertWithoutANewerVersionOrWithFlagNone() {
        String version = server.upgradeVersion;
        int flag = server.upgradeFlag;
        try {
            // Each case is a version and a flag: 1100 with flag 0, and 1102 with flag -1.
            for (String[] c : new String[][]{{"1100", "0"}, {"1102", "-1"}}) {
                server.upgradeVersion = c[0];
                server.upgradeFlag = Integer.parseInt(c[1]);
                int asked = count("update/android");
                main = Screen.start();
                // Waiting for a new update/android request makes sure the check really ran before
                // the missing alert is asserted.
                Screen.until(() -> count("update/android") > asked);
                Screen.run(2100);
                assertFalse(c[0], Screen.shows("立即更新"));
            }
        } finally {
            server.upgradeVersion = version;
            server.upgradeFlag = flag;
        }
    }

    /**
     * Counts every request the server has recorded whose path ends with route, from all tests so
     * far.
     */
    private int count(String route) {
        int n = 0;
        for (String r : server.requests()) if (r.endsWith(route)) n++;
        return n;
    }
}
