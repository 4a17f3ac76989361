/*
 * Wraps EventTracker so each app event (startup, page and category views, clicks, video obtain,
 * browse and play, and ad actions) is reported through one static call. Every method runs the same
 * order: create with a fixed event name, zero or more put calls, then track. Callers' values are
 * passed through unchanged; nothing here validates or converts them.
 */
package com.meltezo.videoearn.helper;

/**
 * Each method builds one event and sends it with track. Event names and property keys are sent
 * exactly as written, so any spelling change produces a different key.
 */
public class Analytics {

    /**
     * The only event with no properties, just its name.
     */
    public static void trackStartup() {
        EventTracker.create("Startup")
                .track();
    }

    public static void trackPageView(String pageName) {
        EventTracker.create("AppPageView")
                .put("page_name", pageName)
                .track();
    }

    /**
     * Page and element are separate properties, so the same element name on different pages stays
     * distinguishable.
     */
    public static void trackClick(String elementPage, String elementName) {
        EventTracker.create("AppClick")
                .put("element_page", elementPage)
                .put("element_name", elementName)
                .track();
    }

    public static void trackVideoObtain(String pageCategory, String obtainMethod) {
        EventTracker.create("VideoObtain")
                .put("page_category", pageCategory)
                .put("obtain_method", obtainMethod)
                .track();
    }

    /**
     * Shares the page_category key with trackVideoObtain and trackVideoContentClick, so these
     * events can be grouped by that property.
     */
    public static void trackCategoryPageView(String pageCategory) {
        EventTracker.create("VideoCategoryPageView")
                .put("page_category", pageCategory)
                .track();
    }

    /**
     * isAblePlay is put as an int, not a boolean, so callers encode play availability as a number
     * themselves.
     */
    public static void trackVideoContentClick(String pageCategory, String videoSource, String videoType, String videoId, int isAblePlay) {
        EventTracker.create("VideoContentClick")
                .put("page_category", pageCategory)
                .put("video_source", videoSource)
                .put("video_type", videoType)
                .put("video_id", videoId)
                .put("isAblePlay", isAblePlay)
                .track();
    }

    /**
     * The category key here is origin_category rather than page_category, matching trackVideoPlay
     * instead of the listing events.
     */
    public static void trackVideoDetail(String originCategory, String videoSource, String videoId) {
        EventTracker.create("VideoDetail")
                .put("origin_category", originCategory)
                .put("video_source", videoSource)
                .put("video_id", videoId)
                .track();
    }

    /**
     * Sends twelve properties in one event: three strings identify the video and nine ints carry
     * flags, counts and durations. The units of those ints are whatever the caller passes.
     */
    public static void trackVideoPlay(String originCategory, String videoSource, String videoId, int fullScreen, int fullScreenTotalTime, int playTime, int isFinishBuffer, int isFinishPlay, int videoTime, int replayTimes, int suspendTimes, int suspendTotalTime) {
        EventTracker.create("VideoPlay")
                .put("origin_category", originCategory)
                .put("video_source", videoSource)
                .put("video_id", videoId)
                .put("full_screen", fullScreen)
                .put("fullScreen_total_time", fullScreenTotalTime)
                .put("play_time", playTime)
                .put("isFinishBuffer", isFinishBuffer)
                .put("isFinishPlay", isFinishPlay)
                .put("video_time", videoTime)
                .put("replay_times", replayTimes)
                .put("suspend_times", suspendTimes)
                .put("suspend_total_time", suspendTotalTime)
                .track();
    }

    /**
     * The kind of ad action travels in the ad_action property, not in the event name, so every ad
     * event shares the name AdData.
     */
    public static void trackAdData(String adAction, String adId, String adPosition, String adSource, String adType) {
        EventTracker.create("AdData")
                .put("ad_action", adAction)
                .put("ad_id", adId)
                .put("ad_position", adPosition)
                .put("ad_source", adSource)
                .put("ad_type", adType)
                .track();
    }

}
