/*
 * Represents an advertisement in the feed: either a native SDK ad or, when the native reference is
 * null, the default ad from the cached ad configuration. App ads open the ADGDT page, other native
 * ads let the SDK handle the click, and default ads open their URL in Browser. Exposure is
 * reported at most once per item.
 */
package com.meltezo.videoearn.feed;

import android.view.View;

import com.android.base.controller.BaseFragment;
import com.android.base.controller.PageFragment;
import com.meltezo.interfaces.gdt.INativeADDataRef;
import com.meltezo.videoearn.controller.ADGDT;
import com.meltezo.videoearn.controller.Browser;
import com.meltezo.videoearn.controller.VideoPlayer;
import com.meltezo.videoearn.helper.AdConfigCache;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.remote.model.VmAdConf;

public class AdItem extends FeedItem {

    private INativeADDataRef nativeAdRef;
    private VmAdConf.DefaultAd defaultAd;

    private boolean exposed;

    public AdItem(INativeADDataRef nativeAdRef) {
        this.nativeAdRef = nativeAdRef;
        this.viewType = 2;
        defaultAd = AdConfigCache.getAdConf().defaultAd;
    }

    @Override
    public void onClick(BaseFragment fragment, View itemView) {
        // Inside a VideoPlayer, its adCallback becomes the finish listener of the page that opens;
        // anywhere else the listener stays null.
        PageFragment.FinishListener listener = null;
        if (fragment instanceof VideoPlayer) {
            listener = ((VideoPlayer) fragment).adCallback;
        }

        if (isNativeAd()) {
            if (nativeAdRef.isAPP()) {
                fragment.addFragment(ADGDT.newInstance(nativeAdRef).setFinishListener(listener));
            } else {
                nativeAdRef.onClicked(itemView);
            }
        } else {
            fragment.addFragment(Browser.newInstance(defaultAd.url).setFinishListener(listener));
        }
    }

    @Override
    public String getImageUrl() {
        return isNativeAd() ? nativeAdRef.getImgUrl() : defaultAd.imgUrl;
    }

    @Override
    public String getTitle() {
        return isNativeAd() ? nativeAdRef.getTitle() : defaultAd.title;
    }

    @Override
    public String getLabel() {
        return "广告";
    }

    @Override
    public void onExposed(View itemView) {
        // bindItem calls this on every bind, so the flag stops a rebind from reporting the same
        // native ad twice; default ads set the flag but report nothing.
        if (isNativeAd()) {
            if (!exposed) {
                nativeAdRef.onExposured(itemView);
                Analytics.trackAdData("show", "-1", "-1", "gdt", nativeAdRef.isAPP() ? "下载" : "其他");
            }
        }
        exposed = true;
    }

    private boolean isNativeAd() {
        return nativeAdRef != null;
    }
}
