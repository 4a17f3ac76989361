/*
 * Password-reset screen: the user enters a phone number, asks for an SMS code, picks a new
 * password and submits all three to UserApi.resetPassword. onClick routes the button taps,
 * validatePhone guards the code request and validateInput guards the final submit. smsTimer exists
 * only after a code has been sent and is cancelled in onDestroy. The phone number is read from
 * Pref key "phone" in onInit and written back to it after a successful reset, so the next visit
 * starts prefilled.
 */
package com.meltezo.videoearn.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.InputUtils;
import com.android.base.helper.Pref;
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

public class ResetPassword extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText newPasswordInput;
    private ImageView passwordToggle;
    private EditText smsCodeInput;
    private TextView sendSmsButton;
    private TextView resetButton;

    /**
     * Null until an SMS request succeeds, which is why onDestroy checks it before cancelling.
     */
    private CodeCountDownTimer smsTimer;

    public static ResetPassword newInstance() {
        return new ResetPassword();
    }

    @Override
    public int layoutId() {
        return R.layout.reset_password;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("找回密码");
        phoneInput = findView(R.id.reset_password_phone);
        newPasswordInput = findView(R.id.reset_password_new);
        passwordToggle = findView(R.id.reset_password_toggle);
        smsCodeInput = findView(R.id.reset_sms_code);
        sendSmsButton = findView(R.id.reset_send_sms);
        resetButton = findView(R.id.reset);


        // Prefilled with the number that submitReset saved after an earlier successful reset.
        phoneInput.setText(Pref.getString("phone"));
        passwordToggle.setOnClickListener(this);
        // The code field is registered too, but onClick has no case for its id, so its clicks fall
        // through the switch and do nothing.
        smsCodeInput.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // Runs the toggle case of onClick once, flipping the selection state; from an unselected
        // toggle it becomes selected and the new password starts out visible.
        passwordToggle.performClick();
        // Posted to the view's queue so focus and the soft keyboard are requested after onInit has
        // finished setting up the screen.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.requestFocus();
                ViewUtils.showSoftInput(phoneInput);
            }
        });

        Analytics.trackPageView("retrieve_password");
    }

    @Override
    public void onCache() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer was handed sendSmsButton, so it is stopped here to keep it from updating that
        // button after the fragment is destroyed.
        if (smsTimer != null) smsTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_send_sms: {
                if (validatePhone()) {
                    // Disabled before the request so repeated taps cannot send several codes while
                    // one is in flight. On success the countdown timer takes over the button; a
                    // failure enables it again.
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
            case R.id.reset_password_toggle: {
                // v is passwordToggle here, so this flips its state and the next line reads the
                // new value: selected means the password text is shown.
                passwordToggle.setSelected(!v.isSelected());
                InputUtils.setPasswordVisible(newPasswordInput, v.isSelected());
                break;
            }
            case R.id.reset: {
                Analytics.trackClick("retrieve_password", "submit");
                // A failed check shows its toast inside validateInput and stops here, so only
                // input that passes every check reaches the network.
                if (validateInput()) {
                    submitReset();
                }
                break;
            }
        }
    }

    /**
     * Trims before checking, so leading or trailing spaces do not make a number fail either the
     * empty check or the format check.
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
     * Checks run in a fixed order and stop at the first failure, each with its own toast. Example:
     * a valid phone, password "abc12" (5 characters) and code "1234" fails on the password; with
     * "abc123" it passes, since only minimum lengths are checked here, 6 for the password and 4
     * for the code.
     */
    private boolean validateInput() {
        final String phone = phoneInput.getText().toString().trim();
        final String psw = newPasswordInput.getText().toString().trim();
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
     * The loading view is shown in onRequestStart and hidden in both onSuccess and onResponse, so
     * it goes away however the call ends.
     */
    private void submitReset() {
        final String phone = phoneInput.getText().toString();
        final String psw = newPasswordInput.getText().toString();
        final String code = smsCodeInput.getText().toString();

        UserApi.resetPassword(phone, psw, code, new ResponseCallback<VmUser>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                getStateView().showLoading();
            }

            @Override
            public void onSuccess(VmUser data) {
                super.onSuccess(data);
                getStateView().hideLoading();
                // isRegister picks the toast: the response can report that an account was
                // registered rather than a password reset.
                if (data != null) {
                    if (data.isRegister)
                        ToastUtils.show("注册成功");
                    else
                        ToastUtils.show("密码重置成功");
                    isActivityValid();
                    // Stores the returned user id, ticket and mobile as the current owner before
                    // the screen closes.
                    App.ownerInfo().update(data.userId, data.ticket, data.mobile, true);
                    // Saved so onInit prefills this number the next time the screen opens.
                    Pref.edit().putString("phone", phone).apply();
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
