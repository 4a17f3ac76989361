/*
 * Shows a login-or-register overlay with one of three fixed messages; the three named methods only
 * choose the text. showLoginAlert fills the tip, and a tap on the login action adds RegisterLogin
 * as a page and dismisses the overlay. The caller's Task runs only when that page finishes with a
 * successful result.
 */
package com.meltezo.videoearn.helper;

import android.view.View;
import android.widget.TextView;

import com.android.base.Task;
import com.android.base.controller.BaseFragment;
import com.android.base.controller.PageFragment;
import com.android.base.view.Overlay;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.controller.RegisterLogin;

public class LoginPrompts {

    public static void showLoginRequiredPrompt(BaseFragment fragment, Task onSuccess) {
        showLoginAlert(fragment, "请尽快登录，否则您的收入达到\n上限后将无法累计", onSuccess);
    }

    public static void showIncomeCapLoginPrompt(BaseFragment fragment, Task onSuccess) {
        showLoginAlert(fragment, "您的收入已达到上限，无法继续\n累计，请登录", onSuccess);
    }

    public static void showLoginRedbagPrompt(BaseFragment fragment, Task onSuccess) {
        showLoginAlert(fragment, "请登录后完成任务可获得\n0.5元红包", onSuccess);
    }

    public static void showLoginAlert(final BaseFragment fragment, final String text, final Task task) {
        // A detached fragment gets no overlay, and its task never runs.
        if (!fragment.isDetached()) {
            Overlay.newOverlayWithLayout(R.layout.__login_or_register_alert)
                    .setOnViewCreatedListener(new Overlay.OverlayCreatedListener() {
                        @Override
                        public void onOverlayCreated(final Overlay overlay, View v) {
                            TextView tip = (TextView) v.findViewById(R.id.login_alert_tip);
                            tip.setText(text);
                            TextView login = (TextView) v.findViewById(R.id.login_action);
                            login.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The task is captured by the finish listener, not the
                                    // overlay, so it still runs after the overlay is dismissed on
                                    // the next line.
                                    fragment.addFragment(
                                            RegisterLogin.newInstance(true, true).setFinishListener(new PageFragment.FinishListener() {
                                                @Override
                                                public void onFinish(PageFragment.TitleListener result) {
                                                    // An unsuccessful result or a null task ends without
                                                    // any further action.
                                                    if (result.isSuccess() && task != null) {
                                                        task.run();
                                                    }
                                                }
                                            }));
                                    if (overlay != null) overlay.dismiss();
                                }
                            });
                        }
                    }).show(fragment.getFragmentManager());
        }
    }

}
