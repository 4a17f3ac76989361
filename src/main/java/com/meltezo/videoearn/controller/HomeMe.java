/*
 * Runs the "me" tab: login state and invite code, income figures, and entry points to the coin
 * description, mall, help, settings and an earnings overlay. onInit binds an empty VmIncome so the
 * text views have default values. Each onResume refreshes the login display and then fetches
 * income. A successful fetch both rebinds the figures and caches them in income, which the overlay
 * reads later. The login and settings pages report back through finish listeners, so other tabs or
 * the login display are refreshed only after a successful result.
 */
package com.meltezo.videoearn.controller;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.base.controller.PageFragment;
import com.android.base.helper.MoneyFormat;
import com.android.base.helper.SpanBuilder;
import com.android.base.remote.Response;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.EnvConfig;
import com.meltezo.videoearn.helper.UrlBuilder;
import com.meltezo.videoearn.sdk.HelpLauncher;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmIncome;

import java.util.Locale;

public class HomeMe extends HomeTab implements View.OnClickListener {
    private TextView idText;
    private TextView loginButton;
    private TextView todayCoinsText;
    private TextView totalEarnText;
    private TextView yesterdayEarnText;
    private TextView balanceText;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last successfully fetched income, null until then. showEarnOverlay falls back to "xx"
     * placeholders while it is null.
     */
    private VmIncome income;
    private Home home;

    public static HomeMe newInstance(Home home) {
        HomeMe homeMe = new HomeMe();
        homeMe.home = home;
        return homeMe;
    }

    @Override
    public int layoutId() {
        return R.layout.home_me;
    }

    @Override
    public void onInit() {
        swipeRefresh = findView(R.id.home_me_swipe);
        swipeRefresh.setColorSchemeResources(R.color.color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        idText = findView(R.id.home_me_id);
        loginButton = findView(R.id.home_me_login);
        loginButton.setOnClickListener(this);

        findView(R.id.home_me_earns).setOnClickListener(this);
        todayCoinsText = findView(R.id.home_me_today_coins_earned);
        totalEarnText = findView(R.id.home_me_total_earn);
        yesterdayEarnText = findView(R.id.home_me_earn_yesterday);
        balanceText = findView(R.id.home_me_earn_balance);

        findView(R.id.home_me_what_is_coin).setOnClickListener(this);

        findView(R.id.home_me_settings).setOnClickListener(this);

        findView(R.id.home_me_feedback).setOnClickListener(this);

        findView(R.id.home_me_shop).setOnClickListener(this);

        // Only fills the views with defaults; income stays null, so the overlay still shows
        // placeholders until a fetch succeeds.
        bindIncome(new VmIncome());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login can change on other pages, so the header is updated on every resume before income
        // is reloaded.
        updateLoginState();
        refresh();
    }

    /**
     * Shared entry point for pull-to-refresh and onResume.
     */
    public void refresh() {
        loadIncome();
    }

    @Override
    public void onCache() {
    }

    private void updateLoginState() {
        if (App.isLogin()) {
            loginButton.setVisibility(View.GONE);
            // The invite code shown is the user id, the same value the Invitation page shows and
            // copies.
            idText.setText("我的邀请码:" + App.userId());
            idText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.logged_in_avatar, 0, 0, 0);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            idText.setText("未登录");
            idText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.unlog_in_avatar, 0, 0, 0);
        }
    }

    private void loadIncome() {
        // Only onSuccess replaces `income`, so a failed fetch keeps the previously cached figures;
        // either way the spinner stops.
        UserApi.fetchIncome(new ResponseCallback<VmIncome>(requests) {
            @Override
            public void onSuccess(VmIncome vmIncome) {
                super.onSuccess(vmIncome);
                swipeRefresh.setRefreshing(false);
                income = vmIncome;
                bindIncome(vmIncome);
            }

            @Override
            public void onResponse(Response<VmIncome> response) {
                super.onResponse(response);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void bindIncome(VmIncome vmIncome) {
        if (vmIncome != null) {
            todayCoinsText.setText(vmIncome.formatGold());

            // Each prefix such as "累积收益(元)" is 7 characters. Indices 0 to 7 get gray at 13sp, and
            // the amount after the newline keeps the view's own style; the other two labels also
            // have 7-character prefixes.
            String totalEarnDesc = String.format(Locale.CHINA, "累积收益(元)\n%s", MoneyFormat.format(vmIncome.creditIncome));
            totalEarnText.setText(SpanBuilder.create(totalEarnDesc).textColor(Color.parseColor("#999999"), 0, 7).textSize(13, 0, 7).build());

            String yesterdayDesc = String.format(Locale.CHINA, "昨日收益(元)\n%s", MoneyFormat.format(vmIncome.creditYesterday));
            yesterdayEarnText.setText(SpanBuilder.create(yesterdayDesc).textColor(Color.parseColor("#999999"), 0, 7).textSize(13, 0, 7).build());

            String balanceDesc = String.format(Locale.CHINA, "钱包余额(元)\n%s", MoneyFormat.format(vmIncome.creditAvailable));
            balanceText.setText(SpanBuilder.create(balanceDesc).textColor(Color.parseColor("#999999"), 0, 7).textSize(13, 0, 7).build());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_me_what_is_coin:
                // The fixed description page is opened with the common query parameters added by
                // UrlBuilder.
                addFragment(Browser.newInstance(UrlBuilder.from("http://www.videoapp.example/video/description.html").addCommonParams().getUrl()));
                break;
            case R.id.home_me_login:
                Analytics.trackClick("personal_center", "login");
                // On a successful login, the feeds tab reloads its reward info and the host
                // reloads the red-bag count. Both calls are skipped if the host has no feeds tab.
                addFragment(RegisterLogin.newInstance(true, true).setFinishListener(new PageFragment.FinishListener() {
                    @Override
                    public void onFinish(PageFragment.TitleListener result) {
                        if (result.isSuccess()) {
                            HomeFeeds feedsTab = home.getFeedsTab();
                            if (feedsTab != null) {
                                feedsTab.loadRewardInfo();
                                home.loadRedBagCount();
                            }
                        }
                    }
                }));
                break;
            case R.id.home_me_earns:
                Analytics.trackClick("personal_center", "data_panel");
                showEarnOverlay();
                break;
            case R.id.home_me_shop:
                Analytics.trackClick("personal_center", "mall");
                // The mall URL is a format template from EnvConfig, filled with the user id and
                // the owner's ticket.
                addFragment(Browser.newInstance(String.format(Locale.CHINA, EnvConfig.getMallUrl(), App.userId(), App.ownerInfo().getTicket())));
                break;
            case R.id.home_me_feedback:
                Analytics.trackClick("personal_center", "help");
                // The help launcher is initialised, opened and shown in this order on every tap.
                HelpLauncher.init();
                HelpLauncher.open();
                HelpLauncher.show();
                break;
            case R.id.home_me_settings:
                Analytics.trackClick("personal_center", "setting");
                // A successful result from Settings refreshes the header, for example after the
                // user logs out there.
                addFragment(Settings.newInstance().setFinishListener(new PageFragment.FinishListener() {
                    @Override
                    public void onFinish(PageFragment.TitleListener result) {
                        if (result.isSuccess()) {
                            updateLoginState();
                        }
                    }
                }));
                break;
        }
    }

    /**
     * The four strings are built before the overlay exists, so it shows the cached values from the
     * last successful fetch. Today's value is the raw gold count here, not formatGold as on the
     * tab.
     */
    private void showEarnOverlay() {
        String earnToday;
        String earnTotal;
        String earnYesterday;
        String earnBalance;
        if (income == null) {
            earnToday = earnTotal = earnYesterday = earnBalance = "xx";
        } else {
            earnToday = String.valueOf(income.gold);
            earnTotal = MoneyFormat.format(income.creditIncome);
            earnYesterday = MoneyFormat.format(income.creditYesterday);
            earnBalance = MoneyFormat.format(income.creditAvailable);
        }
        // Each overlay line fills its %1$s slot with one of the prepared strings.
        Overlay.newOverlayWithLayout(R.layout.__user_earn_tip)
                .setOnViewCreatedListener(new Overlay.OverlayCreatedListener() {
                    @Override
                    public void onOverlayCreated(Overlay overlay, View contentView) {
                        TextView earnTodayView = (TextView) contentView.findViewById(R.id.home_me_overlay_today_coins_earned);
                        earnTodayView.setText(String.format(Locale.CHINA, "今日获得金币数：%1$s", earnToday));
                        TextView earnTotalView = (TextView) contentView.findViewById(R.id.home_me_overlay_total_earned);
                        earnTotalView.setText(String.format(Locale.CHINA, "累计收益（元）：%1$s", earnTotal));
                        TextView earnYesterdayView = (TextView) contentView.findViewById(R.id.home_me_overlay_yesterday_earned);
                        earnYesterdayView.setText(String.format(Locale.CHINA, "昨日收益（元）：%1$s", earnYesterday));
                        TextView earnBalanceView = (TextView) contentView.findViewById(R.id.home_me_overlay_balance);
                        earnBalanceView.setText(String.format(Locale.CHINA, "钱包余额（元）：%1$s", earnBalance));
                    }
                }).show(getFragmentManager());
    }
}
