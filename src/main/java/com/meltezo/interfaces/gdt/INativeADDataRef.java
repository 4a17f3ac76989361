package com.meltezo.interfaces.gdt;

import android.view.View;

/**
 * A native ad from the GDT network: what the app shows of it and the calls it reports back.
 */
public interface INativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    /** Whether the ad promotes an app (a click downloads it). */
    boolean isAPP();

    /** 0 not installed, 1 installed, 4 downloading, 8 downloaded (ready to install). */
    int getAPPStatus();

    /** Download progress in percent. */
    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
