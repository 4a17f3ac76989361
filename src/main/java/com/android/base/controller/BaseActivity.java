package com.android.base.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.base.R;

/**
 * An activity whose content is one container for the page stack.
 */
public abstract class BaseActivity extends Activity {

    public FragmentController fragmentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(viewId());
        setContentView(container);
        fragmentController = new FragmentController(getFragmentManager(), viewId());
        onInit();
    }

    /** The id of the container the pages are shown in. */
    public int viewId() {
        return R.id.xlxl_activity_container;
    }

    public abstract void onInit();

    /** The top page handles back first; if it doesn't, it is popped, and the root page ends the activity. */
    @Override
    public void onBackPressed() {
        PageFragment top = fragmentController.top();
        if (top != null && top.onBackPressed()) {
            return;
        }
        if (fragmentController.previous() != null) {
            fragmentController.remove(top);
        } else {
            super.onBackPressed();
        }
    }
}
