/*
 * Hosts every page in one activity: the static self reference lets open() push any PageFragment
 * onto this activity's fragment controller from other screens. Start-up sets crash reporting, may
 * request a guest user, shows the welcome page, records first-start and activation markers and
 * fetches upgrade info. When a guest user arrives, owner info is updated, then each registered
 * id-generated listener runs. Back presses pop pages until none is below the current one; after
 * that, two presses within a second finish the activity.
 */
package com.meltezo.videoearn.controller;

import com.android.base.Task;
import com.android.base.controller.BaseActivity;
import com.android.base.controller.FragmentController;
import com.android.base.controller.PageFragment;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.android.base.remote.Response;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.ActivationUtil;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.FirstStartUtil;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UpgradeApi;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmUpgrade;
import com.meltezo.videoearn.remote.model.VmUser;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in onInit and not cleared in this class; open() and RegisterLogin reach the
     * activity through it, and open() does nothing while it is null.
     */
    public static MainActivity self;
    /**
     * Millisecond time of the previous root back press; it starts at 0, so the first press always
     * gets the toast rather than exiting.
     */
    private long lastBackPressTime;

    /**
     * 开启一个新页面
     */
    public static void open(PageFragment page) {
        if (MainActivity.self != null) {
            try {
                // A FragmentException is only printed, so callers of open() get no sign that the
                // push failed.
                MainActivity.self.fragmentController.push(page, MainActivity.self.viewId());
            } catch (FragmentController.FragmentException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onInit() {
        self = this;
        Fabric.with(MainActivity.this, new Crashlytics());
        // The guest user is requested only while App.online() is false and the "clickedLogout"
        // preference is not set.
        if (!App.online() && !Pref.getBoolean("clickedLogout", new boolean[0])) {
            loadUser();
        }
        open(Welcome.newInstance());
        FirstStartUtil.markFirstStartTime();
        // addOnIdGeneratedListener and removeOnIdGeneratedListener use this list, so they may be
        // called only after onInit has run.
        idGeneratedListeners = new ArrayList<>();
        ActivationUtil.markActivation();
        checkUpgrade();
    }

    private void loadUser() {
        UserApi.generateGuestUser(new ResponseCallback<VmUser>(null) {
            @Override
            public void onSuccess(VmUser user) {
                super.onSuccess(user);
                if (user != null) {
                    // Owner info is updated before the listeners run, so they see the new id and
                    // ticket; a guest gets an empty phone and false, where login and registration
                    // pass the phone and true.
                    App.ownerInfo().update(user.userId, user.ticket, "", false);
                    // Listeners run in the order they were added and null entries are skipped; the
                    // list is not cleared afterwards.
                    for (Task listener : idGeneratedListeners) {
                        if (listener != null) {
                            listener.run();
                        }
                    }
                    Analytics.trackStartup();
                }
            }
        });
    }

    private List<Task> idGeneratedListeners;

    public void addOnIdGeneratedListener(Task listener) {
        idGeneratedListeners.add(listener);
    }

    public void removeOnIdGeneratedListener(Task listener) {
        idGeneratedListeners.remove(listener);
    }


    @Override
    public void onBackPressed() {
        // With no controller, or with a page below the current one, default handling applies;
        // double-back exit is used only on the root page.
        if (fragmentController == null || fragmentController.previous() != null) {
            super.onBackPressed();
        } else {
            exitOnDoubleBack();
        }
    }

    /**
     * 实现双击退出应用功能
     */
    protected void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        // Example: presses at 5000 ms and 5800 ms differ by 800, which is at most 1000, so the
        // second press finishes; a second press at 6200 ms only shows the toast again.
        if (now - lastBackPressTime <= 1000) {
            finish();
        } else {
            ToastUtils.show("再按一次返回退出应用");
        }
        lastBackPressTime = now;
    }

    private void checkUpgrade() {
        UpgradeApi.fetchUpgrade(new ResponseCallback<VmUpgrade>(null) {
            @Override
            public void onSuccess(VmUpgrade vmUpgrade) {
                super.onSuccess(vmUpgrade);
                vmUpgrade.showUpgradeDialog(MainActivity.this);
            }

            // Overridden without calling super, so the base callback's response handling is not
            // applied to the upgrade check.
            @Override
            public void onResponse(Response<VmUpgrade> response) {
                // NOOP
            }
        });
    }
}
