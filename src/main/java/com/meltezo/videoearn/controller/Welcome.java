/*
 * Splash page that waits two seconds and then replaces itself with either Home or the
 * register/login page, chosen by online state and a saved logout flag.
 */
package com.meltezo.videoearn.controller;

import android.os.Handler;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.Pref;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;

/**
 * 欢迎页
 */
public class Welcome extends BaseFragment {

    /**
     * Static, and reset to 2000 ms on every onInit, so each welcome page waits the same time.
     */
    private static long delayMillis;

    public static Welcome newInstance() {
        return new Welcome();
    }

    @Override public int layoutId() {
        return R.layout.welcome;
    }

    /**
     * Online users go to Home. Offline users go to the login page only if the "clickedLogout"
     * preference is true, and otherwise also to Home.
     */
    @Override
    public void onInit() {
        delayMillis = 2000;
        if (App.online()) {
            navigateAfterDelay(Home.newInstance());
        } else {
            if (Pref.getBoolean("clickedLogout")) {
                navigateAfterDelay(RegisterLogin.newInstance(false, false));
            } else {
                navigateAfterDelay(Home.newInstance());
            }
        }
    }

    /**
     * Posts the replacement on a Handler bound to the calling thread's looper. The target
     * fragment's tag is generated just before the replace.
     */
    private void navigateAfterDelay(final BaseFragment fragment) {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                replaceFragment(fragment.generateTag());
            }
        }, delayMillis);
    }

    @Override public void onCache() {

    }

}
