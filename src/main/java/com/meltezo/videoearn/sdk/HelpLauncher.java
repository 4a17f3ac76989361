package com.meltezo.videoearn.sdk;

import com.meltezo.videoearn.controller.Browser;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.helper.EnvConfig;
import com.meltezo.videoearn.helper.UrlBuilder;

/**
 * The help and feedback page: init builds its address for the current user and device, open
 * makes the page and show puts it on the page stack.
 */
public class HelpLauncher {
    private static String url;
    private static Browser page;

    public static void init() {
        url = UrlBuilder.from(EnvConfig.getWebHost() + "help/feedback.html").addCommonParams().getUrl();
    }

    public static void open() {
        page = Browser.newInstance(url);
    }

    public static void show() {
        MainActivity.open(page);
        page = null;
    }
}
