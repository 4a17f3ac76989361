/*
 * Ad settings kept through Pref: load restores the saved copy or falls back to a new instance, and
 * toRememberable saves this object under the key that key returns. The ad settings arrive as a
 * JSON string in the private ad field. getAdConf turns that string into an AdConf each time it is
 * called, or uses the built-in defaults when ad is null.
 */
package com.meltezo.videoearn.remote.model;

import com.android.base.helper.Pref;
import com.android.base.helper.GsonProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置
 */
public class VmAdConf extends BaseVm implements Pref.Rememberable {
    public boolean pluginNeedUpdate;// 是否需要升级插件
    public String pluginUpdateUrl;// 插件升级地址
    public String shareQRCodeAddress = "http://www.app.example/";// 分享二维码地址
    private String ad;// 广告配置 JSON

    /**
     * 广告配置
     */
    public AdConf getAdConf() {
        // Parses on every call, so each result is a new object and edits to it never reach the ad
        // string.
        return ad != null
                ? GsonProvider.getGson().fromJson(ad, AdConf.class)
                : defaultAdConf();
    }

    public Pref.Rememberable toRememberable() {
        return Pref.save(this);
    }

    @Override public String key() {
        // Using the class name as the key means there is a single saved slot for this class.
        return getClass().getName();
    }

    public static VmAdConf load() {
        VmAdConf config = Pref.restore(VmAdConf.class);
        // Falls back to a new instance, so load never returns null.
        if (config == null) config = new VmAdConf();
        return config;
    }

    /**
     * Builds a fresh AdConf on each call, so a caller may change it freely. It sets info-feed
     * positions 2, 4, 14 and 19 and detail positions 2 and 9. Banners get 3 items, an interval of
     * 5 and 3 loops.
     */
    public static AdConf defaultAdConf() {
        AdConf conf = new AdConf();
        conf.appId = "YOUR_AD_APP_ID";
        conf.infoAdPid = "YOUR_INFO_AD_PID";
        conf.infoAdPos = new ArrayList<>();
        conf.infoAdPos.add(2);
        conf.infoAdPos.add(4);
        conf.infoAdPos.add(14);
        conf.infoAdPos.add(19);
        conf.bannerAdPid = "YOUR_BANNER_AD_PID";
        conf.bannerAdInterval = 5;
        conf.bannerAdNum = 3;
        conf.bannerAdLoop = 3;
        conf.detailAdPid = "YOUR_DETAIL_AD_PID";
        conf.detailAdPos = new ArrayList<>();
        conf.detailAdPos.add(2);
        conf.detailAdPos.add(9);
        conf.videoAdPid = "YOUR_VIDEO_AD_PID";
        conf.defaultAd = createDefaultAd();
        return conf;
    }

    /**
     * 默认广告
     */
    private static DefaultAd createDefaultAd() {
        DefaultAd ad = new DefaultAd();
        ad.url = "https://jump.ads.example/s?spm=m-36664853837071-ms-f-801&ch=mzphd_";
        ad.imgUrl = "http://images.app.example/upload/nap/20dd210e88a79acdd208c14ea3ba25a7.png";
        ad.title = "速抢万元工作，让你“薪”满意足";
        return ad;
    }

    public static class AdConf extends BaseVm {
        public String appId;// app的id
        public String infoAdPid; // 信息流广告id
        public List<Integer> infoAdPos; // 信息流广告位置

        public String bannerAdPid; // 轮播图广告id
        public int bannerAdInterval; // 轮播图时间间隔
        public int bannerAdNum; // 轮播图数量
        public int bannerAdLoop; //轮播图循环次数

        public String detailAdPid;// 详情广告id
        public List<Integer> detailAdPos; // 详情广告位置

        public String videoAdPid;// 视频广告id

        public DefaultAd defaultAd; // 默认广告
    }

    public static class DefaultAd extends BaseVm {
        public String imgUrl;
        public String title;
        public String url;
    }
}
