package com.meltezo.videoearn;

import android.content.Intent;

import backend.StandInServer;

import com.android.base.helper.Pref;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Home;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.RegisterLogin;
import com.meltezo.videoearn.controller.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, upgrade and home. */
@RunWith(AppRunner.class)
public class StartTest {

    /**
     * Shared with the app, so the test can look up the guest that start created.
     */
    private final StandInServer server = StandInServer.shared();

    @Test
    public void startMakesAGuestAndShowsWelcomeThenHome() {
        Screen.start();
        assertTrue(Screen.top() instanceof Welcome);
        Screen.until(() -> App.online());
        assertTrue(server.user(App.userId()).isGuest());
        Screen.run(2100);
        assertTrue(Screen.top() instanceof Home);
        assertTrue(Screen.shows("邀请赚钱"));
        assertTrue(Screen.shows("推荐"));
    }

    @Test
    public void afterALogoutStartShowsRegisterLogin() {
        // Stored before start, so the app opens RegisterLogin and does not come online.
        Pref.edit().putBoolean("clickedLogout", true).apply();
        Screen.start();
        Screen.run(2100);
        assertTrue(Screen.top() instanceof RegisterLogin);
        assertFalse(App.online());
    }

    @Test
    public void upgradeButtonDownloadsTheApkAndHandsItToTheInstaller() {
        MainActivity activity = Screen.start();
        Screen.until(() -> Screen.shows("立即更新"));
        assertTrue(Screen.shows("忽略"));
        Screen.click("立即更新");
        // Waits until the next started intent is an ACTION_VIEW one, because the download finishes
        // only after several looper steps.
        Screen.until(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void homeTabsSwitchAndBackAsksOnceBeforeExit() {
        MainActivity activity = Screen.start();
        Screen.run(2100);
        Screen.click("我的");
        Screen.run(200);
        assertTrue(Screen.shows("设置"));
        Screen.click("视频");
        // The first back press only toasts and keeps the activity open; the second one finishes
        // it.
        activity.onBackPressed();
        assertEquals("再按一次返回退出应用", Screen.toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
