package com.meltezo.videoearn.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.remote.model.VmShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a link card to QQ friends or Qzone through the QQ open SDK.
 */
public class QqShareManager {
    private static final String QQ_APP_ID = "1100000001";
    private static QqShareManager instance;
    private Tencent tencent;

    public static synchronized QqShareManager getInstance() {
        if (instance == null) {
            instance = new QqShareManager();
        }
        return instance;
    }

    private Tencent tencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, App.instance());
        }
        return tencent;
    }

    /** The parameters both shares send: the share's title, text and page. */
    private static Bundle params(VmShare share) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", share.title);
        params.putString("summary", share.body);
        params.putString("targetUrl", share.downloadUrl);
        return params;
    }

    public void shareToQq(Activity activity, VmShare share, IUiListener listener) {
        Bundle params = params(share);
        params.putString("imageUrl", share.imageUrl);
        tencent().shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Activity activity, VmShare share, IUiListener listener) {
        Bundle params = params(share);
        ArrayList<String> images = new ArrayList<>(share.getTags());
        if (images.isEmpty()) {
            images.add(share.imageUrl);
        }
        params.putStringArrayList("imageUrl", images);
        tencent().shareToQzone(activity, params, listener);
    }
}
