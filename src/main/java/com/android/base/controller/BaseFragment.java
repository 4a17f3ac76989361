package com.android.base.controller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.base.LazyList;
import com.android.base.R;
import com.android.base.helper.ActionBarHelper;
import com.android.base.helper.StateView;

/**
 * A page with a layout. Its view is made once (onInit) and kept: when the fragment makes its view
 * again, the kept one is shown (onCache). The page's layout sits in a body under an optional
 * action bar; the state view covers the body.
 */
public abstract class BaseFragment extends PageFragment {

    private View rootView;
    /** Requests made for this page; released when it is destroyed. */
    protected LazyList requests = new LazyList();
    protected StateView stateView;
    protected ActionBarHelper.Builder actionBar;

    public abstract int layoutId();

    /** The layout is inflated: find and bind its views. */
    public abstract void onInit();

    /** The kept view is shown again. */
    public void onCache() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xlxl_page, container, false);
            inflater.inflate(layoutId(), (ViewGroup) rootView.findViewById(R.id.xlxl_page_body), true);
            onInit();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            onCache();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.release();
    }

    public LazyList getRequests() {
        return requests;
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /** The stub, or null once it has been inflated. */
    public ViewStub findViewStub(int id) {
        View view = rootView.findViewById(id);
        return view instanceof ViewStub ? (ViewStub) view : null;
    }

    public StateView getStateView() {
        if (stateView == null) {
            stateView = StateView.create(rootView.findViewById(R.id.xlxl_page_body));
        }
        return stateView;
    }

    public ActionBarHelper.Builder getActionBar() {
        if (actionBar == null) {
            actionBar = ActionBarHelper.create(this);
        }
        return actionBar;
    }

    /** Puts page in this page's place on the stack (Welcome to Home). */
    public void replaceFragment(PageFragment page) {
        try {
            getController().replace(this, page);
        } catch (FragmentController.FragmentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a child page in one of this page's containers and hides the other child pages there;
     * first says the container holds none yet. Children live in the same fragment manager as this
     * page and leave with it.
     */
    public void addFragmentTo(BaseFragment fragment, int containerId, boolean first) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!first) {
            for (PageFragment child : children) {
                if (child != fragment && child.getId() == containerId) {
                    transaction.hide(child);
                }
            }
        }
        if (children.contains(fragment)) {
            transaction.show(fragment);
        } else {
            fragment.host = this;
            children.add(fragment);
            transaction.add(containerId, fragment, fragment.pageTag());
        }
        transaction.commitAllowingStateLoss();
    }

    public boolean isActivityValid() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
