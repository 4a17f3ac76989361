/*
 * Tests the home feed list, the reward panel, the red-bag reminder and the reward tips against the
 * shared server. home() starts the app and waits until Home shows the five-times count and at
 * least two more reward/refresh requests have reached the server, counted from server.requests().
 * The countdown and tip tests call HomeFeeds.instance.updateReward directly, so the status values
 * are chosen by the test rather than sent by the server. Server fields such as refillSeconds, a
 * video's exposureTime and the server clock are changed only inside try/finally. Choreographer
 * frames are paused before each test.
 */
package com.meltezo.videoearn;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StandInServer;

import com.android.base.config.DeviceInfo;
import com.android.base.helper.Pref;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.Home;
import com.meltezo.videoearn.controller.HomeFeeds;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.RegisterLogin;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.RewardApi;
import com.meltezo.videoearn.remote.model.VmRewardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed, the reward panel and the red-bag reminder; the countdown text and the reward statuses. */
@RunWith(AppRunner.class)
public class FeedTest {

    /**
     * Tips for reward statuses 1, 2 and 3, and the red-bag tip. The tips array further down is
     * indexed by status, with null for 0 and 4.
     */
    private static final String ADDED = "奖励次数增加了，快去看视频吧", COUNT0 = "奖励次数已用完，倒计时结束后会增加",
            TIME0 = "倒计时已结束，剩余次数用完后再重新计时", BAG_TIP = "你有红包还没拆，点我去拆红包";
    private final StandInServer server = StandInServer.shared();
    private MainActivity activity;

    /** Frames on the app's clock only, so the red bags' long animations don't run the clock ahead. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private void home() {
        // The count is taken before the start, so the wait needs two new refresh requests and does
        // not count earlier ones.
        int before = refreshes();
        activity = Screen.start();
        Screen.until(() -> Screen.top() instanceof Home && Screen.shows("5次") && refreshes() >= before + 2);
        Screen.run(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int refreshes() {
        // Counts every request whose path ends in reward/refresh.
        int n = 0;
        for (String r : server.requests()) if (r.endsWith("reward/refresh")) n++;
        return n;
    }

    /** The list of the feed page on screen. */
    private android.support.v7.widget.RecyclerView list() {
        // The page on screen is the child fragment whose user-visible hint is true; if none has
        // it, the test fails.
        for (Fragment f : HomeFeeds.instance.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) return Screen.find(f.getView(), android.support.v7.widget.RecyclerView.class);
        }
        throw new AssertionError("no page");
    }

    private List<String> card(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll to it and run before reading a card.
        return Screen.texts(list().findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void feedShowsNineTabsOfTwoColumnCardsPullsToRefreshAndLoadsMore() throws Exception {
        home();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.home_feed_tab);
        assertEquals(asList("推荐", "娱乐", "搞笑", "社会", "生活", "影视", "体育", "开眼", "科技"), Screen.texts(tabs));
        assertEquals(asList("歌手彩排现场曝光，高音一开口全场...", "娱乐"), card(0));
        assertEquals(asList("猫咪偷吃被抓包的表情", "搞笑"), card(1));
        // The third card is an ad, whose second text is the ad label.
        assertEquals("广告", card(2).get(1));
        View first = list().getChildAt(0), second = list().getChildAt(1);
        // The first two children share a top and do not overlap, so the list has two columns.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(first.getRight() <= second.getLeft());
        // The first load gives 24 items, and scrolling far down loads another page to make 48.
        assertEquals(24, list().getAdapter().getItemCount());
        list().scrollBy(0, 100000);
        Screen.until(() -> list().getAdapter().getItemCount() == 48);
        list().scrollToPosition(47);
        Screen.run(100);
        assertEquals(asList("自制气象站，实时记录温度湿度和气...", "科技"), card(47));
        StandInServer.Video oldest = server.video("10805");
        long exposure = oldest.exposureTime;
        // Setting the oldest video's exposure just past that of video 10101 makes a pull to
        // refresh bring it to the top. The finally block restores the original value.
        oldest.exposureTime = server.video("10101").exposureTime + 1000;
        try {
            list().scrollToPosition(0);
            Screen.run(100);
            Screen.pull((View) list().getParent());
            Screen.until(() -> list().getAdapter().getItemCount() == 24);
            Screen.run(100);
            assertEquals(asList("自制气象站，实时记录温度湿度和气...", "科技"), card(0));
        } finally {
            oldest.exposureTime = exposure;
        }
        // A tab switch while offline must show the refresh-failed toast and stop the refresh
        // spinner.
        DeviceInfo.offline = true;
        try {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(5).performClick();
            Screen.run(200);
        } finally {
            DeviceInfo.offline = false;
        }
        assertTrue(ShadowToast.showedToast("刷新失败"));
        assertFalse(((SwipeRefreshLayout) list().getParent()).isRefreshing());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(8).performClick();
        // The ninth tab's page has six items, with an ad still in the third position.
        Screen.until(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == 6);
        Screen.run(100);
        assertEquals(asList("拆解一部十年前的老手机，看看里面...", "科技"), card(0));
        assertEquals("广告", card(2).get(1));
        // A one-element array lets the anonymous observer count changes.
        int[] changes = {0};
        list().getAdapter().registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        Screen.pull((View) list().getParent());
        Screen.until(() -> changes[0] > 0);
        // Pulling the same page again notifies a change yet keeps the six items.
        assertEquals(6, list().getAdapter().getItemCount());
    }

    @Test
    public void panelCountsDownThenRefreshesThroughTypeTwoShowsItsOverlayAndHeaderOpensLogin() {
        // A 20-second refill means the spent reward comes back within the test. The RewardApi call
        // with an empty callback spends one reward, which brings the server's remainder to 4.
        server.refillSeconds = 20;
        try {
            activity = Screen.start();
            Screen.until(App::online);
            RewardApi.refreshRewardInfoForVideo("10201", new ResponseCallback<VmRewardInfo>(null) {
            });
            Screen.until(() -> server.user(App.userId()).remainder == 4);
            Screen.until(() -> Screen.top() instanceof Home && Screen.shows("4次"));
            Screen.run(100);
            String time = text(R.id.home_feed_reward_time);
            // The regex accepts 00:00:10 through 00:00:20, because part of the refill time may
            // already have passed while the test was waiting.
            assertTrue(time, time.matches("00:00:(1\\d|20)"));
            // The server clock and the main looper both move 20 seconds, so the count returns to
            // 5. The time-ended tip then shows and is gone after 5 seconds.
            server.advanceClock(20000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            Screen.until(() -> Screen.shows("5次"));
            assertEquals("00:00:00", text(R.id.home_feed_reward_time));
            assertTrue(Screen.shows(TIME0));
            Screen.run(5000);
            assertFalse(Screen.shows(TIME0));
        } finally {
            server.refillSeconds = 600;
            // Rewinds the server clock so later tests see the time they expect.
            server.advanceClock(-20000);
        }
        // As a guest, tapping the panel opens its explanation with a login prompt that leads to
        // RegisterLogin.
        activity.findViewById(R.id.home_feed_reward_container).performClick();
        Screen.run(100);
        assertTrue(Screen.shows("奖励次数和倒计时"));
        assertTrue(Screen.shows("请您登录或注册，新人注册立送1元红包"));
        Screen.click("登录/注册");
        Screen.until(() -> Screen.top() instanceof RegisterLogin);
    }

    @Test
    public void firstStartShowsTheGuideRedBagThenTheGuideVideoThenTheCountAndTimeTips() {
        String countTip = "这里是今天剩余的奖励次数，看视频就能领金币（点击继续）", timeTip = "倒计时结束后，奖励次数会增加（点击关闭）";
        activity = Screen.start();
        // On the first start the red-bag notice comes first, and the guide-video hint appears only
        // after it has gone. Each tip then closes on its own click, in the order count tip, then
        // time tip.
        Screen.until(() -> Screen.shows("首次激活1元红包已入账"));
        assertFalse(Screen.shows("就能获得金币奖励"));
        Screen.run(3100);
        assertFalse(Screen.shows("首次激活1元红包已入账"));
        assertFalse(Screen.shows(countTip));
        Screen.click("点开视频耐心观看一段时间\n就能获得金币奖励");
        Screen.run(100);
        assertFalse(Screen.shows("就能获得金币奖励"));
        Screen.click(countTip);
        assertFalse(Screen.shows(countTip));
        Screen.click(timeTip);
        assertFalse(Screen.shows(timeTip));
    }

    private boolean reminderShown() {
        // The reminder is the first ImageView among home_tab's siblings, and its visibility is the
        // answer; without such a view the result is false.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.home_tab).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView) return child.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Test
    public void redBagReminderAndTipShowUntilTheBagIsOpened() {
        home();
        // The tip leads to the invite page. Opening the bag from the wallet hides both the tip and
        // the reminder and empties the user's red bags on the server.
        Screen.until(() -> Screen.shows(BAG_TIP));
        assertTrue(reminderShown());
        Screen.click(BAG_TIP);
        Screen.until(() -> Screen.shows("填写邀请码"));
        activity.findViewById(R.id.home_invite_wallet).performClick();
        Screen.run(100);
        activity.findViewById(R.id.redbag_open).performClick();
        Screen.until(() -> !Screen.shows(BAG_TIP));
        assertFalse(reminderShown());
        assertTrue(server.user(App.userId()).redBags.isEmpty());
    }

    @Test
    public void redBagTipOnlyInTheFirstThreeDaysAfterActivation() {
        // The activation time must be written before home() starts the app. Four days back, the
        // reminder still shows but the tip does not.
        Pref.edit().putLong("activation", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).apply();
        home();
        Screen.until(this::reminderShown);
        assertFalse(Screen.shows(BAG_TIP));
    }

    /** Hours keep their digits, one timer writes at a time, zero stops it without a refresh; other states only update. */
    @Test
    public void countdownTextAndTimer() {
        home();
        HomeFeeds feeds = HomeFeeds.instance;
        // 100 hours plus 500 ms shows 100:00:00: the hours keep all their digits and the part
        // below a second is dropped.
        feeds.updateReward(7, Duration.ofHours(100).toMillis() + 500, 9);
        Screen.run(50);
        assertEquals("7次", text(R.id.home_feed_reward_count));
        assertEquals("100:00:00", text(R.id.home_feed_reward_time));
        // 65500 ms shows 00:01:05, and one second later the text reads 00:01:04.
        feeds.updateReward(6, 65500, 9);
        Screen.run(50);
        assertEquals("00:01:05", text(R.id.home_feed_reward_time));
        Screen.run(1000);
        assertEquals("00:01:04", text(R.id.home_feed_reward_time));
        int refreshes = refreshes();
        feeds.updateReward(6, 0, 9);
        // A zero time is written at once, without running the looper.
        assertEquals("00:00:00", text(R.id.home_feed_reward_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Screen.run(500);
        assertEquals("00:00:00", text(R.id.home_feed_reward_time));
        assertEquals("6次", text(R.id.home_feed_reward_count));
        // After 70 seconds the text and count are unchanged and no refresh request has been sent;
        // status 9 shows none of the tips.
        assertEquals(refreshes, refreshes());
        for (String tip : new String[]{ADDED, COUNT0, TIME0}) assertFalse(Screen.shows(tip));
    }

    /** 0 and 4 show no tip; 1, 2 and 3 their tip for 5 s, once a day. */
    @Test
    public void eachRewardStatusShowsItsTipOnceADay() {
        home();
        // Round 0 shows each tip only for its own status. Round 1 shows none, because each tip has
        // already been shown today.
        String[] tips = {null, ADDED, COUNT0, TIME0, null};
        for (int round = 0; round < 2; round++) {
            for (int status = 0; status < 5; status++) {
                HomeFeeds.instance.updateReward(3, 0, status);
                Screen.run(100);
                for (String tip : tips) {
                    if (tip != null) assertEquals(status + " " + tip, round == 0 && tip.equals(tips[status]), Screen.shows(tip));
                }
                // Each tip is gone again after 5 seconds.
                Screen.run(5000);
                for (String tip : tips) if (tip != null) assertFalse(Screen.shows(tip));
            }
        }
        // Moving the stored time of the reward-added tip one day back lets status 1 show its tip
        // again.
        Pref.edit().putLong("reward_reward_added", System.currentTimeMillis() - Duration.ofDays(1).toMillis()).apply();
        HomeFeeds.instance.updateReward(3, 0, 1);
        Screen.run(100);
        assertTrue(Screen.shows(ADDED));
    }
}
