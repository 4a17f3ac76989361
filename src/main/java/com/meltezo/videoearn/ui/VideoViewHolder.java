/*
 * Holds one feed row: binding fills the cover, title and label and passes exposure on to the item.
 * The holder's onExposed callback runs the item's click handling, guarded against repeats within
 * one second.
 */
package com.meltezo.videoearn.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.ImageLoader;
import com.android.base.view.RecyclerView;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.feed.FeedItem;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public ImageView coverImage;
    public TextView titleView;
    public TextView labelView;

    private long lastClickTime;
    private BaseFragment fragment;

    public VideoViewHolder(ViewGroup parent, int layoutId, BaseFragment fragment) {
        super(parent, layoutId);
        this.fragment = fragment;
    }

    @Override
    public void bindViews() {
        coverImage = findView(R.id.item_video_image);
        titleView = findView(R.id.item_video_title);
        labelView = findView(R.id.item_video_icon);
    }

    @Override
    public void bindItem(int position) {
        FeedItem feedItem = getItem(position);
        if (feedItem != null) {
            ImageLoader.load(fragment, feedItem.getImageUrl(), coverImage);
            // The title is cut by truncateWith with a limit of 16 and a trailing ellipsis.
            titleView.setText(StringUtils.truncateWith(feedItem.getTitle(), 16, "...", ""));
            labelView.setText(feedItem.getLabel());

            // This runs on every bind, and items such as AdItem keep their own flag so they do not
            // report twice.
            feedItem.onExposed(itemView);
        }
    }

    @Override
    public void onExposed(int position, int status) {
        FeedItem feedItem = getItem(position);
        if (feedItem != null) {
            // lastClickTime belongs to the holder, so the guard also covers different items bound
            // to it, and zero means no call yet; of calls at t, t+800 and t+1200 ms, only the
            // first and third run.
            long now = System.currentTimeMillis();
            // 1秒内的重复点击忽略
            if (lastClickTime == 0 || now - lastClickTime > 1000) {
                feedItem.onClick(fragment, itemView);
                lastClickTime = now;
            }
        }
    }
}
