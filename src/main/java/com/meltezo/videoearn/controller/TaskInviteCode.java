/*
 * Invite-code task screen: shows a tip with the reward amount highlighted, takes a code and
 * submits it with UserApi.addRecommendCode. submitButton is disabled from the tap until the
 * request ends and is enabled again on both the success and failure paths; success also closes the
 * page.
 */
package com.meltezo.videoearn.controller;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.base.controller.BaseFragment;
import com.android.base.helper.SpanBuilder;
import com.android.base.helper.ToastUtils;
import com.android.base.remote.Response;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;

public class TaskInviteCode extends BaseFragment implements View.OnClickListener {

    private TextView submitButton;
    private EditText inviteCodeInput;

    public static TaskInviteCode newInstance() {
        return new TaskInviteCode();
    }

    @Override
    public int layoutId() {
        return R.layout.task_invite_code;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("输入邀请码");

        TextView tipText = findView(R.id.invite_code_tip);
        final String tip = "向您的好友或推荐人询问邀请码，输入邀请码成功后，您的好友与您即成为师徒并且您立即会获得0.5元现金红包\n\n输入邀请码立得  " + "0.5元";
        // The colour runs from the end of the fixed prefix to the end of tip, which covers the
        // trailing "0.5元"; the prefix literal appears twice, so both copies must stay identical
        // for the range to line up.
        tipText.setText(SpanBuilder.create(tip).textColor(Color.parseColor("#FE9526"), "向您的好友或推荐人询问邀请码，输入邀请码成功后，您的好友与您即成为师徒并且您立即会获得0.5元现金红包\n\n输入邀请码立得  ".length(), tip.length()).build());
        inviteCodeInput = findView(R.id.invite_code_edit);
        submitButton = findView(R.id.invite_code_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCache() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_code_submit: {
                Analytics.trackClick("invite_input", "submit_get");
                // Only an empty field is rejected; the text is not trimmed, so a code made of
                // spaces is sent as it is.
                if (inviteCodeInput.getText().length() == 0) {
                    ToastUtils.show("请输入邀请码");
                } else {
                    // Disabled before the request so a second tap cannot submit again while one is
                    // pending.
                    submitButton.setEnabled(false);
                    submitInviteCode();
                }
                break;
            }
        }
    }

    private void submitInviteCode() {
        UserApi.addRecommendCode(inviteCodeInput.getText().toString(), new ResponseCallback<Void>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                getStateView().showLoading();
            }

            @Override
            public void onSuccess(Void success) {
                super.onSuccess(success);
                getStateView().hideLoading();
                ToastUtils.show("任务完成");
                // Enabled again before close(), just as the failure path does in onResponse.
                submitButton.setEnabled(true);
                close();
            }

            @Override
            public void onResponse(Response<Void> response) {
                super.onResponse(response);
                getStateView().hideLoading();
                submitButton.setEnabled(true);
            }
        });
    }
}
