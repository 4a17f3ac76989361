package com.meltezo.videoearn.helper;

import com.meltezo.videoearn.ad.provider.AdProvider;
import com.meltezo.videoearn.feed.AdItem;
import com.meltezo.videoearn.feed.FeedItem;
import com.meltezo.videoearn.feed.VideoItem;
import com.meltezo.videoearn.remote.model.VmVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a batch of videos into feed items; with ads, an AdItem goes in at each configured
 * infoAdPos position (an index in the built batch) that the batch reaches, before the item there.
 */
public class FeedBuilder {

    private static FeedBuilder instance;

    public static FeedBuilder getInstance() {
        if (instance == null) instance = new FeedBuilder();
        return instance;
    }

    public List<FeedItem> buildFeedItems(List<VmVideo> videos, boolean withAds, String source) {
        List<FeedItem> items = new ArrayList<>();
        if (videos == null) return items;
        for (VmVideo video : videos) items.add(new VideoItem(video, source));
        List<Integer> positions = withAds ? AdConfigCache.getAdConf().infoAdPos : null;
        if (positions != null) {
            positions = new ArrayList<>(positions);
            Collections.sort(positions);
            for (Integer pos : positions) {
                if (pos < items.size()) items.add(pos, new AdItem(AdProvider.fetchInfoAd()));
            }
        }
        return items;
    }
}
