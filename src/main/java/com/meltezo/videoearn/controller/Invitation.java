/*
 * Runs the invite-friends page: it shows the user's invite code and lets the user copy it, view it
 * as a QR overlay, or share to WeChat, Moments, QQ or Qzone. Each share button first checks that
 * the target app is installed, then calls shareToChannel with a channel and tag pair.
 * shareToChannel fetches the share config, rebuilds its downloadUrl with the channel, user id and
 * environment, and dispatches on the channel returned by the server. The class also serves as the
 * IUiListener for the QQ share calls, but its three callbacks are empty, so share results are
 * ignored.
 */
package com.meltezo.videoearn.controller;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.android.base.view.Overlay;
import com.bumptech.glide.Glide;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.sdk.QqShareManager;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.ClipboardUtils;
import com.meltezo.videoearn.helper.EnvConfig;
import com.meltezo.videoearn.helper.QrCodeUtil;
import com.meltezo.videoearn.helper.ShareAppUtil;
import com.meltezo.videoearn.helper.ShareUtil;
import com.meltezo.videoearn.helper.UrlBuilder;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.ShareConfigApi;
import com.meltezo.videoearn.remote.model.VmAdConf;
import com.meltezo.videoearn.remote.model.VmShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Invitation extends BaseFragment implements View.OnClickListener, IUiListener {
    @Override
    public int layoutId() {
        return R.layout.invitation;
    }

    public static Invitation newInstance() {
        return new Invitation();
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("邀请好友").setRightText("奖励规则")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFragment(Browser.newInstance(UrlBuilder.from("http://www.videoapp.example/video/reward_rule.html").addCommonParams().getUrl()));
                    }
                });
        ImageView headView = findView(R.id.invitation_head);
        // Hide the header image on small screens
        if (ViewUtils.getScreenWidth(App.instance()) < 1000) {
            ViewUtils.hide(headView);
        } else {
            Glide.with(this).load(R.mipmap.invitation_head).into(headView);
        }
        TextView wChat = findView(R.id.invite_wChat);
        TextView circle = findView(R.id.invite_circle);
        TextView qq = findView(R.id.invite_qq);
        TextView qqZone = findView(R.id.invite_qq_zone);
        TextView code = findView(R.id.invite_code);
        TextView qrCode = findView(R.id.invite_qrCode);
        TextView tutorial = findView(R.id.invitation_tutorial);

        findView(R.id.invite_code_parent).setOnClickListener(Invitation.this);
        wChat.setOnClickListener(Invitation.this);
        circle.setOnClickListener(Invitation.this);
        qq.setOnClickListener(Invitation.this);
        qqZone.setOnClickListener(Invitation.this);
        qrCode.setOnClickListener(Invitation.this);
        tutorial.setOnClickListener(Invitation.this);

        // The code shown is the user id, which is also what a tap on invite_code_parent copies.
        code.setText(App.userId());
    }

    @Override
    public void onCache() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_wChat:
                // Analytics is recorded whether or not the app is installed; the other share
                // buttons follow the same pattern.
                if (ShareAppUtil.isWechatInstalled()) {
                    shareToChannel("tab_wechat", "ve_mawechat");
                } else {
                    ToastUtils.show("未安装微信");
                }
                Analytics.trackClick("ma_task", "微信");
                break;
            case R.id.invite_circle:
                if (ShareAppUtil.isWechatInstalled()) {
                    shareToChannel("tab_wechatmoment", "ve_mamoment");
                } else {
                    ToastUtils.show("未安装微信");
                }
                Analytics.trackClick("ma_task", "朋友圈");
                break;
            case R.id.invite_qq:
                if (ShareAppUtil.isQqInstalled()) {
                    shareToChannel("tab_qq", "ve_maqq");
                } else {
                    ToastUtils.show("未安装QQ");
                }
                Analytics.trackClick("ma_task", "QQ");
                break;
            case R.id.invite_qq_zone:
                if (ShareAppUtil.isQqInstalled()) {
                    shareToChannel("tab_qzone", "ve_maqzone");
                } else {
                    ToastUtils.show("未安装QQ");
                }
                Analytics.trackClick("ma_task", "QQ空间");
                break;
            case R.id.invite_code_parent:
                ClipboardUtils.copyToClipboard(App.userId());
                ToastUtils.show("复制成功");
                Analytics.trackClick("ma_task", "邀请码");
                break;
            case R.id.invite_qrCode:
                Analytics.trackClick("ma_task", "二维码");
                // The ad config is loaded again on each tap, and its shareQRCodeAddress is the
                // content encoded in the QR image.
                final VmAdConf adConf = VmAdConf.load();
                Overlay.newOverlayWithLayout(R.layout.__overlay_invite__qr)
                        .setOnViewCreatedListener(new Overlay.OverlayCreatedListener() {
                            @Override
                            public void onOverlayCreated(Overlay overlay, View contentView) {
                                ImageView qrView = (ImageView) contentView.findViewById(R.id.invite__qr_overlay_image);
                                int width = ViewUtils.dp2px(250);
                                // The QR code is rendered as a 250dp square, written to a file,
                                // then decoded back from that path into the image view.
                                final String filePath = QrCodeUtil.saveQrCode(adConf.shareQRCodeAddress, width, width);
                                qrView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            }
                        }).show(getActivity());
                break;
            case R.id.invitation_tutorial:
                addFragment(Browser.newInstance(UrlBuilder.from("http://www.videoapp.example/video/invitation_tutorial.html").addCommonParams().getUrl()));
                break;
        }
    }

    /**
     * Fetches the share config for one channel and tag pair, with loading shown from request start
     * until any response.
     */
    private void shareToChannel(final String ch, final String tag) {
        ShareConfigApi.fetchShareConfig(ch, tag, new ResponseCallback<VmShare>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                getStateView().showLoading();
            }

            @Override
            public void onSuccess(final VmShare vmShare) {
                super.onSuccess(vmShare);
                getStateView().hideLoading();
                // downloadUrl is rebuilt from the icon URL plus three query parameters: the
                // platform code for the channel, the user id, and the environment code.
                vmShare.downloadUrl = UrlBuilder.from(vmShare.getIconUrl())
                        .addParam("ch", VmShare.toPlatformCode(vmShare.ch))
                        .addParam("uId", App.userId())
                        .addParam("env", EnvConfig.getEnvCode())
                        .getUrl();
                // The branch follows the ch in the response, not the requested one; an unmatched
                // value shares nothing.
                switch (vmShare.ch) {
                    case "tab_wechat":
                        ShareUtil.shareContent(Invitation.this, vmShare);
                        break;
                    case "tab_wechatmoment":
                        ShareUtil.shareWithFallback(Invitation.this, vmShare);
                        break;
                    case "tab_qq":
                        // QQ and Qzone use the QQ SDK only when the share is downloadable, and
                        // otherwise fall back to a formatted text share. Qzone's fallback uses
                        // shareTextDefault instead of shareText.
                        if (vmShare.isDownloadable()) {
                            QqShareManager.getInstance().shareToQq(getHostActivity(), vmShare, Invitation.this);
                        } else {
                            ShareUtil.shareText(Invitation.this, ShareUtil.formatShareText(vmShare));
                        }
                        break;
                    case "tab_qzone":
                        if (vmShare.isDownloadable()) {
                            QqShareManager.getInstance().shareToQzone(getHostActivity(), vmShare, Invitation.this);
                        } else {
                            ShareUtil.shareTextDefault(Invitation.this, ShareUtil.formatShareText(vmShare));
                        }
                        break;
                }
            }

            @Override
            public void onResponse(Response<VmShare> response) {
                super.onResponse(response);
                // Loading is hidden on every response, so a failed config fetch does not leave the
                // spinner up.
                getStateView().hideLoading();
            }
        });
    }

    /**
     * QQ share callbacks are all empty, so success, error and cancel lead to no change on this
     * page.
     */
    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}
