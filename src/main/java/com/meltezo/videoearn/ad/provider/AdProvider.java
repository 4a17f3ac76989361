package com.meltezo.videoearn.ad.provider;

import com.meltezo.interfaces.gdt.INativeADDataRef;
import com.meltezo.videoearn.remote.model.VmAdConf;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out native ads of the GDT network for the placements of the ad config: the feed, the
 * player's banner and the end of a clip. Without a config (none loaded yet) there are no ads.
 */
public class AdProvider {

    private static VmAdConf.AdConf config;
    private static Map<String, NativeAD> loaders = new HashMap<>();

    public static void setConfig(VmAdConf.AdConf conf) {
        config = conf;
        loaders.clear();
    }

    /** 信息流广告 */
    public static INativeADDataRef fetchInfoAd() {
        return config == null ? null : fetch(config.infoAdPid);
    }

    /** 轮播图广告 */
    public static INativeADDataRef fetchLoopAd() {
        return config == null ? null : fetch(config.bannerAdPid);
    }

    /** 视频结束广告 */
    public static INativeADDataRef fetchEndAd() {
        return config == null ? null : fetch(config.videoAdPid);
    }

    private static INativeADDataRef fetch(String pid) {
        if (pid == null) return null;
        NativeAD loader = loaders.get(pid);
        if (loader == null) loaders.put(pid, loader = new NativeAD(config.appId, pid));
        List<NativeADDataRef> ads = loader.loadAD(1);
        return ads.isEmpty() ? null : ads.get(0);
    }
}
