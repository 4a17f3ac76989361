/*
 * Builds the signed video requests, all posted to the web host through altUrl rather than the API
 * host.
 */
package com.meltezo.videoearn.remote.api;

import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmVideos;
import com.android.base.remote.RequestBuilder;

public class VideoApi extends BaseApi {
    /**
     * 根据分类获取视频列表
     */
    public static void fetchVideos(String channel, int direction, long exposureTime, ResponseCallback<VmVideos> callback) {
        // The channel argument travels as typeId, direction and exposureTime are passed through
        // untouched, and count asks for 20 videos per call.
        new RequestBuilder<>(altUrl("api/v"), VmVideos.class, callback)
                .param("typeId", channel)
                .param("direction", direction)
                .param("exposureTime", exposureTime)
                .param("count", 20)
                .setKey(SignUtils.getSignedToken())
                .post();
    }


    public static void fetchRecommendVideos(String videoId, ResponseCallback<VmVideos> callback) {
        // Sends one video id and parses the reply into the same VmVideos model as the feed.
        new RequestBuilder<>(altUrl("api/type/reco"), VmVideos.class, callback)
                .param("id", videoId)// 视频ID
                .setKey(SignUtils.getSignedToken())
                .post();
    }

    public static void checkVideo(String videoId, ResponseCallback<Void> callback) {
        // Void response, so only success or a failure code matters; for example, 3000 or 3001
        // shows the video-removed toast.
        new RequestBuilder<>(altUrl("api/v/check"), Void.class, callback)
                .param("id", videoId)
                .setKey(SignUtils.getSignedToken())
                .post();
    }
}
