/*
 * Represents a video in the feed. A click logs a category page view and asks the server to check
 * the video; only after the check succeeds does it open a VideoPlayer, and the click outcome is
 * recorded for analytics.
 */
package com.meltezo.videoearn.feed;

import android.view.View;

import com.android.base.StringUtils;
import com.android.base.controller.BaseFragment;
import com.android.base.remote.Response;
import com.meltezo.videoearn.controller.VideoPlayer;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.VideoApi;
import com.meltezo.videoearn.remote.model.VmVideo;

public class VideoItem extends FeedItem {

    private VmVideo video;
    private String source;

    public VideoItem(VmVideo video, String source) {
        this.video = video;
        this.viewType = 1;
        // An empty source becomes 详情, which is then sent with every analytics event for this item.
        this.source = StringUtils.isEmpty(source) ? "详情" : source;
    }

    @Override
    public void onClick(BaseFragment fragment, View itemView) {
        Analytics.trackCategoryPageView(source);
        // The request is registered with the fragment's request holder.
        VideoApi.checkVideo(video.getId(), new ResponseCallback<Void>(fragment.getRequests()) {
            @Override
            public void onSuccess(Void aVoid) {
                fragment.addFragment(VideoPlayer.newInstance(video, source));
                // Opening from inside a player adds the new player first and then closes the
                // current one, so players replace each other instead of stacking.
                if (fragment instanceof VideoPlayer) fragment.close();
                Analytics.trackVideoContentClick(source, video.getSource(), video.getTypeName(), video.getId(), 0);
            }

            @Override
            public void onResponse(Response<Void> response) {
                super.onResponse(response);
                // Codes 3000 and 3001 are recorded as a click with outcome 1, against 0 on the
                // success path.
                if (response.getCode() == 3000 || response.getCode() == 3001) {
                    Analytics.trackVideoContentClick(source, video.getSource(), video.getTypeName(), video.getId(), 1);
                }
            }
        });
    }

    @Override
    public String getImageUrl() {
        return video.getThumbImage();
    }

    @Override
    public String getTitle() {
        return video.getTitle();
    }

    @Override
    public String getLabel() {
        return video.getTypeName();
    }

}
