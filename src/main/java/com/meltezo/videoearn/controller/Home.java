/*
 * Hosts the app's bottom navigation: three tabs whose pages are created on first selection and
 * added into the home_pager container, plus a red-bag badge and tip. onInit builds the tabs and
 * registers a listener with MainActivity that reloads the red-bag count; it also loads the count
 * at once when online. onDestroy removes that listener. loadRedBagCount passes its result to
 * updateRedBagReminder and updateRedBagTip, which inflate their ViewStubs for a positive count and
 * hide the views otherwise. Other code switches tabs through selectTab or selectTabAndRefresh, and
 * reaches the feeds page through getFeedsTab.
 */
package com.meltezo.videoearn.controller;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.Task;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.ViewUtils;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.ActivationUtil;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmRedBagCount;

/**
 * 1、视频
 * 2、邀请赚钱
 * 3、我的
 */
public class Home extends BaseFragment {

    /**
     * Titles and icon selectors are indexed by tab position, so both arrays must keep the same
     * order and length as tabCount in onInit.
     */
    private String[] tabTitles = new String[]{"视频", "邀请赚钱", "我的"};
    private int[] tabIcons = new int[]{R.drawable.home_tab_video_selector, R.drawable.home_tab_invite_selector,
            R.drawable.home_tab_me_selector};

    public static Home newInstance() {
        return (Home) new Home().generateTag();
    }

    @Override
    public int layoutId() {
        return R.layout.home;
    }

    private TabLayout tabLayout;
    @SuppressWarnings("all")
    private BaseFragment[] fragments;
    /**
     * Number of tab fragments created so far; showTab passes createdCount == 1 to addFragmentTo.
     */
    private int createdCount;

    @Override
    public void onInit() {
        tabLayout = findView(R.id.home_tab);
        int tabCount = 3;
        fragments = new BaseFragment[tabCount];
        // The listener is set before the tabs are added because TabLayout selects the first tab
        // added to an empty layout. That makes onTabSelected fire for tab 0, so the feeds page is
        // shown during init.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's tag is its index, set when the tab is added below.
                showTab((Integer) tab.getTag());
                String[] labels = getTabLabels(tab);
                Analytics.trackClick(labels[0], labels[1]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        for (int i = 0; i < tabCount; i++) {
            tabLayout.addTab(tabLayout.newTab().setTag(i).setCustomView(createTabView(i)));
        }
        MainActivity.self.addOnIdGeneratedListener(idGeneratedListener);
        if (App.online()) loadRedBagCount();
    }

    /**
     * Returns a display name and an English analytics key for the tab's position; an unknown
     * position leaves both entries null.
     */
    private String[] getTabLabels(TabLayout.Tab tab) {
        String[] labels = new String[2];
        switch (tab.getPosition()) {
            case 0:
                labels[0] = "视频";
                labels[1] = "video";
                break;
            case 1:
                labels[0] = "邀请赚钱";
                labels[1] = "invite_money";
                break;
            case 2:
                labels[0] = "我的";
                labels[1] = "mine";
                break;
            default:
                break;
        }
        return labels;
    }

    private void showTab(int tab) {
        // Arguments are evaluated left to right, so getTabFragment has already raised createdCount
        // before the comparison. The first tab shown passes true, and once a second fragment
        // exists every call passes false.
        addFragmentTo(getTabFragment(tab), R.id.home_pager, createdCount == 1);
    }

    /**
     * Creates the page for a tab on first request and caches it in fragments; any index other than
     * 0 or 1 builds HomeMe in slot 2.
     */
    private BaseFragment getTabFragment(int tab) {
        BaseFragment fragment = fragments[tab];
        if (fragment == null) {
            createdCount++;
            switch (tab) {
                case 0:
                    fragment = fragments[0] = HomeFeeds.newInstance(this);
                    break;
                case 1:
                    fragment = fragments[1] = HomeInvite.newInstance(this);
                    break;
                default:
                    fragment = fragments[2] = HomeMe.newInstance(this);
                    break;
            }
        }
        return fragment;
    }

    @Override
    public void onCache() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.self.removeOnIdGeneratedListener(idGeneratedListener);
    }

    /**
     * Runs when MainActivity reports a generated id and refreshes the red-bag count; it is
     * registered in onInit and removed in onDestroy.
     */
    private Task idGeneratedListener = new Task() {
        @Override
        public void run() {
            loadRedBagCount();
        }
    };

    public void selectTab(final int tab) {
        selectTabAndRefresh(tab, false);
    }

    public void selectTabAndRefresh(final int tab, final boolean refresh) {
        // Posting to the root view defers the switch until the view's queued work has run; the
        // check inside ignores an index beyond the tabs added.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout == null || tabLayout.getTabCount() <= tab) return;
                TabLayout.Tab selectedTab = tabLayout.getTabAt(tab);
                if (selectedTab != null) selectedTab.select();
                // With refresh set, the feeds page also moves to its first channel, but only if
                // that page has already been created.
                if (refresh && fragments[0] != null) ((HomeFeeds) fragments[0]).selectTab(0);
            }
        });
    }

    public HomeFeeds getFeedsTab() {
        return fragments[0] == null ? null : (HomeFeeds) fragments[0];
    }

    private View createTabView(int position) {
        TextView text = (TextView) ViewUtils.inflate(R.layout.home__tab_view, tabLayout);
        text.setText(tabTitles[position]);
        text.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
        return text;
    }

    // red bag
    private View redBagReminderView;
    private View redBagTipView;

    public void loadRedBagCount() {
        // The callback is tied to this fragment's requests; a null model leaves both views
        // unchanged.
        UserApi.fetchRedBagCount(new ResponseCallback<VmRedBagCount>(requests) {
            @Override
            public void onSuccess(VmRedBagCount vm) {
                super.onSuccess(vm);
                if (vm != null) {
                    updateRedBagReminder(vm.redBagCount);
                    updateRedBagTip(vm.redBagCount);
                }
            }
        });
    }

    public void updateRedBagReminder(int count) {
        ViewStub vs = findViewStub(R.id.home_red_bag_reminder);
        if (count > 0) {
            // The stub is inflated only while it is still found; later calls reuse the view kept
            // in redBagReminderView.
            if (vs != null) redBagReminderView = vs.inflate();
            ViewUtils.show(redBagReminderView);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) redBagReminderView.getLayoutParams();
            // Places the badge just right of the screen's centre: on a 1080 px wide screen at
            // density 3, the left margin is 540 + 30 = 570 px.
            lp.leftMargin = ViewUtils.getScreenWidth(App.instance()) / 2 + (int) (10 * ViewUtils.getDisplayMetrics(App.instance()).density);
            redBagReminderView.setLayoutParams(lp);
        } else ViewUtils.hide(redBagReminderView);
    }

    public void updateRedBagTip(int count) {
        final ViewStub vs = findView(R.id.red_bag_reminder_tip);
        /**
         *  3天内首启才判断
         */
        if (ActivationUtil.isActivatedWithin(3) && count > 0) {
            // The tip is inflated from its stub once, and tapping it switches to tab 1 through
            // selectTab.
            if (vs != null) redBagTipView = vs.inflate();
            ViewUtils.show(redBagTipView);
            redBagTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(1);
                }
            });
        } else ViewUtils.hide(redBagTipView);
    }
}
