/*
 * Receives intents from the WeChat SDK and passes them to the IWXAPI from ShareManager for
 * parsing. Each resulting request or response is then relayed to every handler in a static list,
 * after which the activity finishes. Handlers join through add and leave through remove or
 * removeAll.
 */
package com.meltezo.videoearn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltezo.videoearn.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so registrations outlive any single activity instance; add keeps the list free of
     * duplicates.
     */
    private static List<IWXAPIEventHandler> handlers = new ArrayList<>();

    public static boolean add(IWXAPIEventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
        // Always returns true, even when the handler was already present.
        return true;
    }

    public static boolean remove(IWXAPIEventHandler handler) {
        return handlers.remove(handler);
    }

    public static boolean removeAll() {
        handlers.clear();
        return true;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If handleIntent throws, the stack trace is printed and the activity closes at once.
        try {
            ShareManager.getInstance().getWxApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the fresh data reaches handleIntent.
        setIntent(intent);
        ShareManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override public void onReq(BaseReq req) {
        // A copy, so a handler may remove itself while the event is handed on.
        for (IWXAPIEventHandler h : new ArrayList<>(handlers)) {
            // A null entry is dropped from the list rather than called.
            if (h == null) remove(h);
            else h.onReq(req);
        }
        // Closes the activity once every handler has seen the request.
        finish();
    }

    @Override public void onResp(BaseResp resp) {
        for (IWXAPIEventHandler h : new ArrayList<>(handlers)) {
            if (h == null) remove(h);
            else h.onResp(resp);
        }
        finish();
    }
}
