/*
 * Share content that also serves as a VideoInfo, mapping the share fields onto that interface. The
 * title and body become the title and description. The image list string is split into tags. The
 * type field, compared with APP_ID or QQ_APP_ID, drives isDownloadable and isFinished.
 * toPlatformCode turns a CH_ channel constant into a one-letter platform code.
 */
package com.meltezo.videoearn.remote.model;

import com.android.base.StringUtils;
import com.meltezo.videoearn.model.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分享信息
 */
public class VmShare extends BaseVm implements VideoInfo {
    public static final String QQ_APP_ID = "qqappid";
    public static final String APP_ID = "appid";

    public static final String CH_WECHAT = "tab_wechat";// 微信
    public static final String CH_MOMENT = "tab_wechatmoment";// 微信朋友圈
    public static final String CH_QQ = "tab_qq";// qq
    public static final String CH_QZONE = "tab_qzone";// qq空间

    public String title;// 标题
    public String body;// 描述
    public String imageUrl;// 地址
    public String imageListStr; // 图地址列表 || 分割
    public String downloadUrl; // 下载地址
    public String type; // appid qqappid

    public String ch; // 渠道

    /**
     * ch must not be null, because a switch on a null String throws NullPointerException. A
     * channel other than the four CH_ constants returns null, for example "tab_qq" gives "c".
     */
    public static String toPlatformCode(String ch) {
        String platform = null;
        switch (ch) {
            case CH_WECHAT:
                platform = "a";
                break;
            case CH_MOMENT:
                platform = "b";
                break;
            case CH_QQ:
                platform = "c";
                break;
            case CH_QZONE:
                platform = "d";
                break;
        }
        return platform;
    }

    /**
     * Splits on the literal "||", so "a||b" gives [a, b], while a string with no separator gives
     * one tag. A null or empty string gives an empty list. The split result is a fixed-size list,
     * so callers cannot add to it.
     */
    @Override public List<String> getTags() {
        List<String> strings = new ArrayList<>();
        if (StringUtils.isNotEmpty(this.imageListStr)) {
            if (this.imageListStr.contains("||")) {
                strings = Arrays.asList(this.imageListStr.split("\\|\\|"));
            } else {
                strings.add(this.imageListStr);
            }
        }
        return strings;
    }

    @Override public String getTitle() {
        return title;
    }

    @Override public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The icon URL getter returns downloadUrl.
     */
    @Override public String getIconUrl() {
        return downloadUrl;
    }

    @Override public String getDesc() {
        return body;
    }

    /**
     * True only when type equals APP_ID; a null type gives false.
     */
    @Override public boolean isDownloadable() {
        return StringUtils.contentEquals(APP_ID, this.type);
    }

    /**
     * True only when type equals QQ_APP_ID.
     */
    @Override public boolean isFinished() {
        return StringUtils.contentEquals(QQ_APP_ID, this.type);
    }

}
