/*
 * Settings page with two actions, clearing caches and logging out, both dispatched from onClick.
 * The logout entry is shown only when App.isLogin() is true at init, and the version label is
 * built from DeviceInfo.versionName. Clearing deletes files on ThreadPool while the UI shows a
 * fixed-length spinner; logout calls the server and App.logout, records a Pref flag and replaces
 * the controller stack with the login screen.
 */
package com.meltezo.videoearn.controller;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.base.config.DeviceInfo;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.thread.BaseTask;
import com.meltezo.videoearn.thread.ThreadPool;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.ApkDownloader;
import com.meltezo.videoearn.helper.CacheManager;
import com.meltezo.videoearn.remote.api.UserApi;

import java.io.File;

public class Settings extends BaseFragment implements View.OnClickListener {

    public static Settings newInstance() {
        return new Settings();
    }

    @Override
    public int layoutId() {
        return R.layout.settings;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("设置");
        ((TextView) findView(R.id.settings_clear_cache)).setOnClickListener(this);
        TextView logoutView = findView(R.id.settings_logout);
        logoutView.setOnClickListener(this);
        if (App.isLogin())
            logoutView.setVisibility(View.VISIBLE);
        else
            logoutView.setVisibility(View.GONE);

        ((TextView) findView(R.id.settings_version)).setText("当前版本:" + DeviceInfo.versionName + (App.isLogin() ? "" : App.online() ? (":" + App.userId()) : ""));
    }

    @Override
    public void onCache() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_clear_cache: {
                Analytics.trackClick("settings", "wipe_cache");
                // Memory is cleared on the calling thread; only the file deletion under the
                // external storage APK directory is moved onto ThreadPool.
                CacheManager.getInstance().clearMemory();
                ThreadPool.execute(new BaseTask() {
                    @Override
                    protected void execute() {
                        CacheManager.getInstance().deleteFiles(Environment.getExternalStorageDirectory()
                                + File.separator + ApkDownloader.apkDir, false);
                    }
                });
                // The spinner and success toast follow a fixed 200 ms delay posted on the root
                // view, independent of when the background delete finishes.
                getStateView().showLoading();
                getRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getStateView().hideLoading();
                        ToastUtils.show("清除成功");
                    }
                }, 200);
                break;
            }
            case R.id.settings_logout: {
                Analytics.trackClick("settings", "logout");
                logout();
                break;
            }
        }
    }

    //登出
    private void logout() {
        // Passed a null callback, so no response is handled here; the local logout steps below run
        // right after this call.
        UserApi.logout(null);
        App.logout();
        // Records an explicit logout under Pref key "clickedLogout".
        Pref.edit()
                .putBoolean("clickedLogout", true)
                .apply();
        // Clears the controller's stack first so the login screen opens without the previous pages
        // beneath it.
        getController().clearStack();
        MainActivity.open(RegisterLogin.newInstance(false, false));
    }
}
