package com.meltezo.videoearn.helper;

import com.meltezo.interfaces.gdt.INativeADDataRef;

/**
 * The action label an ad is tracked with: 下载 for an app ad, 其他 for any other.
 */
public class AdActionLabel {

    public static String getActionLabel(INativeADDataRef ad) {
        return ad.isAPP() ? "下载" : "其他";
    }
}
