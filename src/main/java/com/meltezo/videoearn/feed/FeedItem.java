/*
 * Base for feed entries: subclasses set viewType and supply the label, image, title and click
 * behaviour, while exposure handling does nothing unless overridden.
 */
package com.meltezo.videoearn.feed;

import android.view.View;

import com.android.base.controller.BaseFragment;

public abstract class FeedItem {

    protected int viewType;

    public abstract String getLabel();

    public abstract String getImageUrl();

    public abstract String getTitle();

    public abstract void onClick(BaseFragment fragment, View itemView);

    public void onExposed(View itemView) {

    }
}
