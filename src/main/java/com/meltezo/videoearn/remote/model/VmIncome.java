/*
 * Income figures; formatGold puts a plus sign before the gold total, so 30 gives "+30".
 */
package com.meltezo.videoearn.remote.model;

/**
 * 收益信息
 */

public class VmIncome extends BaseVm {
    public int gold;// 金币总数
    public int creditAvailable;// 可提现金额
    public int creditIncome;// 收益
    public int creditYesterday;// 昨日收益

    public String formatGold() {
        return "+" + gold;
    }
}
