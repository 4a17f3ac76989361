package com.android.base.controller;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's page stack. Only the top page is shown; the ones below are hidden and come back
 * (onShow) when the pages above them leave.
 */
public class FragmentController {

    public static class FragmentException extends Exception {
        public FragmentException(String message) {
            super(message);
        }
    }

    private final FragmentManager manager;
    /** The container pages are pushed into by PageFragment.addFragment. */
    final int containerId;
    private final List<PageFragment> stack = new ArrayList<>();

    public FragmentController(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    /** Shows the page on top of the stack, in the given container. */
    public void push(PageFragment page, int containerId) throws FragmentException {
        check(page);
        FragmentTransaction transaction = manager.beginTransaction();
        if (!stack.isEmpty()) {
            transaction.hide(top());
        }
        add(transaction, page, containerId);
        transaction.commitAllowingStateLoss();
    }

    /** The page below the top one, or null when the top page is the root (or there is none). */
    public PageFragment previous() {
        return stack.size() > 1 ? stack.get(stack.size() - 2) : null;
    }

    PageFragment top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Takes every page off the stack, without calling their FinishListeners. */
    public void clearStack() {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).onPageLeave();
            stack.get(i).removeWithChildren(transaction);
        }
        stack.clear();
        transaction.commitAllowingStateLoss();
    }

    /** Takes the page off the stack (shows the one below when it was on top), then tells its listener. */
    void remove(PageFragment page) {
        int index = stack.indexOf(page);
        if (index < 0) {
            return;
        }
        page.onPageLeave();
        stack.remove(index);
        FragmentTransaction transaction = manager.beginTransaction();
        page.removeWithChildren(transaction);
        if (index == stack.size() && !stack.isEmpty()) {
            transaction.show(top());
        }
        transaction.commitAllowingStateLoss();
        if (page.finishListener != null) {
            page.finishListener.onFinish(page.result);
        }
    }

    /** Puts page in the place of old on top of the stack. */
    void replace(PageFragment old, PageFragment page) throws FragmentException {
        check(page);
        FragmentTransaction transaction = manager.beginTransaction();
        if (stack.remove(old)) {
            old.onPageLeave();
            old.removeWithChildren(transaction);
        }
        if (!stack.isEmpty()) {
            transaction.hide(top());
        }
        add(transaction, page, containerId);
        transaction.commitAllowingStateLoss();
    }

    private void check(PageFragment page) throws FragmentException {
        if (manager.isDestroyed()) {
            throw new FragmentException("the activity is destroyed");
        }
        for (PageFragment p : stack) {
            if (p == page || p.pageTag().equals(page.pageTag())) {
                throw new FragmentException("already on the stack: " + page.pageTag());
            }
        }
    }

    private void add(FragmentTransaction transaction, PageFragment page, int containerId) {
        transaction.add(containerId, page, page.pageTag());
        page.controller = this;
        stack.add(page);
    }
}
