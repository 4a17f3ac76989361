/*
 * Extends the base response callback so that, after the base class has handled a response, a
 * failed one with a known code shows a toast or an alert to the user; unknown codes show nothing.
 * The start, end and success overrides only delegate to the base class. Code 2006 also forces a
 * logout through a blocking dialog, guarded by a static flag that every instance shares.
 */
package com.meltezo.videoearn.remote.api;

import com.android.base.LazyList;
import com.android.base.Task;
import com.android.base.helper.Pref;
import com.android.base.helper.ToastUtils;
import com.android.base.remote.Response;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.controller.MainActivity;
import com.meltezo.videoearn.controller.RegisterLogin;

public abstract class ResponseCallback<VM> extends com.android.base.remote.ResponseCallback<VM> {
    /**
     * True while the 2006 dialog is up. Only the dialog's button clears it, so further 2006
     * failures in the meantime open no second dialog.
     */
    private static boolean logoutDialogShowing = false;

    public ResponseCallback(LazyList context) {
        super(context);
    }

    @Override
    public void onRequestStart(int requestId) {
        super.onRequestStart(requestId);
    }

    @Override
    public void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
    }

    @Override
    public void onSuccess(VM parsed) {
        super.onSuccess(parsed);
    }

    @Override
    public void onResponse(Response<VM> response) {
        // The base handling runs first; the code switch below only adds user-facing messages.
        super.onResponse(response);
        if (response.isFailed()) {
            switch (response.getCode()) {
                case 2005:
                case 2002:
                case 2001:
                    ToastUtils.showMessage("请求异常");
                    break;
                case 2007:
                case 2004:
                    ToastUtils.showMessage("您输入的用户名或密码不正确");
                    break;
                case 2003:
                    ToastUtils.showMessage("密码格式不正确");
                    break;
                case 2006:
                    if (!logoutDialogShowing) {
                        logoutDialogShowing = true;

                        // The clickedLogout preference is set as soon as the dialog opens, before
                        // the user taps anything.
                        Pref.edit().putBoolean("clickedLogout", true).apply(); // 被踢
                        // The alert cannot be cancelled, so its only exit is the re-login button.
                        // That button clears the flag, logs out, empties the fragment stack and
                        // opens the login page, and MainActivity.self must be set for this to
                        // work.
                        Overlay.newAlertWithMessage("您的帐号已在其他设备登录!")
                                .setCancelableChained(false)
                                .setNegativeText("重新登录")
                                .setNegativeListener(new Task() {
                                    @Override
                                    public void run() {
                                        logoutDialogShowing = false;
                                        App.logout();
                                        MainActivity.self.fragmentController.clearStack();
                                        MainActivity.open(RegisterLogin.newInstance(false, false));
                                    }
                                })
                                .show(MainActivity.self.getFragmentManager());
                    }
                    break;
                case 1001:
                    ToastUtils.showMessage("号码不正确");
                    break;
                case 1004:
                    // Unlike the toasts, this case shows a non-cancellable alert with only the
                    // default negative button.
                    Overlay.newAlertWithMessage("重复操作次数已达上限，请明日注册")
                            .setCancelableChained(false)
                            .setDefaultNegative()
                            .show(MainActivity.self.getFragmentManager());
                    break;
                case 1005:
                    ToastUtils.showMessage("该手机号已注册，请直接登录");
                    break;
                case 1003:
                    ToastUtils.showMessage("验证码发送失败");
                    break;
                case 1002:
                    ToastUtils.showMessage("验证码错误");
                    break;
                // The codes -15 and -14 are handled like server codes and show network-error
                // toasts.
                case -15:
                    ToastUtils.show("网络异常，请检查网络");// 网络异常
                    break;
                case -14:
                    ToastUtils.show("网络异常，请稍后再试");// 网络异常
                    break;
                case 420:
                    ToastUtils.show("请求参数不正确");
                    break;
                case 500:
                    ToastUtils.show("服务器忙，请稍后再试");
                    break;
                case 3000:
                case 3001:
                    ToastUtils.showMessage("您播放的视频已下架，请观看其他视频");
                    break;
                case 6001:
                case 6003:
                    ToastUtils.showMessage("邀请码填写错误");
                    break;
            }
        }
    }
}
