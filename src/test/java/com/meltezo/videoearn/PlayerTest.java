/*
 * Checks video playback and its gold reward, the player's ad banner and the ADGDT ad page, driving
 * the UI and reading the shared StandInServer. home starts the app and waits for Home to show the
 * reward count, and open taps a card until VideoPlayer is on top. gold reads the server's record
 * for the current user, while refreshes counts reward/refresh requests to show whether the app
 * asked for a reward. Tests that change server limits put them back in finally, since every test
 * uses the same server.
 */
package com.meltezo.videoearn;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import backend.StandInServer;

import com.meltezo.videoearn.ad.provider.AdProvider;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.ADGDT;
import com.meltezo.videoearn.controller.Browser;
import com.meltezo.videoearn.controller.Home;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.VideoPlayer;
import com.meltezo.videoearn.helper.AdConfigCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play and the watch reward, player ads and ADGDT; the reward rule, countdown text and loop-ad list. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PlayerTest {

    /**
     * The card title as shown on Home, cut short with an ellipsis; the player shows the full
     * title.
     */
    private static final String CARD = "新剧发布会上主演们互相爆料，现场...";
    private final StandInServer server = StandInServer.shared();
    private MainActivity activity;

    private void home() {
        activity = Screen.start();
        // Home is ready once it shows the five remaining rewards that the server grants by
        // default.
        Screen.until(() -> Screen.top() instanceof Home && Screen.shows("5次"));
    }

    private void open(String card) {
        Screen.click(card);
        Screen.until(() -> Screen.top() instanceof VideoPlayer);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String banner() {
        return text(R.id.video_loop_ad_title);
    }

    private boolean coinToast() {
        Toast t = ShadowToast.getLatestToast();
        // The reward toast uses a custom view, so its text is read from the view's children; a
        // toast with no view never matches.
        return t != null && t.getView() != null && Screen.texts(t.getView()).contains("恭喜获得20金币");
    }

    private int gold() {
        return server.user(App.userId()).gold;
    }

    private int refreshes() {
        int n = 0;
        for (String r : server.requests()) {
            if (r.endsWith("reward/refresh")) n++;
        }
        return n;
    }

    /**
     * Robolectric does not pass a qualifier change to the running activity, so the new
     * configuration is forwarded to it by hand.
     */
    private void rotate(String q) {
        RuntimeEnvironment.setQualifiers(q);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
    }

    @Test
    public void tappingACardChecksTheVideoAndOpensThePlayer() {
        home();
        Screen.click("老牌乐队时隔十年再次同台");
        // This card's video has been taken down: the app shows a toast and stays on Home instead
        // of opening the player.
        Screen.until(() -> "您播放的视频已下架，请观看其他视频".equals(Screen.toast()));
        assertTrue(Screen.top() instanceof Home);
        open(CARD);
        Screen.until(() -> Screen.shows("相关推荐") && Screen.shows("综艺名场面"));
        assertTrue(Screen.shows("生活家老王   6857次播放"));
        assertTrue(Screen.shows("新剧发布会上主演们互相爆料，现场笑成一片"));
    }

    /** Also the rule's played-time branch, the once-per-page flag and both countdown text branches. */
    @Test
    public void watchingInPortraitEarnsTheRewardOnceAndUpdatesThePanel() {
        server.refillSeconds = 3725;
        try {
            home();
            // The countdown shows 00:00:00 until a reward is earned.
            assertEquals("00:00:00", text(R.id.home_feed_reward_time));
            open(CARD);
            Screen.view(R.id.video_player).performClick();
            Screen.until(() -> Screen.shows("播放中"));
            Screen.view(R.id.video_player).performClick();
            Screen.run(12000);
            Screen.view(R.id.video_player).performClick();
            Screen.run(9000);
            // No gold has come yet after the 12 s pause between clicks and the 9 s of play that
            // follow; the reward lands only later.
            assertEquals(0, gold());
            Screen.until(this::coinToast);
            assertEquals(20, gold());
            assertEquals("4次", text(R.id.home_feed_reward_count));
            // refillSeconds 3725 is 1 h, 2 min and 5 s, shown as 01:02:05.
            assertEquals("01:02:05", text(R.id.home_feed_reward_time));
            int refreshes = refreshes();
            Screen.run(20000);
            assertEquals(refreshes, refreshes());
            // After 20 s more it counts down to about 3705 s, 01:01:45; a digit is left open for
            // timing drift, and no second reward is asked for.
            assertTrue(text(R.id.home_feed_reward_time).matches("01:01:4\\d"));
            Screen.view(R.id.video_player_back).performClick();
            Screen.run(100);
            assertTrue(Screen.top() instanceof Home && Screen.shows("4次"));
        } finally {
            // Sets refillSeconds back to 600 for later tests on the shared server.
            server.refillSeconds = 600;
        }
    }

    /** The rule for clips of 10 s or less: the reward comes once the whole clip has played. */
    @Test
    public void aShortClipEarnsOnceItHasPlayedWhole() {
        home();
        open("猫咪偷吃被抓包的表情");
        Screen.view(R.id.video_player).performClick();
        Screen.until(() -> Screen.shows("播放中"));
        Screen.run(9000);
        // The end ad shows once the clip has finished, and the reward then follows.
        assertEquals(View.VISIBLE, Screen.view(R.id.video_end_ad).getVisibility());
        Screen.until(this::coinToast);
        assertEquals(20, gold());
    }

    @Test
    public void warnAddsTheLoginPromptAndExceedShowsOnlyTheCapPrompt() {
        // With guestWarnAt at 1 the first reward brings the login prompt with it.
        server.guestWarnAt = 1;
        try {
            home();
            open(CARD);
            Screen.view(R.id.video_player).performClick();
            Screen.until(this::coinToast);
            Screen.until(() -> Screen.shows("请尽快登录，否则您的收入达到\n上限后将无法累计"));
            // Lowering guestLimit to 1 makes the next video hit the cap: only the cap prompt
            // shows, no new toast, and gold stays at 20.
            server.guestLimit = 1;
            int toasts = ShadowToast.shownToastCount();
            Screen.click("综艺名场面");
            Screen.until(() -> Screen.shows("体育快报   88938次播放"));
            Screen.view(R.id.video_player).performClick();
            Screen.until(() -> Screen.shows("您的收入已达到上限，无法继续\n累计，请登录"));
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertEquals(20, gold());
        } finally {
            server.guestWarnAt = 2;
            server.guestLimit = 4;
        }
    }

    @Test
    public void noRewardLeftMeansNoRewardRequest() {
        server.rewardMax = 0;
        try {
            activity = Screen.start();
            // With rewardMax 0, Home shows no rewards left.
            Screen.until(() -> Screen.top() instanceof Home && Screen.shows("0次"));
            open(CARD);
            Screen.view(R.id.video_player).performClick();
            int refreshes = refreshes();
            Screen.run(20000);
            // Twenty seconds of play make no reward/refresh request.
            assertEquals(refreshes, refreshes());
        } finally {
            server.rewardMax = 5;
        }
    }

    /** The player's rotation and end ad; the rule's portrait branch and the stop at the clip's end; the banner pauses. */
    @Test
    public void landscapeHidesTheListPausesTheBannerAndEarnsNothing() {
        home();
        open(CARD);
        // The first banner is the first ad fetched, index 0.
        assertEquals("广告 7000000002-0", banner());
        rotate("+land");
        assertEquals(View.GONE, Screen.view(R.id.video_related).getVisibility());
        assertTrue(Screen.shows("竖屏观看才能获得金币奖励哦"));
        Screen.view(R.id.video_player).performClick();
        Screen.until(() -> Screen.view(R.id.video_end_ad).getVisibility() == View.VISIBLE);
        assertFalse(Screen.shows("竖屏观看才能获得金币奖励哦"));
        // While in landscape the banner does not move on.
        assertEquals("广告 7000000002-0", banner());
        rotate("+port");
        Screen.run(100);
        assertEquals(View.VISIBLE, Screen.view(R.id.video_related).getVisibility());
        assertEquals("应用推荐 7000000002-3", banner());
        Screen.run(15000);
        // A clip that played out in landscape earns nothing, even after 15 s back in portrait.
        assertEquals(0, gold());
    }

    /** The loop-ad list: each fetched ad in turn, repeated bannerAdLoop times, then fetched anew; clicks. */
    @Test
    public void bannerRotatesTheLoadedAdsAndTheirClicks() {
        home();
        open(CARD);
        String[] shown = {"广告 7000000002-0", "应用推荐 7000000002-1", "广告 7000000002-2"};
        // The three fetched ads each show for 5 s, and the set repeats three times over the nine
        // steps.
        for (int i = 0; i < 9; i++) {
            assertEquals(shown[i % 3], banner());
            Screen.run(5000);
        }
        // After the third round a new fetch brings ads with indexes from 3 on.
        assertEquals("应用推荐 7000000002-3", banner());
        Screen.run(5000);
        Screen.click("广告 7000000002-4");
        // Tapping a plain ad starts an outside activity and leaves the player on top; an app ad
        // opens ADGDT instead.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Screen.top() instanceof VideoPlayer);
        Screen.run(5000);
        Screen.click("应用推荐 7000000002-5");
        Screen.until(() -> Screen.top() instanceof ADGDT);
    }

    @Test
    public void withoutAdsTheBannerShowsTheDefaultAdWhichOpensBrowser() {
        home();
        // With no ad config the banner falls back to the default ad; the finally block puts back
        // the cached config.
        AdProvider.setConfig(null);
        try {
            open(CARD);
            Screen.run(6000);
            assertEquals("看视频领金币，邀请好友赚更多", banner());
            Screen.click("看视频领金币，邀请好友赚更多");
            Screen.until(() -> Screen.top() instanceof Browser);
        } finally {
            AdProvider.setConfig(AdConfigCache.getAdConf());
        }
    }

    @Test
    public void adPageShowsTheAdAndItsButtonFollowsTheDownload() {
        home();
        open(CARD);
        Screen.run(5000);
        Screen.click("应用推荐 7000000002-1");
        Screen.until(() -> Screen.top() instanceof ADGDT);
        assertEquals("应用推荐 7000000002-1", text(R.id.ad_placeholder_name));
        // The page shows the ad's index 1 as its second ad.
        assertTrue(Screen.shows("广告位 7000000002 的第 2 条广告"));
        assertTrue(Screen.shows("请在wifi环境下下载使用~"));
        // The page loads both its image and its icon from the server for slot 7000000002, ad 1.
        Screen.until(() -> server.requests().contains("GET /img/7000000002/1.png")
                && server.requests().contains("GET /icon/7000000002/1.png"));
        Screen.click("点击下载");
        Screen.run(2000);
        // After 2 s the download is under way, between 10% and 99%.
        assertTrue(text(R.id.download_progress_text), text(R.id.download_progress_text).matches("[1-9]\\d%"));
        Screen.until(() -> Screen.shows("安装"));
        assertEquals(View.GONE, Screen.view(R.id.download_progress).getVisibility());
        Screen.click("安装");
        activity.onBackPressed();
        Screen.until(() -> Screen.top() instanceof VideoPlayer && "应用推荐 7000000002-1".equals(banner()));
        Screen.click("应用推荐 7000000002-1");
        // Once installed, the same ad's button reads "打开" instead of offering a download.
        Screen.until(() -> Screen.top() instanceof ADGDT && Screen.shows("打开"));
    }
}
