/*
 * Sends the user's reward refresh to reward/refresh in three forms that differ only in the type
 * constant and in whether a video id is attached.
 */
package com.meltezo.videoearn.remote.api;

import com.android.base.StringUtils;
import com.android.base.remote.RequestBuilder;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.helper.SignUtils;
import com.meltezo.videoearn.remote.model.VmRewardInfo;

public class RewardApi extends BaseApi {

    /**
     * 刷新奖励信息
     */
    public static void refreshRewardInfo(ResponseCallback<VmRewardInfo> callback) {
        requestRewardInfo(VmRewardInfo.TYPE_NORMAL_REFRESH, "", callback);
    }


    /**
     * 刷新奖励信息（type 为 2）
     */
    public static void refreshRewardInfoBonus(ResponseCallback<VmRewardInfo> callback) {
        requestRewardInfo(VmRewardInfo.TYPE_COUNT_TO_0_REFRESH, "", callback);
    }


    /**
     * 按视频刷新奖励信息
     */
    public static void refreshRewardInfoForVideo(String videoId, ResponseCallback<VmRewardInfo> callback) {
        // Only this entry passes a video id; the other two pass an empty string.
        requestRewardInfo(VmRewardInfo.TYPE_ADD_AWARD, videoId, callback);
    }


    /**
     * 请求接口参数
     */
    private static void requestRewardInfo(int type, String videoId, ResponseCallback<VmRewardInfo> callback) {
        RequestBuilder requestBuilder = new RequestBuilder<>(url("reward/refresh"), VmRewardInfo.class, callback)
                .param("id", App.userId())
                .param("type", type)
                .setKey(SignUtils.getSignedToken());

        // An empty video id leaves the videoId parameter out, so the type is the only difference
        // between the first two calls.
        if(StringUtils.isNotEmpty(videoId)){
            requestBuilder.param("videoId", videoId);
        }

        requestBuilder.post();

    }
}
