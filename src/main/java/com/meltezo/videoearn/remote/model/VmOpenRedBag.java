package com.meltezo.videoearn.remote.model;

/**
 * 开红包返回对象
 */

public class VmOpenRedBag extends BaseVm {
    public String creditStatus;// 现金状态
    public boolean isGold;// true 金币，false 现金
    public int amount;// 开出的金额

    // 是否开出现金
    public boolean isNotGold() {
        // The inverse of isGold, so any result that is not gold counts as cash.
        return !isGold;
    }
}
