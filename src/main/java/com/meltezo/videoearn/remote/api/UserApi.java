/*
 * Wraps each account endpoint in one POST built with RequestBuilder and parsed into the named
 * model, or into Void when only success matters. The SMS, guest, register, login, reset and
 * bindMobile calls set no signed key, and several of them send device fields. The rest set the
 * signed token, and all but fetchRedBagCount send App.userId() as both userId and id.
 */
package com.meltezo.videoearn.remote.api;

import android.os.Build;

import com.android.base.config.DeviceInfo;
import com.android.base.remote.RequestBuilder;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmIncome;
import com.meltezo.videoearn.remote.model.VmInvitePage;
import com.meltezo.videoearn.remote.model.VmOpenRedBag;
import com.meltezo.videoearn.remote.model.VmPrentice;
import com.meltezo.videoearn.remote.model.VmRedBagCount;
import com.meltezo.videoearn.remote.model.VmUser;

public class UserApi extends BaseApi {

    /**
     * 获取短信验证码
     */
    public static void sendSmsCode(String mobile, ResponseCallback<Void> callback) {
        // Sends only the mobile number, with no key; ResponseCallback turns a 1003 failure into a
        // send-failed toast.
        new RequestBuilder<>(url("user/sms"), Void.class, callback)
                .param("mobile", mobile)
                .post();
    }

    /**
     * 生成用户
     */
    public static void generateGuestUser(ResponseCallback<VmUser> callback) {
        // Asks for a user tied only to deviceId and device details; no credentials and no key are
        // sent.
        new RequestBuilder<>(url("user/generate"), VmUser.class, callback)
                .param("anAppVersion", DeviceInfo.versionName)
                .param("anDownloadChannel", DeviceInfo.channel)
                .param("anMobileBrand", Build.MANUFACTURER)// 手机品牌
                .param("anMobileRom", Build.MODEL)// 手机型号
                .param("anMobileVersion", Build.VERSION.SDK_INT)// SDK版本
                .param("deviceId", DeviceInfo.deviceId)
                .param("os", "android")
                .post();
    }

    /**
     * 绑定手机号码
     */
    public static void bindMobile(String mobile, String password, String verifyCode, String userId, ResponseCallback<VmUser> callback) {
        // Takes userId from the caller rather than from App.userId(), and sends no signed key,
        // unlike bindMobileForTask.
        new RequestBuilder<>(url("user/bindMobile"), VmUser.class, callback)
                .param("mobile", mobile)
                .param("password", password)
                .param("verifyCode", verifyCode)
                .param("userId", userId)
                .post();
    }

    /**
     * 注册
     */
    public static void register(String mobile, String password, String verifyCode, ResponseCallback<VmUser> callback) {
        // Sends the same device fields as generateGuestUser, plus the credentials and the SMS
        // code.
        new RequestBuilder<>(url("user/register"), VmUser.class, callback)
                .param("mobile", mobile)
                .param("password", password)
                .param("verifyCode", verifyCode)
                .param("anAppVersion", DeviceInfo.versionName)
                .param("os", "android")
                .param("anDownloadChannel", DeviceInfo.channel)
                .param("anMobileBrand", Build.MANUFACTURER)// 手机品牌
                .param("anMobileRom", Build.MODEL)// 手机型号
                .param("anMobileVersion", Build.VERSION.SDK_INT)// SDK版本
                .param("deviceId", DeviceInfo.deviceId)
                .post();
    }

    /**
     * 登录
     */
    public static void login(String mobile, String password, ResponseCallback<VmUser> callback) {
        // Sends deviceId with the credentials; a 2004 or 2007 failure shows the wrong-credentials
        // toast in ResponseCallback.
        new RequestBuilder<>(url("user/login"), VmUser.class, callback)
                .param("mobile", mobile)
                .param("password", password)
                .param("deviceId", DeviceInfo.deviceId)
                .param("os", "android")
                .post();
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String mobile, String password, String verifyCode, ResponseCallback<VmUser> callback) {
        // Same fields as login, plus verifyCode.
        new RequestBuilder<>(url("user/resetPass"), VmUser.class, callback)
                .param("mobile", mobile)
                .param("password", password)
                .param("verifyCode", verifyCode)
                .param("deviceId", DeviceInfo.deviceId)
                .param("os", "android")
                .post();
    }


    /**
     * 登出
     */
    public static void logout(ResponseCallback<Void> callback) {
        // Signed logout for the current user; the Void type means any response body is ignored.
        new RequestBuilder<>(url("user/logout"), Void.class, callback)
                .param("userId", App.userId())
                .param("id", App.userId())
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 拉取收益信息
     */
    public static void fetchIncome(ResponseCallback<VmIncome> callback) {
        new RequestBuilder<>(url("user/center"), VmIncome.class, callback)
                .param("userId", App.userId())
                .param("id", App.userId())
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 拉取徒弟信息
     */
    public static void fetchApprentices(int page, ResponseCallback<VmPrentice> callback) {
        // Pages are requested 20 at a time, and page is passed through as given, so its starting
        // value is up to the caller.
        new RequestBuilder<>(url("task/apprenticeList"), VmPrentice.class, callback)
                .param("id", App.userId())
                .param("userId", App.userId())
                .param("page", page)
                .param("pagesize", 20)
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 拉取分享码等信息
     */
    public static void fetchInvitePage(ResponseCallback<VmInvitePage> callback) {
        new RequestBuilder<>(url("task/mainPage"), VmInvitePage.class, callback)
                .param("id", App.userId())
                .param("userId", App.userId())
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 填写推荐码
     */
    public static void addRecommendCode(String recommendCode, ResponseCallback<Void> callback) {
        // The code is sent as typed; a 6001 or 6003 failure shows the wrong-invite-code toast.
        new RequestBuilder<>(url("task/addRecommendCode"), Void.class, callback)
                .param("id", App.userId())
                .param("userId", App.userId())
                .param("recommendCode", recommendCode)
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 绑定手机
     */
    public static void bindMobileForTask(String mobile, String password, String verifyCode, ResponseCallback<VmUser> callback) {
        // Same credentials as bindMobile, but posted to the task endpoint for the signed-in user
        // from App.userId(), with the signed key.
        new RequestBuilder<>(url("task/bindMobile"), VmUser.class, callback)
                .param("mobile", mobile)
                .param("password", password)
                .param("verifyCode", verifyCode)
                .param("userId", App.userId())
                .param("id", App.userId())
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 开红包
     */
    public static void openRedBag(long redBagId, ResponseCallback<VmOpenRedBag> callback) {
        // Opens the bag with the given id for the current user, and the result is parsed into
        // VmOpenRedBag.
        new RequestBuilder<>(url("redBag/open"), VmOpenRedBag.class, callback)
                .param("userId", App.userId())
                .param("id", App.userId())
                .param("redBagId", redBagId)
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    /**
     * 拉取红包数量
     */
    public static void fetchRedBagCount(ResponseCallback<VmRedBagCount> callback) {
        // Sends only the signed token, with no user id parameters.
        new RequestBuilder<>(url("redBag/count"), VmRedBagCount.class, callback)
                .setKey(SignUtils.getSignedToken())
                .post();
    }
}
