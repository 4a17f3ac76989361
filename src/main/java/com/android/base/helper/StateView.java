package com.android.base.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.R;

/**
 * A loading view laid over a page body (a FrameLayout or RelativeLayout); it takes the taps while
 * it shows.
 */
public class StateView {

    private final ViewGroup body;
    private View loadingView;

    private StateView(ViewGroup body) {
        this.body = body;
    }

    public static StateView create(View body) {
        return new StateView((ViewGroup) body);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(body.getContext()).inflate(R.layout.xlxl_state_loading, body, false);
            body.addView(loadingView);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
