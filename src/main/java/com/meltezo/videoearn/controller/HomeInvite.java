/*
 * Shows the invite tab: income earned from apprentices, a red-bag wallet with a count badge, and a
 * list of invite tasks, all filled from one server fetch of VmInvitePage. onInit first binds an
 * empty page so the views show defaults before the network answers. After that, onResume and
 * pull-to-refresh call loadInvitePage, whose success stores redBagList and rebinds everything
 * through bindPage. Tapping the wallet opens the first red bag in redBagList; handleRedBagResult
 * then removes it, updates the badge here and on the Home host, and fetches the page again. Task
 * rows carry their VmTask as the view tag, so one shared listener routes taps by task id.
 */
package com.meltezo.videoearn.controller;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.CollectionUtils;
import com.android.base.Task;
import com.android.base.helper.MoneyFormat;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.bumptech.glide.Glide;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.AnimationHelper;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.LoginPrompts;
import com.meltezo.videoearn.helper.RedbagDialogs;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmInvitePage;
import com.meltezo.videoearn.remote.model.VmOpenRedBag;
import com.meltezo.videoearn.remote.model.VmTask;

import java.util.List;

public class HomeInvite extends HomeTab implements View.OnClickListener {
    /**
     * Host tab container, set only by newInstance; updateRedBagBadge checks it for null before
     * pushing counts to it.
     */
    private Home home;

    private SwipeRefreshLayout refreshLayout;
    private TextView totalIncomeText;
    private TextView todayIncomeText;
    private TextView prenticeCountText;
    private TextView redBagCountText;
    private LinearLayout tasksContainer;

    /**
     * Null until the first successful fetch, then replaced by each fetch. The wallet always opens
     * index 0, and opened bags are removed locally so the badge drops before the refetch returns.
     */
    private List<VmInvitePage.RedBag> redBagList;
    private ImageView walletView;
    private ImageView walletTipView;
    private View walletContainer;

    /**
     * Passed to the login prompts; once the user logs in, it asks the host to reload its red-bag
     * count.
     */
    final Task loginCallback = new Task() {
        @Override
        public void run() {
            home.loadRedBagCount();
        }
    };

    public static HomeInvite newInstance(Home home) {
        HomeInvite homeInvite = new HomeInvite();
        homeInvite.home = home;
        return homeInvite;
    }

    @Override
    public int layoutId() {
        return R.layout.home_invite;
    }

    @Override
    public void onInit() {
        refreshLayout = findView(R.id.home_invite_refresh);
        refreshLayout.setColorSchemeResources(R.color.color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInvitePage();
            }
        });

        totalIncomeText = findView(R.id.home_invite_prentice_total_income);
        todayIncomeText = findView(R.id.home_invite_prentice_today_income);
        redBagCountText = findView(R.id.home_invite_redbag_count);
        walletContainer = findView(R.id.home_invite_wallet_container);
        prenticeCountText = findView(R.id.home_invite_prentice_count);

        findView(R.id.home_invite_prentice_container).setOnClickListener(this);
        findView(R.id.home_invite_reward_container).setOnClickListener(this);

        walletTipView = findView(R.id.home_invite_wallet_tip);
        walletView = findView(R.id.home_invite_wallet);
        walletView.setOnClickListener(this);
        // dontAnimate turns off Glide's transition, so the wallet image appears without a fade.
        Glide.with(this).load(R.mipmap.home_invite_wallet).dontAnimate().into(walletView);

        TextView rewardText = findView(R.id.home_invite_reward);
        // Html.fromHtml renders the constant markup as two differently coloured runs: a gray label
        // followed by a bold red reward text.
        rewardText.setText(Html.fromHtml("<font color='#333333'>邀请好友</font><font color='#ff5645'><b>奖励4000金币</b></font>"));
        tasksContainer = findView(R.id.home_invite_tasks);
        // redBagList is still null here, so binding an empty page also hides the wallet (count 0)
        // until real data arrives.
        showEmptyPage();
    }

    @Override
    public void onCache() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is fetched again on every resume, so counts and tasks catch up with anything
        // changed on other pages.
        loadInvitePage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_invite_wallet:
                Analytics.trackClick("task_hall", "red_packet");
                // The click is tracked even when there is nothing to open; openRedBag only runs
                // when at least one bag is listed.
                if (CollectionUtils.isNotEmpty(redBagList)) {
                    openRedBag();
                }
                break;
            case R.id.home_invite_prentice_container:
                addFragment(Prentice.newInstance());
                break;
            case R.id.home_invite_reward_container:
                Analytics.trackClick("task_hall", "invite_task");
                addFragment(Invitation.newInstance());
                break;
        }
    }

    private void loadInvitePage() {
        // Only onSuccess replaces redBagList and rebinds. onResponse also stops the spinner, so a
        // failed fetch keeps the old list and figures.
        UserApi.fetchInvitePage(new ResponseCallback<VmInvitePage>(requests) {
            @Override
            public void onSuccess(VmInvitePage vmInvitePage) {
                super.onSuccess(vmInvitePage);
                refreshLayout.setRefreshing(false);
                redBagList = vmInvitePage.redBagList;
                bindPage(vmInvitePage);
            }

            @Override
            public void onResponse(Response<VmInvitePage> response) {
                super.onResponse(response);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The bag and its id are captured before the dialog, so the request opens the bag that was
     * first when the wallet was tapped. Long.valueOf throws NumberFormatException if the id is not
     * numeric.
     */
    private void openRedBag() {
        if (!CollectionUtils.isEmpty(redBagList)) {
            final VmInvitePage.RedBag redBag = redBagList.get(0);
            final String redBagId = redBag.id;
            // The open request is sent only from the Task that RedbagDialogs.showRedbagOpen runs.
            RedbagDialogs.showRedbagOpen(getHostActivity(), new Task() {
                @Override
                public void run() {
                    UserApi.openRedBag(Long.valueOf(redBagId), new ResponseCallback<VmOpenRedBag>(requests) {
                        @Override
                        public void onRequestStart(int requestId) {
                            super.onRequestStart(requestId);
                            // The wallet stays disabled while the request is in flight, so
                            // repeated taps cannot send a second open for the same bag.
                            getStateView().showLoading();
                            walletView.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(VmOpenRedBag vmOpenRedBag) {
                            super.onSuccess(vmOpenRedBag);
                            getStateView().hideLoading();
                            walletView.setEnabled(true);

                            handleRedBagResult(vmOpenRedBag, redBag);
                        }

                        @Override
                        public void onResponse(Response<VmOpenRedBag> response) {
                            super.onResponse(response);
                            // Loading is hidden and the wallet re-enabled on any response, not
                            // only on success.
                            getStateView().hideLoading();
                            walletView.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Picks the follow-up from creditStatus. WARN credits the bag, and closing the success dialog
     * leads to a login prompt. EXCEED keeps the bag in the list and only shows the income-cap
     * login prompt. Any other value credits the bag and shows a plain success dialog. Switching on
     * a null String throws NullPointerException, so creditStatus must be set.
     */
    private void handleRedBagResult(VmOpenRedBag vmOpenRedBag, final VmInvitePage.RedBag redBag) {
        switch (vmOpenRedBag.creditStatus) {
            case "WARN":
                // Removes the same instance that openRedBag took from index 0.
                redBagList.remove(redBag);
                RedbagDialogs.showRedbagSuccessWithCallback(getHostActivity(), redBag.desc, vmOpenRedBag.amount, vmOpenRedBag.isNotGold(), new Task() {
                    @Override
                    public void run() {
                        LoginPrompts.showLoginRequiredPrompt(HomeInvite.this, loginCallback);
                    }
                });
                // The badge is updated at once from the shortened local list, and the refetch then
                // brings the list in line with the server.
                updateRedBagBadge();
                loadInvitePage();
                break;
            case "EXCEED":
                LoginPrompts.showIncomeCapLoginPrompt(this, loginCallback);
                break;
            default:
                redBagList.remove(redBag);
                RedbagDialogs.showRedbagSuccess(getHostActivity(), redBag.desc, vmOpenRedBag.amount, vmOpenRedBag.isNotGold());
                updateRedBagBadge();
                loadInvitePage();
                break;
        }
    }

    private void showEmptyPage() {
        bindPage(new VmInvitePage());
    }

    private void bindPage(VmInvitePage vmInvitePage) {
        // The prefix "收徒累积收益(元)" is 9 characters, so the newline sits at index 9. For
        // "收徒累积收益(元)\n12.34" (length 15), size 26 applies to indices 9 to 15, which is the line
        // holding the amount.
        String totalIncomeDesc = "收徒累积收益(元)\n" + MoneyFormat.format(vmInvitePage.creditCount);
        totalIncomeText.setText(SpanBuilder.create(totalIncomeDesc).textSize(26, 9, totalIncomeDesc.length()).build());

        // This prefix has 10 characters, so the large size starts at index 10, again at the
        // newline.
        String todayIncomeDesc = "收徒今日收益(金币)\n" + vmInvitePage.goldCount;
        todayIncomeText.setText(SpanBuilder.create(todayIncomeDesc).textSize(26, 10, todayIncomeDesc.length()).build());

        this.prenticeCountText.setText(vmInvitePage.apprenticeCount);

        // Uses the redBagList field, not the page argument; onSuccess assigns the field before
        // calling bindPage.
        updateRedBagBadge();

        bindTasks(vmInvitePage.taskList);
    }

    /**
     * Counts the listed bags (null or empty gives 0) and mirrors the count to the host's reminder
     * and tip. With 2 bags, the wallet and tip are shown, shaken, and labelled "2"; with 0, both
     * are hidden and the old label text is left in place.
     */
    private void updateRedBagBadge() {
        int count = 0;
        if (CollectionUtils.isNotEmpty(redBagList)) {
            count = redBagList.size();
        }

        if (home != null) {
            home.updateRedBagReminder(count);
            home.updateRedBagTip(count);
        }

        if (count > 0) {
            ViewUtils.show(walletContainer);
            ViewUtils.show(walletTipView);
            AnimationHelper.shake(walletContainer);
            redBagCountText.setText(String.valueOf(count));
        } else {
            ViewUtils.hide(walletContainer);
            ViewUtils.hide(walletTipView);
        }
    }

    /**
     * Shared by every uncompleted task row and reads the VmTask stored as the row tag. Id "1"
     * opens phone binding and id "2" opens invite-code entry; any other id does nothing.
     */
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VmTask task = (VmTask) v.getTag();
            if (task != null) {
                switch (task.id) {
                    case "1":
                        Analytics.trackClick("task_hall", "binding_task");
                        addFragment(TaskBindPhone.newInstance());
                        break;
                    case "2":
                        Analytics.trackClick("task_hall", "input_task");
                        // Invite-code entry needs a login. When logged out, a prompt is shown, and
                        // after login the red-bag count is reloaded before the page opens.
                        if (App.isLogin()) {
                            addFragment(TaskInviteCode.newInstance());
                        } else {
                            Analytics.trackClick("longin_popup", "login");
                            LoginPrompts.showLoginRedbagPrompt(HomeInvite.this, new Task() {
                                @Override
                                public void run() {
                                    home.loadRedBagCount();
                                    addFragment(TaskInviteCode.newInstance());
                                }
                            });
                        }
                        break;
                }
            }
        }
    };


    /**
     * The container is cleared before each bind, so refreshes never stack duplicate rows. A null
     * or empty list leaves it empty.
     */
    private void bindTasks(List<VmTask> taskList) {
        tasksContainer.removeAllViews();
        if (CollectionUtils.isEmpty(taskList)) {
            return;
        }

        // Orange marks the reward of a task still open, and gray marks a completed one.
        int redColor = Color.parseColor("#FE9526");
        int gray = Color.parseColor("#999999");
        int darkGray = Color.parseColor("#3C3C3C");
        for (int i = 0; i < taskList.size(); i++) {
            View itemView = ViewUtils.inflateLayout(R.layout.home_invite__item, tasksContainer);
            TextView taskText = (TextView) itemView.findViewById(R.id.home_invite_task_title_desc);
            TextView rewardText = (TextView) itemView.findViewById(R.id.home_invite_task_reward);
            VmTask task = taskList.get(i);
            itemView.setTag(task);
            // Completed tasks are not clickable
            if (!task.isCompleted()) {
                itemView.setOnClickListener(taskClickListener);
            }
            // Only the title part is styled. For the title "绑定手机" (length 4), indices 0 to 4 get
            // 16sp and dark gray, and the text after the newline keeps the default style.
            String taskDesc = task.title + "\n" + task.desc;
            int titleLength = task.title.length();
            taskText.setText(SpanBuilder.create(taskDesc)
                    .textSize(16, 0, titleLength).textColor(darkGray, 0, titleLength).build());
            if (task.isCompleted()) {
                taskText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.task_complete, 0, 0, 0);
                rewardText.setTextColor(gray);
            } else {
                taskText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.task_not_complete, 0, 0, 0);
                rewardText.setTextColor(redColor);
            }
            rewardText.setText(task.rewardDesc);
        }
    }
}
