/*
 * Reward state after a refresh: a coin string, the remaining count, a countdown in seconds, an int
 * status and a credit status string.
 */
package com.meltezo.videoearn.remote.model;

/**
 * 红包信息
 */

public class VmRewardInfo extends BaseVm {
    public static final String REWARD_NORMAL = "NORMAL";
    public static final String REWARD_WARN = "WARN";
    public static final String REWARD_EXCEED = "EXCEED";
    // 状态
    public static final int STATUS_NORMAL_REFRESH = 0; // 一般刷新
    public static final int STATUS_REWARD_ADDED = 1; // 奖励已增加
    public static final int STATUS_REWARD_COUNT_0_TIME_GT_0 = 2; // 次数为零 时间大于零
    public static final int STATUS_REWARD_TIME_0_COUNT_GT_0 = 3; // 时间为零 次数大于零
    public static final int STATUS_REWARD_COUNT_0 = 4; // 次数达到 0
    // 类型
    public static final int TYPE_NORMAL_REFRESH = 1; // 普通刷新视频
    public static final int TYPE_COUNT_TO_0_REFRESH = 2; // 刷新视频至 0
    public static final int TYPE_ADD_AWARD = 3; // 红包奖励已增加
    public String coin; // 金币
    public int remainder;// 剩余次数
    public int countdown;// 倒计时秒
    public int status;

    /**
     * Converts the countdown from seconds to milliseconds, so 30 gives 30000.
     */
    public long getCountdownMillis() {
        return countdown * 1000;
    }

    /**
     * Holds REWARD_NORMAL from construction until it is set to something else.
     */
    public String creditStatus = REWARD_NORMAL;// 现金状态
}
