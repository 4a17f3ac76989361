/*
 * Inflates the action bar layout and inserts it as the first child of a BaseFragment's root view,
 * above the page body. The Builder then sets the title, the right text and the listeners by
 * chaining calls. Back is wired to close the page as soon as the bar is made, and
 * setBackClickListener replaces that behaviour.
 */
package com.android.base.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.base.R;
import com.android.base.controller.BaseFragment;

/**
 * The bar at the top of a page: back (closes the page unless told otherwise), title, a right text
 * with its listener, and a close view (xlxl_actionbar_close) that starts hidden.
 */
public class ActionBarHelper {

    public static Builder create(BaseFragment fragment) {
        return new Builder(fragment);
    }

    public static class Builder {

        private final View bar;

        Builder(final BaseFragment fragment) {
            // The root view must already exist, so create can only run after onCreateView has
            // inflated it; the cast requires the root to be a ViewGroup.
            ViewGroup page = (ViewGroup) fragment.getRootView();
            bar = LayoutInflater.from(page.getContext()).inflate(R.layout.xlxl_actionbar, page, false);
            // Index 0 places the bar before the body in the page's layout.
            page.addView(bar, 0);
            setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.close();
                }
            });
        }

        public Builder setTitle(String title) {
            ((TextView) findView(R.id.xlxl_actionbar_title)).setText(title);
            return this;
        }

        public Builder setRightText(String text) {
            TextView right = findView(R.id.xlxl_actionbar_right);
            right.setText(text);
            // Setting text also makes the right view visible.
            right.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setRightClickListener(View.OnClickListener listener) {
            findView(R.id.xlxl_actionbar_right).setOnClickListener(listener);
            return this;
        }

        public Builder setBackClickListener(View.OnClickListener listener) {
            findView(R.id.xlxl_actionbar_back).setOnClickListener(listener);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            return (T) bar.findViewById(id);
        }
    }
}
