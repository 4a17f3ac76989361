/*
 * Carries a single count of red bags that are not yet opened.
 */
package com.meltezo.videoearn.remote.model;

public class VmRedBagCount extends BaseVm {
    public int redBagCount;// 未开红包数
}
