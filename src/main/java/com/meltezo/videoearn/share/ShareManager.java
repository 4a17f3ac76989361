package com.meltezo.videoearn.share;

import android.app.Fragment;
import android.net.Uri;

import com.android.base.helper.ToastUtils;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.ApkDownloader;
import com.meltezo.videoearn.helper.ShareUtil;
import com.meltezo.videoearn.model.VideoInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat sharing through the open SDK, and in-app download of shared apps.
 */
public class ShareManager {
    private static final String WX_APP_ID = "WX_APP_ID";
    private static final Map<String, String> APP_IDS = new HashMap<>();

    static {
        APP_IDS.put(WX_APP_ID, "wx00000000000000a0");
        APP_IDS.put("WX_APP_ID_QQ", "wx00000000000000a1");
        APP_IDS.put("WX_APP_ID_QQ_BROWSER", "wx00000000000000a2");
        APP_IDS.put("WX_APP_ID_QQ_DOWNLOADER", "wx00000000000000a3");
    }

    private static ShareManager instance;
    private IWXAPI wxApi;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(App.instance(), APP_IDS.get(WX_APP_ID), false);
            wxApi.registerApp(APP_IDS.get(WX_APP_ID));
        }
        return wxApi;
    }

    public void download(VideoInfo video) {
        ToastUtils.show("开始下载");
        downloadInBackground(video);
    }

    public void downloadInBackground(VideoInfo video) {
        String url = video.getIconUrl();
        ApkDownloader.downloadApkInBackground(App.instance(), Uri.parse(url).getLastPathSegment(), url);
    }

    /**
     * Sends the share link to a WeChat chat under the app id kept at key. The transaction names
     * the app package it goes through. Returns whether WeChat is installed and took the request.
     */
    public boolean shareToApp(VideoInfo video, Fragment fragment, String key, String pkg) {
        IWXAPI api = WXAPIFactory.createWXAPI(fragment.getActivity(), APP_IDS.get(key), false);
        api.registerApp(APP_IDS.get(key));
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(video.getIconUrl()));
        message.title = video.getTitle();
        message.description = video.getDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = pkg + ":" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.isWXAppInstalled() && api.sendReq(req);
    }

    /**
     * As shareToApp; when WeChat does not take the request, shares the default image with the text.
     */
    public void shareToAppWithFallback(VideoInfo video, Fragment fragment, String key, String pkg) {
        if (!shareToApp(video, fragment, key, pkg)) {
            ShareUtil.shareImageByUrl(fragment, ShareUtil.formatShareText(video), "");
        }
    }
}
