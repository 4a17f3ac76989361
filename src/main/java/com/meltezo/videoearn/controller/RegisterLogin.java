/*
 * First sign-up screen and login form, switched by two top tabs; switching shows one container and
 * clears the other's inputs. The register tab checks the phone format and opens Register for that
 * number, while login validates the phone and password, calls the login API and saves the phone so
 * it is filled in next time. Success from login, Register or ResetPassword ends the same way: with
 * backEnabled the page closes marked successful for its opener, otherwise it closes and opens
 * Home. Without backEnabled, the back button stays hidden and back presses go to the activity's
 * double-back exit.
 */
package com.meltezo.videoearn.controller;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.controller.PageFragment;
import com.android.base.helper.InputUtils;
import com.android.base.helper.Pref;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.bumptech.glide.Glide;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.UrlBuilder;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.VmUser;

public class RegisterLogin extends BaseFragment implements View.OnClickListener {

    /**
     * Chooses which tab is shown first.
     */
    private boolean showRegisterTab;
    /**
     * Controls whether the back arrow is shown, how back presses are handled and how a success
     * leaves the page.
     */
    private boolean backEnabled;

    public static RegisterLogin newInstance(boolean showRegisterTab, boolean backEnabled) {
        RegisterLogin page = new RegisterLogin();
        page.showRegisterTab = showRegisterTab;
        page.backEnabled = backEnabled;
        return page;
    }

    @Override
    public int layoutId() {
        return R.layout.register_login;
    }

    @Override
    public void onInit() {
        backButton = findView(R.id.back);
        scrollView = findView(R.id.scroll);

        topRegisterTab = findView(R.id.top_register);
        topRegisterTab.setOnClickListener(this);
        topLoginTab = findView(R.id.top_login);
        topLoginTab.setOnClickListener(this);

        registerContainer = findView(R.id.register_container);
        loginContainer = findView(R.id.login_container);

        clearButton = findView(R.id.clear);
        clearButton.setOnClickListener(this);

        registerPhoneInput = findView(R.id.register_phone);
        // The clear button is shown exactly while the register phone field has any text.
        registerPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ViewUtils.show(clearButton);

                } else {
                    ViewUtils.hide(clearButton);
                }
            }
        });
        registerButton = findView(R.id.register);
        registerButton.setOnClickListener(this);

        TextView agreementView = findView(R.id.agreement);
        final String agreement = "注册就表示您同意 《酷赚软件许可及服务协议》";
        agreementView.setText(SpanBuilder.create(agreement)
                .textColor(Color.parseColor("#FFCE00"),
                        8, agreement.length())
                .build());
        agreementView.setOnClickListener(this);

        loginPhoneInput = findView(R.id.login_phone);
        loginPasswordInput = findView(R.id.login_password);
        ImageView passwordToggle = findView(R.id.login_password_toggle);
        passwordToggle.setOnClickListener(this);
        TextView forgetPasswordView = findView(R.id.login_forget_password);
        forgetPasswordView.setOnClickListener(this);
        loginButton = findView(R.id.login);
        loginButton.setOnClickListener(this);

        // The saved phone is filled in after switchTab because switchTab(true) empties the login
        // phone field; this way the prefill holds on either tab.
        switchTab(showRegisterTab);
        loginPhoneInput.setText(Pref.getString("phone", new String[0]));
        // Flips the toggle once, as in Register, so password visibility starts opposite to the
        // toggle's initial state.
        passwordToggle.performClick();

        // These listeners are set after switchTab but before the click it posts runs, so that
        // click reaches onClick and raises the keyboard for the chosen field.
        loginPhoneInput.setOnClickListener(this);
        registerPhoneInput.setOnClickListener(this);

        // The first scroll always targets the login button, even when the register tab is shown
        // first.
        scrollToView(loginButton);

        if (backEnabled) {
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.c_arrow_left_color)
                    .dontAnimate()
                    .into(backButton);
        }

        Analytics.trackPageView("reg_level1");
    }

    @Override
    public void onCache() {
        // NOOP
    }

    @Override
    public boolean onBackPressed() {
        // Without backEnabled the press is reported as handled and routed to the activity's
        // double-back exit, which needs MainActivity.self to be set.
        if (backEnabled) {
            return super.onBackPressed();
        } else {
            MainActivity.self.exitOnDoubleBack();
            return true;
        }
    }

    private ImageView backButton;
    private ScrollView scrollView;
    private TextView topRegisterTab;
    private TextView topLoginTab;
    private ImageView clearButton;
    private View registerContainer;
    private View loginContainer;
    private TextView registerButton;
    private EditText registerPhoneInput;
    private EditText loginPhoneInput;
    private EditText loginPasswordInput;
    private TextView loginButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                isActivityValid();
                close();
                break;

            case R.id.top_register:
                switchTab(true);
                scrollToView(registerButton);
                break;

            case R.id.top_login:
                switchTab(false);
                scrollToView(loginButton);
                break;

            case R.id.clear:
                registerPhoneInput.setText("");
                break;

            case R.id.register:
                Analytics.trackClick("reg_level1", "next_step");
                // The phone is checked as typed, without trimming.
                String phone = registerPhoneInput.getEditableText().toString();
                if (StringUtils.isPhoneNumber(phone)) {

                    // On a successful result, the page either closes marked successful for its own
                    // opener or replaces itself with Home; a failed result leaves this page open.
                    addFragment(Register.newInstance(phone).setFinishListener(new PageFragment.FinishListener() {
                        @Override
                        public void onFinish(PageFragment.TitleListener result) {
                            if (result.isSuccess()) {
                                if (backEnabled) {
                                    markSuccess().close();
                                } else {
                                    close().addFragment(Home.newInstance());
                                }
                            }
                        }
                    }));
                } else if (StringUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                } else {
                    ToastUtils.show("手机号码格式不正确");
                }
                break;

            case R.id.agreement:
                isActivityValid();
                String url = UrlBuilder
                        .from("http://www.vendor.example/agreement/user_agreement_new.html")
                        .addCommonParams()
                        .getUrl();

                addFragment(Browser.newInstance(url));
                break;


            case R.id.login_phone:
                showKeyboard(loginPhoneInput);
                break;

            case R.id.register_phone:
                showKeyboard(registerPhoneInput);
                break;

            case R.id.login_forget_password:
                Analytics.trackClick("login", "forget_password");
                // The reset-password result ends the same way as registration: success closes this
                // page or replaces it with Home.
                addFragment(ResetPassword.newInstance().setFinishListener(new PageFragment.FinishListener() {
                    @Override
                    public void onFinish(PageFragment.TitleListener result) {
                        if (result.isSuccess()) {
                            if (backEnabled) {
                                markSuccess().close();
                            } else {
                                close().addFragment(Home.newInstance());
                            }
                        }
                    }
                }));
                break;

            case R.id.login:
                Analytics.trackClick("login", "login");
                if (validateLoginInput()) {
                    login();
                }
                break;

            case R.id.login_password_toggle:
                v.setSelected(!v.isSelected());
                InputUtils.setPasswordVisible(loginPasswordInput, v.isSelected());
                break;
            default:
                break;
        }
    }

    // 页面滚动到底部，使得button完全显示出来
    private void scrollToView(final View view) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a button whose bottom is at 1200 px scrolls to 1250; the 100 ms delay
                // lets the layout update after a tab switch first.
                scrollView.scrollTo(0, view.getBottom() + 50);
            }
        }, 100);
    }

    private void showKeyboard(final View view) {
        // Posted so the keyboard request runs after the current click and focus handling;
        // topLoginTab only supplies the UI queue.
        topLoginTab.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showSoftInput(view);
            }
        });
    }

    private void login() {
        // The phone is taken untrimmed, while validateLoginInput checked the trimmed text, and
        // this exact value is saved on success.
        final String phone = loginPhoneInput.getText().toString();
        UserApi.login(phone, loginPasswordInput.getText().toString(),
                new ResponseCallback<VmUser>(requests) {
                    @Override
                    public void onRequestStart(int requestId) {
                        super.onRequestStart(requestId);
                        getStateView().showLoading();
                    }

                    @Override
                    public void onSuccess(VmUser user) {
                        super.onSuccess(user);
                        getStateView().hideLoading();
                        if (user != null) {
                            isActivityValid();
                            // Owner info takes the mobile number returned by the server, while the
                            // preference below keeps the phone as typed.
                            App.ownerInfo().update(user.userId, user.ticket, user.mobile, true);
                            // Saved under "phone", which onInit reads to prefill the login field.
                            Pref.edit().putString("phone", phone).apply();
                            if (backEnabled) {
                                markSuccess().close();
                            } else {
                                close().addFragment(Home.newInstance());
                            }
                        }
                    }

                    @Override
                    public void onResponse(Response<VmUser> response) {
                        super.onResponse(response);
                        getStateView().hideLoading();
                    }
                });
    }

    /**
     * Text colours for the inactive and active tab.
     */
    int hintColor = Color.parseColor("#999999");
    int activeColor = Color.parseColor("#333333");

    /**
     * The active tab gets the indicator drawable below its text, the other tab's fields are
     * cleared, and a click is posted on the new tab's phone field so its keyboard opens; a page
     * view is recorded for each switch.
     */
    private void switchTab(boolean purposeRegister) {
        if (purposeRegister) {
            topRegisterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.register_login_indicator);
            topLoginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            topLoginTab.setTextColor(hintColor);
            topRegisterTab.setTextColor(activeColor);

            ViewUtils.show(registerContainer);
            ViewUtils.hide(loginContainer);
            loginPasswordInput.setText("");
            loginPhoneInput.setText("");

            clickView(registerPhoneInput);
            registerPhoneInput.requestFocus();
            Analytics.trackPageView("reg_level1");
        } else {
            topLoginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.register_login_indicator);
            topRegisterTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            topRegisterTab.setTextColor(hintColor);
            topLoginTab.setTextColor(activeColor);

            ViewUtils.hide(registerContainer);
            ViewUtils.show(loginContainer);
            registerPhoneInput.setText("");

            clickView(loginPhoneInput);
            loginPhoneInput.requestFocus();
            Analytics.trackPageView("login");
        }
    }

    private void clickView(final View v) {
        // Posting delays the click until after the current pass, when onClick can raise the
        // keyboard.
        v.post(new Runnable() {
            @Override
            public void run() {
                v.performClick();
            }
        });
    }

    /**
     * Checks run in order (empty phone, phone format, empty password) and only the first failure
     * is shown; unlike Register, any non-empty password passes.
     */
    private boolean validateLoginInput() {
        String phone = loginPhoneInput.getText().toString().trim();
        String password = loginPasswordInput.getText().toString().trim();
        boolean pass = false;
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
        } else if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show("手机号码格式不正确");
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.show("密码不能为空");
        } else {
            pass = true;
        }
        return pass;
    }
}
