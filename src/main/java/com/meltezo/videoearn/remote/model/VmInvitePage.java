package com.meltezo.videoearn.remote.model;

import java.util.List;

/**
 * 邀请页数据，包含任务列表和红包列表
 */
public class VmInvitePage extends BaseVm {
    public int creditCount;// 现金数
    public int goldCount;// 金币数
    /**
     * Unlike the counts above, this field is a string.
     */
    public String apprenticeCount; // 徒弟数量
    public List<VmTask> taskList; // 任务列表
    public List<RedBag> redBagList;// 红包列表

    public static class RedBag extends BaseVm {
        public int amount; // 金币额度
        public String desc;// 对应红包描述
        public String id;// 红包ID

        /**
         * True marks a gold-coin red bag.
         */
        public boolean gold;// 标识金币
    }
}
