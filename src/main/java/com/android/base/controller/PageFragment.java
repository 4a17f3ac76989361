package com.android.base.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A page on the activity's page stack (see FragmentController), or a child page that another page
 * shows in one of its containers (BaseFragment.addFragmentTo, e.g. Home's tabs).
 */
public abstract class PageFragment extends Fragment {

    /** Told when the page leaves the stack, with the page's result. */
    public interface FinishListener {
        void onFinish(TitleListener result);
    }

    public interface TitleListener {
        boolean isSuccess();
    }

    private static int tagCount;
    private String tag;
    private boolean success;
    FinishListener finishListener;
    /** The stack this page was pushed on, kept so a closed page can still push the next one. */
    FragmentController controller;
    /** The page whose container shows this child page. */
    PageFragment host;
    final List<PageFragment> children = new ArrayList<>();

    public PageFragment setFinishListener(FinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    /**
     * Gives this page a tag of its own. Without one the tag is the class name, and the stack takes
     * only one page per tag.
     */
    public PageFragment generateTag() {
        tag = getClass().getName() + "#" + (++tagCount);
        return this;
    }

    String pageTag() {
        return tag != null ? tag : getClass().getName();
    }

    /** Marks the page's result a success, which its FinishListener reads. */
    public PageFragment markSuccess() {
        success = true;
        return this;
    }

    /** The page's result, handed to its FinishListener. */
    final TitleListener result = new TitleListener() {
        @Override
        public boolean isSuccess() {
            return success;
        }
    };

    public FragmentController getController() {
        if (controller != null) {
            return controller;
        }
        return host != null ? host.getController() : ((BaseActivity) getActivity()).fragmentController;
    }

    /** Pushes a page on the activity's page stack, from a page, a tab or a child fragment. */
    public void addFragment(PageFragment page) {
        FragmentController controller = getController();
        try {
            controller.push(page, controller.containerId);
        } catch (FragmentController.FragmentException e) {
            e.printStackTrace();
        }
    }

    /** Takes this page off the stack and calls its FinishListener. */
    public PageFragment close() {
        getController().remove(this);
        return this;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** Called when the page comes back on top (or a child page is shown again). */
    public void onShow() {
        for (PageFragment child : visibleChildren()) {
            child.onShow();
        }
    }

    /** The page is resumed and on view: the activity runs and nothing covers it. */
    public void onPageResume() {
    }

    /** The page goes out of view: the activity pauses or a page covers it. */
    public void onPagePause() {
    }

    /** Called when the page leaves the stack. */
    public PageFragment onPageLeave() {
        return this;
    }

    /** Returns true when the page handled back itself; by default its visible child pages may. */
    public boolean onBackPressed() {
        for (PageFragment child : visibleChildren()) {
            if (child.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page coming into view (first shown, or the app back in front) shows its current state.
        if (isInView()) {
            onShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInView()) {
            onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInView()) {
            onPagePause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchPause();
        } else {
            onShow();
            dispatchResume();
        }
    }

    private void dispatchResume() {
        if (isResumed()) {
            // A page back in view resumes again (its onResume re-reads login state and reloads).
            onResume();
            for (PageFragment child : visibleChildren()) {
                child.dispatchResume();
            }
        }
    }

    private void dispatchPause() {
        if (isResumed()) {
            onPagePause();
            for (PageFragment child : visibleChildren()) {
                child.dispatchPause();
            }
        }
    }

    private boolean isInView() {
        return !isHidden() && (host == null || host.isInView());
    }

    private List<PageFragment> visibleChildren() {
        List<PageFragment> visible = new ArrayList<>();
        for (PageFragment child : children) {
            if (child.isAdded() && !child.isHidden()) {
                visible.add(child);
            }
        }
        return visible;
    }

    /** Removes this page and its child pages (added to the same manager) in one transaction. */
    void removeWithChildren(FragmentTransaction transaction) {
        for (PageFragment child : children) {
            child.removeWithChildren(transaction);
        }
        transaction.remove(this);
    }
}
