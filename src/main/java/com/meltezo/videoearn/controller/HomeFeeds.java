/*
 * Shows the video feed page: a channel tab strip over a ViewPager of TabRecommend pages built from
 * CategoryRepository's categories. It also shows a header asking logged-out users to sign in, and
 * a reward panel with a remaining count and a countdown. onInit wires the views and pager, then
 * after layout chains a guide red bag, a guide video and the reward tips. loadRewardInfo or
 * refreshRewardInfo pass reward data to updateReward, which sets the count, restarts the countdown
 * and shows tips by status. When a countdown ends it calls the bonus refresh, whose result starts
 * the next countdown.
 */
package com.meltezo.videoearn.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.base.Task;
import com.android.base.controller.BaseFragment;
import com.android.base.controller.PageFragment;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ViewUtils;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.feed.Category;
import com.meltezo.videoearn.feed.CategoryRepository;
import com.meltezo.videoearn.helper.ActivationUtil;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.RedbagDialogs;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.RewardApi;
import com.meltezo.videoearn.remote.model.VmRewardInfo;

import java.util.List;
import java.util.Locale;

public class HomeFeeds extends HomeTab implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Set in onInit and cleared in onDestroy, so it is null whenever no feeds page is initialised.
     */
    public static HomeFeeds instance;
    /**
     * Parent Home, used after login to reload its red-bag count.
     */
    public Home home;

    private TabLayout feedsTabs;
    private ViewPager feedsPager;

    /**
     * tabCount is fixed from channels in onInit; selectedTab records the last page chosen through
     * the tab strip.
     */
    private int tabCount, selectedTab;
    public static HomeFeeds newInstance(Home root) {
        HomeFeeds tab = new HomeFeeds();
        tab.home = root;
        return tab;
    }

    @Override
    public int layoutId() {
        return R.layout.home_feed;
    }

    @SuppressWarnings("all")
    private BaseFragment[] tabFragments;
    /**
     * Captured when the fragment is constructed; the pager's page count and the tab names both
     * come from this list.
     */
    private List<Category> channels = CategoryRepository.getInstance().categories;

    @Override
    public void onInit() {
        instance = this;
        notLoginHeader = findView(R.id.home_feed_not_login_header);
        TextView notLoginText = findView(R.id.home_feed_not_login_text);
        String notLoginStr = "请您登录或注册，新人注册立送1元红包";
        // Colours the text from index 8, the character after the full-width comma, through to the
        // end, which highlights the new-user offer.
        notLoginText.setText(SpanBuilder.create(notLoginStr).textColor(Color.parseColor("#FF4965"), 8, notLoginStr.length()).build());
        notLoginHeader.setOnClickListener(this);
        rewardCountText = findView(R.id.home_feed_reward_count);
        rewardTimeText = (TextView) findView(R.id.home_feed_reward_time);
        rewardContainer = findView(R.id.home_feed_reward_container);
        rewardContainer.setOnClickListener(this);
        feedsTabs = findView(R.id.home_feed_tab);
        feedsPager = findView(R.id.home_feed_pager);
        tabFragments = new BaseFragment[tabCount = channels.size()];
        setupPager();
        // Posting waits until the tab strip has been laid out. Each guide step starts the next
        // only through its completion task, so the reward count tip comes last.
        feedsTabs.post(new Runnable() {
            @Override
            public void run() {
                RedbagDialogs.showGuideRedbagOnce(HomeFeeds.this, new Task() {
                    @Override
                    public void run() {
                        ActivationUtil.showGuideVideo(HomeFeeds.this, new Task() {
                            @Override
                            public void run() {
                                showRewardCountTip();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Inflates the count tip once; tapping it hides it and opens the time tip, so the two tips
     * appear in sequence.
     */
    private void showRewardCountTip() {
        ViewStub vs = findViewStub(R.id.home_feed_reward_count_tip);
        if (vs != null) rewardCountTip = vs.inflate();
        rewardCountTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hide(rewardCountTip);
                showRewardTimeTip();
            }
        });
    }

    private void showRewardTimeTip() {
        ViewStub vs = findViewStub(R.id.home_feed_reward_time_tip);
        if (vs != null) rewardTimeTip = vs.inflate();
        rewardTimeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hide(rewardTimeTip);
            }
        });
    }

    private void showRewardAddedTip() {
        // Each of these tips is gated by its own tryClaimOncePerDay key and shown only when the
        // claim succeeds. It then hides itself after 5000 ms.
        if (ActivationUtil.tryClaimOncePerDay("reward_reward_added")) {
            ViewStub vs = findViewStub(R.id.tip_reward_added);
            if (vs != null) rewardAddedTip = vs.inflate();
            ViewUtils.show(rewardAddedTip);
            rewardAddedTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hide(rewardAddedTip);
                }
            }, 5000);
        }
    }

    private void showRewardTimeZeroTip() {
        if (ActivationUtil.tryClaimOncePerDay("reward_time_0_")) {
            ViewStub vs = findViewStub(R.id.tip_reward_time_0);
            if (vs != null) rewardTimeZeroTip = vs.inflate();
            ViewUtils.show(rewardTimeZeroTip);
            rewardTimeZeroTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hide(rewardTimeZeroTip);
                }
            }, 5000);
        }
    }

    private void showRewardCountZeroTip() {
        if (ActivationUtil.tryClaimOncePerDay("reward_count_0_")) {
            ViewStub vs = findViewStub(R.id.tip_reward_count_0);
            if (vs != null) rewardCountZeroTip = vs.inflate();
            ViewUtils.show(rewardCountZeroTip);
            rewardCountZeroTip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hide(rewardCountZeroTip);
                }
            }, 5000);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rechecked on every show, so a login made elsewhere hides the header.
        updateNotLoginHeader();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager and selectedTab in step with the tab strip, since setupPager registers
        // this fragment as the tab listener.
        feedsPager.setCurrentItem(selectedTab = tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCache() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onFinish from starting a bonus refresh after the page is gone.
        cancelCountdown();
        instance = null;
    }

    /**
     * Pages are created on demand and cached in tabFragments, so the adapter returns the same
     * TabRecommend for a position each time. Both switch branches build that page from the channel
     * at the same position.
     */
    private class FeedsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

        FeedsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        private Fragment createFragment(int position) {
            BaseFragment tab = tabFragments[position];
            if (tab == null) {
                switch (position) {
                    case 0:
                        tab = tabFragments[0] = TabRecommend.newInstance(HomeFeeds.this, channels.get(position));
                        break;
                    default:
                        tab = tabFragments[position] = TabRecommend.newInstance(HomeFeeds.this, channels.get(position));
                }
            }
            return tab;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private FeedsPagerAdapter pagerAdapter;

    // reward refresh tip count and time
    private CountDownTimer countDownTimer;
    private View rewardContainer;
    private TextView rewardCountText, rewardTimeText;
    private View rewardCountTip, rewardTimeTip, rewardAddedTip, rewardTimeZeroTip, rewardCountZeroTip;

    // not login header
    private View notLoginHeader;

    /**
     * Header visibility follows App.isLogin; the null check covers calls made before onInit has
     * found the view.
     */
    private void updateNotLoginHeader() {
        if (notLoginHeader != null) {
            if (App.isLogin()) notLoginHeader.setVisibility(View.GONE);
            else notLoginHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_feed_not_login_header:
                Analytics.trackClick("home_page", "login_warn");
                // After a successful login, the header is hidden and both the reward panel and
                // Home's red-bag count are reloaded.
                addFragment(RegisterLogin.newInstance(true, true).setFinishListener(new PageFragment.FinishListener() {
                    @Override
                    public void onFinish(PageFragment.TitleListener result) {
                        if (result.isSuccess()) {
                            updateNotLoginHeader();
                            loadRewardInfo();
                            home.loadRedBagCount();
                        }
                    }
                }));
                break;
            case R.id.home_feed_reward_container:
                Analytics.trackClick("home_page", "encourage_panel");
                // Tapping the reward panel opens an overlay with the count-and-time tip layout.
                Overlay.newOverlayWithLayout(R.layout.__reward_count_and_time_tip).show(getFragmentManager());
                break;
        }
    }


    private void setupPager() {
        // Platform fragments have getChildFragmentManager only from API 17, so older devices fall
        // back to the activity's fragment manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pagerAdapter = new FeedsPagerAdapter(getChildFragmentManager());
        } else {
            pagerAdapter = new FeedsPagerAdapter(getFragmentManager());
        }
        feedsPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page. The loop then swaps in custom views
        // carrying each channel's name and skips any index beyond the tabs created.
        feedsTabs.setupWithViewPager(feedsPager);
        feedsTabs.setOnTabSelectedListener(this);
        for (int i = 0; i < tabCount; i++) {
            if (i < feedsTabs.getTabCount()) {
                TabLayout.Tab tab = feedsTabs.getTabAt(i);
                if (tab != null) {
                    View tabView = createTabView(i, tab.isSelected());
                    tab.setCustomView(tabView);
                    TextView text = (TextView) tabView.findViewById(R.id.tab_text);
                    text.setText(channels.get(i).name);
                }
            }
        }
        feedsPager.setCurrentItem(0);
    }

    private View createTabView(int position, boolean isSelected) {
        View view = ViewUtils.inflate(R.layout.__tab_normal, feedsTabs);
        // The initially selected tab's view is marked selected, so its styling is right before any
        // selection event.
        if (isSelected) view.setSelected(true);
        return view;
    }

    public void selectTab(final int tab) {
        // Returns early before init; the posted check also ignores an index beyond the existing
        // tabs.
        if (feedsPager == null || feedsTabs == null) return;
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                if (feedsTabs.getTabCount() <= tab) return;
                TabLayout.Tab selectedTab = feedsTabs.getTabAt(tab);
                if (selectedTab != null) selectedTab.select();
            }
        });
    }

    /**
     * Stores the count for getRewardCount, updates the count text and restarts the countdown, then
     * picks a tip by status. A status not listed changes only the count and the timer.
     */
    public void updateReward(int count, long millis, int state) {
        rewardCount = count;
        // 剩余次数
        setRewardCountText(count);
        startCountdown(millis);
        // 提示文案
        switch (state) {
            case VmRewardInfo.STATUS_NORMAL_REFRESH:
                styleText(rewardTimeText, 3);
                styleText(rewardCountText, 3);
                break;
            case VmRewardInfo.STATUS_REWARD_ADDED:
                styleText(rewardTimeText, 3);
                styleText(rewardCountText, 3);
                showRewardAddedTip();
                break;
            case VmRewardInfo.STATUS_REWARD_COUNT_0_TIME_GT_0:
                styleText(rewardCountText, 3);
                showRewardCountZeroTip();
                break;
            case VmRewardInfo.STATUS_REWARD_TIME_0_COUNT_GT_0:
                styleText(rewardTimeText, 3);
                showRewardTimeZeroTip();
                break;
        }
    }

    public int getRewardCount() {
        return rewardCount;
    }

    private void styleText(TextView rewardText, int count) {

    }


    private int rewardCount;

    private void setRewardCountText(int count) {
        if (rewardCountText != null) rewardCountText.setText(String.format(Locale.CHINA, "%d次", count));
    }

    private void startCountdown(long millis) {
        cancelCountdown();
        // Zero millis shows 00:00:00 without starting a timer, so no bonus refresh follows. Any
        // other value starts a timer that ticks every second.
        if (millis == 0) rewardTimeText.setText("00:00:00");
        else countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into hours, minutes and seconds. For example, 3725000
                // ms is 3725 s, giving h = 1, m = (3725 - 3600) / 60 = 2 and s = 3725 - 3600 - 120
                // = 5, shown as 01:02:05.
                long h = millisUntilFinished / 1000 / 3600;
                long m = (millisUntilFinished / 1000 - h * 3600) / 60;
                long s = millisUntilFinished / 1000 - h * 3600 - m * 60;
                if (rewardTimeText != null) rewardTimeText.setText(pad(h) + ":" + pad(m) + ":" + pad(s));
            }

            @Override
            public void onFinish() {
                cancelCountdown();
                if (rewardTimeText != null) rewardTimeText.setText("00:00:00");
                // Requests the bonus refresh, whose updateReward call starts the next countdown,
                // so the panel keeps cycling while the page lives.
                refreshRewardInfo();
            }

            private String pad(long piece) {
                // Pads single digits to two characters; values of 10 or more, including hours over
                // 99, are printed unchanged.
                if (piece < 10) return "0" + piece;
                else return piece + "";
            }
        }.start();
    }

    /**
     * Fetches the reward state and hands the remainder, countdown and status to updateReward;
     * onClick also calls it after a successful login.
     */
    public void loadRewardInfo() {
        RewardApi.refreshRewardInfo(new ResponseCallback<VmRewardInfo>(requests) {
            @Override
            public void onSuccess(VmRewardInfo vm) {
                super.onSuccess(vm);
                updateReward(vm.remainder, vm.getCountdownMillis(), vm.status);
            }
        });
    }

    /**
     * Uses the bonus endpoint, runs when a countdown finishes, and passes its result back through
     * updateReward.
     */
    private void refreshRewardInfo() {
        RewardApi.refreshRewardInfoBonus(new ResponseCallback<VmRewardInfo>(requests) {
            @Override
            public void onSuccess(VmRewardInfo vm) {
                super.onSuccess(vm);
                updateReward(vm.remainder, vm.getCountdownMillis(), vm.status);
            }
        });
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
