/*
 * Second registration step for the phone passed to newInstance: an SMS code is requested as soon
 * as the page opens, and the user enters it with a password. Submitting checks both lengths, then
 * either binds the phone to a temporary user id stored in preferences or registers a new account.
 * Both paths store the returned user id, ticket and phone in owner info and close the page marked
 * successful, which the opening page reads through its finish listener. A countdown timer drives
 * the resend button and is cancelled when the page is destroyed.
 */
package com.meltezo.videoearn.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.InputUtils;
import com.android.base.helper.Pref;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ToastUtils;
import com.android.base.remote.Response;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.CodeCountDownTimer;
import com.meltezo.videoearn.helper.Keys;
import com.meltezo.videoearn.helper.UrlBuilder;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmUser;

public class Register extends BaseFragment implements View.OnClickListener {

    /**
     * Set only through newInstance; it feeds the tip text, the SMS request and both submit calls.
     */
    private String phone;

    public static Register newInstance(String phone) {
        Register page = new Register();
        page.phone = phone;
        return page;
    }

    @Override
    public int layoutId() {
        return R.layout.register;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("注册");
        TextView phoneTipView = findView(R.id.phone_tip);
        // Characters 3 to 14 are coloured: the prefix before the phone is 3 characters long, so an
        // 11-digit phone fills indices 3 to 13 exactly, and a phone of another length shifts the
        // coloured span.
        phoneTipView.setText(SpanBuilder.create("输入 " + phone + " 收到的4位验证码")
                .textColor(Color.parseColor("#333333"), 3, 14)
                .build());

        smsCodeInput = findView(R.id.register_sms_code);
        passwordInput = findView(R.id.register_password);
        sendSmsButton = findView(R.id.register_send_sms);
        sendSmsButton.setOnClickListener(this);

        ImageView passwordToggle = findView(R.id.register_password_toggle);
        passwordToggle.setOnClickListener(this);

        actionButton = findView(R.id.register_action);
        actionButton.setOnClickListener(this);

        TextView agreementView = findView(R.id.agreement);
        final String agreement = "注册就表示您同意 《酷赚软件许可及服务协议》";
        agreementView.setText(SpanBuilder.create(agreement)
                .textColor(Color.parseColor("#FFCE00"),
                        8, agreement.length())
                .build());
        agreementView.setOnClickListener(this);

        // The first click requests the SMS code at once; the second flips the toggle, so password
        // visibility starts opposite to the toggle's initial selected state.
        sendSmsButton.performClick();
        passwordToggle.performClick();

        Analytics.trackPageView("reg_level2");
    }

    @Override
    public void onCache() {
        // NOOP
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from updating sendSmsButton after the page is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private EditText smsCodeInput;
    private EditText passwordInput;
    private TextView sendSmsButton;
    private TextView actionButton;
    private CodeCountDownTimer countDownTimer;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_send_sms:
                // Only onSuccess is overridden, so a failed send is left to the base callback and
                // the button stays enabled for another try.
                UserApi.sendSmsCode(phone, new ResponseCallback<Void>(requests) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ToastUtils.show("验证码已发送，请注意查收");
                        sendSmsButton.setEnabled(false);
                        smsCodeInput.requestFocus();
                        // A second tap may have sent a code before this one answered.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CodeCountDownTimer(sendSmsButton);
                        countDownTimer.start();
                    }
                });
                break;

            case R.id.register_password_toggle:
                // The toggle's selected state is the single source for whether the password is
                // shown.
                v.setSelected(!v.isSelected());
                InputUtils.setPasswordVisible(passwordInput, v.isSelected());
                break;

            case R.id.register_action:
                Analytics.trackClick("reg_level2", "reg");
                if (validateInput()) {
                    // A non-empty temporary uid in preferences selects binding the phone to that
                    // user instead of creating a new account.
                    String tmpUid = Pref.getString(Keys.TmpUid.tempUid, new String[0]);
                    if (StringUtils.isNotEmpty(tmpUid)) {
                        submitBindMobile(tmpUid);
                    } else {
                        submitRegister();
                    }
                }
                break;

            case R.id.agreement:
                // The agreement page address gets the common parameters appended and opens in an
                // in-app Browser page.
                String url = UrlBuilder
                        .from("http://www.vendor.example/agreement/user_agreement_new.html")
                        .addCommonParams()
                        .getUrl();

                addFragment(Browser.newInstance(url));
                break;
            default:
                break;
        }
    }

    private boolean validateInput() {
        boolean pass = false;
        // Lengths are checked after trimming, password first, so only the first failure is
        // reported; for example, "abc" with an empty code shows only the password message, and the
        // submit calls then send the untrimmed text.
        if (passwordInput.getText().toString().trim().length() < 6) {
            ToastUtils.show("请输入6-22位数字或字母密码");
        } else if (smsCodeInput.getText().toString().trim().length() < 4) {
            ToastUtils.show("验证码错误");
        } else {
            pass = true;
        }
        return pass;
    }

    private void submitRegister() {
        // Sends the phone with the password and code exactly as typed.
        UserApi.register(phone, passwordInput.getEditableText().toString(),
                smsCodeInput.getEditableText().toString(), new ResponseCallback<VmUser>(requests) {
                    @Override
                    public void onRequestStart(int requestId) {
                        super.onRequestStart(requestId);
                        getStateView().showLoading();
                    }

                    @Override
                    public void onSuccess(VmUser user) {
                        super.onSuccess(user);
                        getStateView().hideLoading();
                        ToastUtils.show("注册成功");
                        isActivityValid();
                        // Owner info is stored before markSuccess().close(), so the opener's
                        // finish listener, which runs on a successful result, sees the new user.
                        App.ownerInfo().update(user.userId, user.ticket, phone, true);
                        markSuccess().close();
                    }

                    @Override
                    public void onResponse(Response<VmUser> response) {
                        super.onResponse(response);
                        getStateView().hideLoading();
                    }
                });
    }


    /**
     * Same flow as submitRegister, with the temporary uid added to the request and no success
     * toast.
     */
    private void submitBindMobile(String tmpUid) {
        UserApi.bindMobile(phone, passwordInput.getEditableText().toString(),
                smsCodeInput.getEditableText().toString(), tmpUid,
                new ResponseCallback<VmUser>(requests) {

                    @Override
                    public void onRequestStart(int requestId) {
                        super.onRequestStart(requestId);
                        // The state view shown at the start is hidden again by onResponse.
                        getStateView().showLoading();
                    }

                    @Override
                    public void onSuccess(VmUser user) {
                        super.onSuccess(user);
                        getStateView().hideLoading();
                        isActivityValid();
                        App.ownerInfo().update(user.userId, user.ticket, phone, true);
                        markSuccess().close();
                    }

                    @Override
                    public void onResponse(Response<VmUser> response) {
                        super.onResponse(response);
                        getStateView().hideLoading();
                    }
                });
    }
}
