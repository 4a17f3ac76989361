/*
 * Starts the app: it picks the API environment, starts the X5 web engine, restores the stored user
 * into a static holder, fetches the ad configuration and starts Sensors analytics. The static
 * accessors all read the holder that initialize fills and release clears, so they only have a
 * value between those two calls. Resources are forced back to a font scale of 1, so the system
 * font size setting does not enlarge app text.
 */
package com.meltezo.videoearn.application;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.base.StringUtils;
import com.android.base.application.BaseApp;
import com.android.base.helper.DebugHelper;
import com.android.base.helper.Pref;
import com.android.base.remote.Response;
import com.meltezo.lib_tentent.X5Initializer;
import com.meltezo.videoearn.ad.provider.AdProvider;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.EnvConfig;
import com.meltezo.videoearn.helper.HPlugin;
import com.meltezo.videoearn.remote.api.AdConfigApi;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.model.VmAdConf;

/**
 * 全局环境
 */
public class App extends BaseApp {

    private static OwnerInfo ownerInfoHolder;

    public static OwnerInfo ownerInfo() {
        return ownerInfoHolder;
    }

    /**
     * 获取用户ID
     */
    public static String userId() {
        return ownerInfo().getUserId();
    }

    /**
     * 是否登陆
     */
    public static boolean isLogin() {
        return ownerInfo().isLoginStatus();
    }

    /**
     * 是否在线
     */
    public static boolean online() {
        // Online only needs a user id to be present and does not read the stored login flag, so a
        // user who is not logged in but has a saved id still counts as online.
        return StringUtils.isNotEmpty(userId());
    }

    @Override
    protected void initialize() {
        // An empty stored value falls back to production; the environment has to be set before the
        // analytics server URL is read below.
        String env = Pref.getString("apiEnv");
        if (StringUtils.isEmpty(env)) {
            EnvConfig.setEnvironment("production");
        } else {
            EnvConfig.setEnvironment(env);
        }

        DebugHelper.setDebug(false);
        X5Initializer.init(this);

        // This must run before the userId check below, because userId dereferences this holder.
        ownerInfoHolder = OwnerInfo.load();
        loadAdConfig();

        com.sensorsdata.analytics.android.sdk.SensorsDataAPI.startWithConfigOptions(this, new com.sensorsdata.analytics.android.sdk.SAConfigOptions(EnvConfig.getSensorsServerUrl()));

        if (StringUtils.isNotEmpty(userId())) {
            Analytics.trackStartup();
        }
    }

    @Override
    protected void release() {
        ownerInfoHolder = null;
    }

    public static void logout() {
        ownerInfo().logout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the font-scale reset before the superclass handles the
        // change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // setToDefaults replaces the whole configuration and puts fontScale back to 1.0, so text
        // sizes ignore the system font setting.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 获取广告配置
     */
    private void loadAdConfig() {
        // The callback gets null instead of the request holder that screen callbacks pass through
        // fragment.getRequests().
        AdConfigApi.fetch(new ResponseCallback<VmAdConf>(null) {
            @Override
            public void onSuccess(VmAdConf vmAdConf) {
                super.onSuccess(vmAdConf);
                // Plugin update settings come from the same response as the ad config, so each run
                // of initialize refreshes both.
                HPlugin.init(vmAdConf.pluginUpdateUrl, vmAdConf.pluginNeedUpdate);
                vmAdConf.toRememberable();
                AdProvider.setConfig(vmAdConf.getAdConf());
            }

            @Override
            public void onResponse(Response<VmAdConf> response) {
                // 不使用默认的响应处理
            }
        });
    }
}
