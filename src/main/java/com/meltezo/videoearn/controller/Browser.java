/*
 * Shows a web page in the X5 WebView, with an action bar and a progress bar while pages load.
 * Back, from either the system key or the bar's back button, first steps through the page history
 * and closes the screen only when no history is left; the first step back also reveals a close
 * button for leaving at once. Downloads of .apk links go to ApkDownloader, and other downloads go
 * to whatever installed app handles the link.
 */
package com.meltezo.videoearn.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.ActionBarHelper;
import com.android.base.helper.StateView;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.meltezo.lib_tentent.utils.X5WebView;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.helper.ApkDownloader;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class Browser extends BaseFragment {

    protected String url;
    protected boolean showClose;
    protected X5WebView webView;
    protected ProgressBar progressBar;
    protected View closeView;

    private String title;


    /**
     * title and showClose keep their defaults unless they are set before onInit builds the action
     * bar.
     */
    static public Browser newInstance(String url) {
        Browser browser = new Browser();
        browser.url = url;
        return browser;
    }

    @Override
    public int layoutId() {
        return R.layout.browser_x5;
    }

    @Override
    public void onInit() {
        // The action bar is built first so that title and showClose, which createActionBar reads,
        // take effect; goBackOrClose later uses this actionBar to find the close view.
        actionBar = createActionBar();
        webView = findView(R.id.browser_x5_web);
        progressBar = findView(R.id.browser_x5_progress);
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onCache() {

    }

    @Override
    public boolean onBackPressed() {
        goBackOrClose();
        // The back key is always reported as handled, and any closing happens inside
        // goBackOrClose.
        return true;
    }

    @Override
    public StateView getStateView() {
        // The state view is created on the first request and reused after that, wrapping the
        // browser_x5_body view.
        if (stateView == null) {
            stateView = StateView.create(findView(R.id.browser_x5_body));
        }
        return stateView;
    }

    protected ActionBarHelper.Builder createActionBar() {
        ActionBarHelper.Builder actionBar = ActionBarHelper.create(this);
        if (StringUtils.isNotEmpty(title)) {
            actionBar.setTitle(title);
        }
        actionBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrClose();
            }
        });
        // The right-side listener is only set if showClose is already true when the bar is built.
        if (showClose) {
            actionBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
        }
        return actionBar;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        // 使用X5内核进行网页显示
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // At 100 the bar hides, and any lower value shows it again, so a new navigation
                // brings it back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only URLs whose text ends in .apk take this path, and the file name is the text
                // after the last slash; for example, a link ending in /files/game.apk saves as
                // game.apk.
                if (url.endsWith(".apk")) {
                    ToastUtils.show("开始下载");
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    ApkDownloader.downloadApkWithProgress(getHostActivity(), name, url);
                } else {
                    // Other downloads open through ACTION_VIEW; if no installed app can take the
                    // link, the exception is logged and nothing else happens.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empty hook that the right action-bar button calls when showClose is set.
     */
    protected void onCloseClicked() {

    }

    private void goBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack();
            // The close view is looked up and wired only on the first step back, because closeView
            // stays set after that.
            if (closeView == null) {
                closeView = actionBar.findView(R.id.xlxl_actionbar_close);
                closeView.setEnabled(true);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                ViewUtils.show(closeView);
            }
        } else {
            close();
        }
    }
}
