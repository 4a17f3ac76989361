package com.meltezo.videoearn.helper;

import com.meltezo.videoearn.remote.model.VmAdConf;

/**
 * The ad config last stored from conf/settings, or the built-in defaults.
 */
public class AdConfigCache {

    public static VmAdConf.AdConf getAdConf() {
        return VmAdConf.load().getAdConf();
    }
}
