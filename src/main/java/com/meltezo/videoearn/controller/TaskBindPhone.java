/*
 * Phone-binding task screen: the user enters a phone number, requests an SMS code, sets a password
 * and submits all three to UserApi.bindMobileForTask. onClick routes the button taps;
 * validatePhone gates the code request and validateInput gates the final bind. smsTimer exists
 * only after a code has been sent and is cancelled in onDestroy. On success the returned user
 * replaces the stored owner info and the screen closes.
 */
package com.meltezo.videoearn.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.InputUtils;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.CodeCountDownTimer;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmUser;

public class TaskBindPhone extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private EditText smsCodeInput;
    private TextView sendSmsButton;

    /**
     * Stays null until a code has been sent successfully; onDestroy checks for that before
     * cancelling.
     */
    private CodeCountDownTimer smsTimer;

    public static TaskBindPhone newInstance() {
        return new TaskBindPhone();
    }

    @Override
    public int layoutId() {
        return R.layout.task_bind_phone;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("绑定手机号");
        phoneInput = findView(R.id.bind_phone_phone);
        passwordInput = findView(R.id.bind_password);
        passwordToggle = findView(R.id.bind_phone_password_toggle);
        smsCodeInput = findView(R.id.bind_sms_code);
        sendSmsButton = findView(R.id.bind_phone_send_sms);
        // Kept local because it is only needed to attach the click listener.
        TextView bindButton = findView(R.id.bind);

        passwordToggle.setOnClickListener(this);
        // Registered like the buttons, but onClick has no case for this id, so tapping the code
        // field does nothing there.
        smsCodeInput.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Fires the toggle case once at start; an unselected toggle becomes selected, so the
        // password is visible from the beginning.
        passwordToggle.performClick();
        // Deferred through the view's queue so focus and the keyboard are requested once onInit
        // has returned.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.requestFocus();
                ViewUtils.showSoftInput(phoneInput);
            }
        });
    }

    @Override
    public void onCache() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown that was given sendSmsButton, so it does not keep updating that
        // button after the fragment is destroyed.
        if (smsTimer != null) smsTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_send_sms: {
                if (validatePhone()) {
                    // Disabled while the request is pending so a second tap cannot request another
                    // code. On success the countdown timer drives the button; a failure enables it
                    // again.
                    sendSmsButton.setEnabled(false);
                    UserApi.sendSmsCode(phoneInput.getText().toString(), new ResponseCallback<Void>(requests) {
                        @Override
                        public void onSuccess(Void data) {
                            ToastUtils.show("验证码已发送，请注意查收");
                            smsCodeInput.requestFocus();
                            smsTimer = new CodeCountDownTimer(sendSmsButton);
                            smsTimer.start();
                        }

                        @Override
                        public void onResponse(Response<Void> response) {
                            super.onResponse(response);
                            // No code was sent, so the button is usable again for a retry.
                            sendSmsButton.setEnabled(true);
                        }
                    });
                }
                break;
            }
            case R.id.bind_phone_password_toggle: {
                // v is the toggle itself, so this inverts its selected state and the next line
                // applies the new value: selected shows the password.
                passwordToggle.setSelected(!v.isSelected());
                InputUtils.setPasswordVisible(passwordInput, v.isSelected());
                break;
            }
            case R.id.bind: {
                Analytics.trackClick("binding_phone", "binding");
                // When a check fails, validateInput has already shown its toast and nothing is
                // sent.
                if (validateInput()) {
                    submitBind();
                }
                break;
            }
        }
    }

    /**
     * Trims the number first; an empty or badly formatted number shows a toast and returns false.
     */
    private boolean validatePhone() {
        final String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show("手机号码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * Stops at the first failing check, in order: phone present, phone format, password present,
     * password of at least 6 characters, code of at least 4 characters. Example: "12345" as
     * password with a valid phone fails with the 6-22 toast; "123456" with code "12" fails on the
     * code instead.
     */
    private boolean validateInput() {
        final String phone = phoneInput.getText().toString().trim();
        final String psw = passwordInput.getText().toString().trim();
        final String code = smsCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show("手机号码格式不正确");
            return false;
        }
        if (StringUtils.isEmpty(psw)) {
            ToastUtils.show("密码不能为空");
            return false;
        }
        if (psw.trim().length() < 6) {
            ToastUtils.show("请输入6-22位数字或字母密码");
            return false;
        }
        if (code.trim().length() < 4) {
            ToastUtils.show("验证码错误");
            return false;
        }
        return true;
    }

    /**
     * The loading view opens in onRequestStart and is closed in both onSuccess and onResponse,
     * covering both ways the request can end.
     */
    private void submitBind() {
        final String phone = phoneInput.getText().toString();
        final String psw = passwordInput.getText().toString();
        final String code = smsCodeInput.getText().toString();

        UserApi.bindMobileForTask(phone, psw, code, new ResponseCallback<VmUser>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                getStateView().showLoading();
            }

            @Override
            public void onSuccess(VmUser data) {
                super.onSuccess(data);
                getStateView().hideLoading();
                // Only a non-null user updates the owner info and closes the page; a null body
                // leaves the screen open.
                if (data != null) {
                    ToastUtils.show("任务完成");
                    isActivityValid();
                    // Replaces the stored owner with the returned user id, ticket and mobile
                    // before closing.
                    App.ownerInfo().update(data.userId, data.ticket, data.mobile, true);
                    markSuccess().close();
                }
            }

            @Override
            public void onResponse(Response<VmUser> response) {
                super.onResponse(response);
                getStateView().hideLoading();
            }
        });
    }
}
