/*
 * Plays one video, shows related videos below it, rotates banner ads and shows an end ad, while a
 * one-second timer decides when to request a watch reward. onInit wires the views, sets up the
 * player, requests the related list and starts the banner rotation through LoopAdHandler. It
 * starts the timer only if the home feed still has reward count left. The timer, onInfo and
 * onConfigurationChanged share counters and flags that feed both the reward rule and the analytics
 * report sent from onPageLeave. Ad clicks either open another fragment whose finish callback
 * returns to the player, or go straight to the native ad object.
 */
package com.meltezo.videoearn.controller;

import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.CollectionUtils;
import com.android.base.StringUtils;
import com.android.base.Task;
import com.android.base.broadcast.NetworkChangeReceiver;
import com.android.base.controller.BaseFragment;
import com.android.base.controller.PageFragment;
import com.android.base.helper.ImageLoader;
import com.android.base.helper.Logger;
import com.android.base.helper.NetworkStatus;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.android.base.view.RecyclerView;
import com.bumptech.glide.Glide;
import com.meltezo.interfaces.gdt.INativeADDataRef;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.feed.FeedItem;
import com.meltezo.videoearn.ad.provider.AdProvider;
import com.meltezo.videoearn.helper.ActivationUtil;
import com.meltezo.videoearn.helper.AdActionLabel;
import com.meltezo.videoearn.helper.AdConfigCache;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.FeedBuilder;
import com.meltezo.videoearn.helper.LoginPrompts;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.RewardApi;
import com.meltezo.videoearn.remote.api.VideoApi;
import com.meltezo.videoearn.remote.model.VmAdConf;
import com.meltezo.videoearn.remote.model.VmRewardInfo;
import com.meltezo.videoearn.remote.model.VmVideo;
import com.meltezo.videoearn.remote.model.VmVideos;
import com.meltezo.videoearn.ui.GridSpacingSkipFirstDecoration;
import com.meltezo.videoearn.ui.VideoViewHolder;
import com.dl7.player.media.IjkPlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The fragment is its own back-button click listener, network listener and media-info listener,
 * while the ad views use the separate clickListener field.
 */
public class VideoPlayer extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.Listener, IMediaPlayer.OnInfoListener {

    /**
     * Entry-source label passed to every Analytics call and set only in newInstance.
     */
    private String from;
    private ImageView backButton;

    private View normalScreenTip;
    /**
     * Set in newInstance. onInit and loadRelatedVideos read it without a null check, so the
     * fragment must be created with a non-null video.
     */
    private VmVideo video;
    private View loopAdContainer;
    private ImageView loopAdImage;
    private TextView loopAdTitle;
    private IjkPlayerView playerView;
    private RecyclerView relatedList;
    private View endAdView;

    /**
     * Backing list handed to the related-videos adapter. It is cleared and refilled in place, so
     * the adapter keeps the same list reference.
     */
    private List<FeedItem> relatedVideos = new ArrayList<>();
    /**
     * Native ad now on the banner, or null when the default ad is shown. The banner click handler
     * picks its path from this.
     */
    private INativeADDataRef loopAd;
    private INativeADDataRef endAd;
    /**
     * Read once in onInit. It supplies ad counts, the loop interval, placement ids and the default
     * ad used whenever a native ad is missing.
     */
    private VmAdConf.AdConf adConf;

    /**
     * True in portrait. It decides whether each timer tick adds to normalScreenStayTime or to
     * fullScreenSeconds.
     */
    private boolean normalScreen = true;
    private int screenSwitchCount;
    /**
     * Stays 0 until media info code 336 arrives, then becomes 1. It is only reported to analytics.
     */
    private int completedFlag;
    private int fullScreenSeconds;
    private int videoDurationSeconds;
    private int bufferingSeconds;
    /**
     * Seconds spent in portrait, one per timer tick.
     */
    private long normalScreenStayTime = 0L;
    private boolean buffering;
    /**
     * Set on the first reward request, so later ticks never call the reward API again, even if
     * that call fails.
     */
    private boolean rewardRequested;
    /**
     * One shared params object for the end ad view, resized on every orientation change.
     * CENTER_HORIZONTAL is added to it at the end of onInit.
     */
    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Turns the dp sizes in onConfigurationChanged into pixels.
     */
    private float density = ViewUtils.getDisplayMetrics(App.instance()).density;

    /**
     * Gives the fragment its tag before storing the video and source. No views exist yet; they are
     * found later in onInit.
     */
    public static VideoPlayer newInstance(VmVideo video, String from) {
        VideoPlayer player = new VideoPlayer();
        player.generateTag();
        player.video = video;
        player.from = from;
        return player;
    }

    @Override public int layoutId() {
        return R.layout.video;
    }

    @Override public void onInit() {
        backButton = findView(R.id.video_player_back);
        backButton.setOnClickListener(this);
        playerView = findView(R.id.video_player);
        relatedList = findView(R.id.video_related);
        relatedList.addItemDecoration(new GridSpacingSkipFirstDecoration(2, ViewUtils.dp2px(3), false));
        // Two-column grid: position 0, the header row, spans both columns, and every video item
        // takes one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        relatedList.setLayoutManager(gridLayoutManager);
        // The second factory builds the header holder, and list items use VideoViewHolder with
        // this fragment passed in.
        relatedList.setAdapter(new RecyclerView.Adapter(relatedVideos, new RecyclerView.ViewHolderFactory() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new VideoViewHolder(parent, R.layout.__item_video, VideoPlayer.this);
            }
        }, new RecyclerView.ViewHolderFactory() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RelatedHeaderHolder(parent, R.layout.__related_video_head);
            }
        }, null));
        // Registered here and removed in onDestroy. A reconnect reloads the related list.
        NetworkChangeReceiver.addListener(this);

        setupPlayer();
        loadRelatedVideos();

        //当前日奖励次数没用完
        if (HomeFeeds.instance.getRewardCount() > 0) {
            playTimer.start();
        }

        // The hint toast shows only on the first claim of the "watch_video_" key each day.
        if (ActivationUtil.tryClaimOncePerDay("watch_video_")) {
            ActivationUtil.showEmphasisToast("请在当前页面耐心观看一段时间\n才会获得奖励");
        }
        normalScreenTip = findView(R.id.video_normal_screen_tip);

        TextView upInfo = findView(R.id.video_up_host);
        upInfo.setText(video.getUperName() + "   " + video.getViews() + "次播放");
        playerView.setOnInfoListener(this);

        // adConf must be loaded before initEndAd and showLoopAd, which both read it. loopHandler
        // must exist before showLoopAd sends to it.
        adConf = AdConfigCache.getAdConf();
        loopHandler = new LoopAdHandler(this);
        initEndAd();
        showLoopAd();
        Analytics.trackVideoDetail(from, video.getSource(), video.getId());

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Loads the end ad image up front, and onInfo later shows or hides the view. Without a native
     * end ad, the default ad image is loaded and a click opens the default URL.
     */
    private void initEndAd() {
        endAd = AdProvider.fetchEndAd();
        String url = endAd != null ? endAd.getImgUrl() : adConf.defaultAd.imgUrl;
        endAdView = findView(R.id.video_end_ad);
        ((ImageView) findView(R.id.video_end_ad_close)).setOnClickListener(clickListener);
        ImageView adImage = findView(R.id.video_end_ad_img);
        adImage.setOnClickListener(clickListener);
        ImageLoader.load(this, url, adImage);
    }

    private List<INativeADDataRef> loopAds;

    /**
     * Fetches bannerAdNum ads, then repeats the non-null ones bannerAdLoop times. Example:
     * bannerAdNum 3 with the second fetch null and bannerAdLoop 2 gives A, C, A, C. Zero counts
     * give an empty list.
     */
    private List<INativeADDataRef> buildLoopAds() {
        List<INativeADDataRef> ads = new ArrayList<>();
        List<INativeADDataRef> tmpAds = new ArrayList<>();
        for (int i = 0; i < adConf.bannerAdNum; i++) {
            tmpAds.add(AdProvider.fetchLoopAd());
        }

        for (int i = 0; i < adConf.bannerAdLoop; i++) {
            for (int j = 0; j < tmpAds.size(); j++) {
                INativeADDataRef ad = tmpAds.get(j);
                if (ad != null) {
                    ads.add(ad);
                }
            }
        }
        return ads;
    }

    private LoopAdHandler loopHandler;

    /**
     * Rebuilds the ad list, fetching fresh ads, and looks up the banner views again each time. A
     * non-empty list starts the rotation at once. An empty one puts the default ad in place and
     * schedules nothing.
     */
    private void showLoopAd() {
        loopAds = buildLoopAds();
        loopAdContainer = findView(R.id.video_loop_ad_container);
        loopAdContainer.setOnClickListener(clickListener);
        loopAdImage = findView(R.id.video_loop_ad_img);
        loopAdTitle = findView(R.id.video_loop_ad_title);
        if (CollectionUtils.isNotEmpty(loopAds)) {
            loopHandler.sendEmptyMessage(1);
        } else {
            // The default ad takes the clicks from here on, not the last native ad shown.
            loopAd = null;
            ImageLoader.load(this, adConf.defaultAd.imgUrl, loopAdImage);
            loopAdTitle.setText(adConf.defaultAd.title);
        }
    }

    /**
     * Reports the exposure against the container before loading the image and title. Nothing
     * happens when the container has not been found yet or the ad is null.
     */
    private void bindLoopAd(INativeADDataRef ad) {
        if (loopAdContainer != null && ad != null) {
            ad.onExposured(loopAdContainer);
            ImageLoader.load(this, ad.getImgUrl(), loopAdImage);
            loopAdTitle.setText(ad.getTitle());
        }
    }

    /**
     * Passes the host activity to the player view even when the video is null, so the view is
     * always bound to its activity.
     */
    private void setupPlayer() {
        playerView.setmAttachActivity(getActivity());
        if (video == null) {
            return;
        }
        String url = video.getVideoUrl();
        Logger.debug("video url=" + url);
        playerView.f().b(video.getTitle()).a(url, url, url, url, url).b(2);
        playerView.setOnInfoListener(this);
        // Deferred with post. playerView.g() is called only on Wi-Fi with a logged-in user, the
        // same check used in onPageResume.
        playerView.post(new Runnable() {
            @Override public void run() {
                NetworkStatus status = NetworkStatus.getInstance(App.instance());
                if (status.isWifi() && App.isLogin()) {
                    playerView.g();
                }
            }
        });
    }

    /**
     * On success, replaces the list contents and refreshes the adapter. A null result leaves the
     * current items.
     */
    private void loadRelatedVideos() {
        VideoApi.fetchRecommendVideos(video.getId(), new ResponseCallback<VmVideos>(requests) {
            @Override public void onSuccess(VmVideos videos) {
                super.onSuccess(videos);
                if (videos != null) {
                    relatedVideos.clear();
                    relatedVideos.addAll(FeedBuilder.getInstance().buildFeedItems(videos.result, false, null));
                    relatedList.getAdapter().notifyDataSetChanged();
                }
            }

            @Override public void onResponse(Response<VmVideos> response) {
                super.onResponse(response);
                // Only response code 2006 leads to showLoadError. Other failures leave the list
                // and the player as they were.
                if (2006 == response.getCode()) {
                    showLoadError();
                }
            }
        });
    }

    /**
     * Runs with Long.MAX_VALUE as its length, so it never finishes. Each tick counts one second
     * and rechecks the reward rule. It stops only through cancel on info code 336 or in onDestroy.
     */
    private CountDownTimer playTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
        @Override public void onTick(long millisUntilFinished) {
            int duration = playerView.getDuration();
            if (normalScreen) {
                normalScreenStayTime++;
            } else {
                fullScreenSeconds++;
            }
            if (playerView.i()) {
                videoPlayedSeconds++;
            }
            if (buffering) {
                bufferingSeconds++;
            }
            // While getDuration returns -1, ticks only advance the counters, and no reward is
            // checked.
            if (duration != -1) {
                videoDurationSeconds = duration / 1000;
                // Integer maths: a 200 s video gives 10 + 6 = 16, a 50 s video gives 10 + 1 = 11,
                // and an 8 s video gives min(10, 8) = 8.
                int rewardTime = Math.min(10 + videoDurationSeconds * 3 / 100, videoDurationSeconds);
                Logger.debug("normalScreenStayTime=" + normalScreenStayTime + " videoPlayedTime=" + videoPlayedSeconds + " rewardTime=" + rewardTime);
                // Uses the same threshold as rewardTime, before clamping, to choose the branch.
                // The 200 s video takes the first branch; the 8 s video takes the second, needing
                // 8 s in portrait and 8 s played.
                if (10 + videoDurationSeconds * 3 / 100 < videoDurationSeconds) {
                    //1.非全屏观看至少10秒
                    //2.播放时长达到视频总时长的3%再加10秒
                    if (normalScreenStayTime >= 10 && videoPlayedSeconds >= rewardTime) {
                        grantReward();
                    }
                } else {
                    //视频长度不超过10秒，需非全屏停留并播放满整个视频时长
                    if (normalScreenStayTime >= videoDurationSeconds && videoPlayedSeconds >= videoDurationSeconds) {
                        grantReward();
                    }
                }
            }
        }

        @Override public void onFinish() {

        }
    };

    private int videoPlayedSeconds = 0;

    /**
     * Called on every qualifying tick, but the flag lets only the first call reach the server, and
     * only for a non-null video.
     */
    private void grantReward() {
        if (!rewardRequested && video != null) {
            rewardRequested = true;
            RewardApi.refreshRewardInfoForVideo(video.getId(), new ResponseCallback<VmRewardInfo>(requests) {
                @Override public void onSuccess(VmRewardInfo rewardInfo) {
                    super.onSuccess(rewardInfo);
                    // An empty creditStatus ends here, so neither a toast nor
                    // HomeFeeds.updateReward runs.
                    if (StringUtils.isNotEmpty(rewardInfo.creditStatus)) {
                        // Passed to both login prompts. It refreshes the home red-bag count and
                        // swallows any exception it throws.
                        final Task task = new Task() {
                            @Override public void run() {
                                try {
                                    HomeFeeds.instance.home.loadRedBagCount();
                                } catch (Exception e) {
                                }
                            }
                        };
                        // WARN shows the reward toast and then the login-required prompt. EXCEED
                        // shows only the income-cap prompt, so HomeFeeds is not updated. Any other
                        // status shows only the toast.
                        switch (rewardInfo.creditStatus) {
                            case "WARN":
                                showRewardToast(rewardInfo);
                                LoginPrompts.showLoginRequiredPrompt(VideoPlayer.this, task);
                                break;
                            case "EXCEED":
                                LoginPrompts.showIncomeCapLoginPrompt(VideoPlayer.this, task);
                                break;
                            default:
                                showRewardToast(rewardInfo);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a custom toast view with the coin icon and amount, then always pushes the remainder,
     * countdown and status to HomeFeeds.
     */
    private void showRewardToast(VmRewardInfo rewardInfo) {
        View layout = LayoutInflater.from(App.instance()).inflate(R.layout.__reward_coins, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.reward_icon);
        Glide.with(App.instance()).load(R.mipmap.coin).dontAnimate().into(icon);
        ((TextView) layout.findViewById(R.id.reward_amount)).setText(rewardInfo.coin);
        ((TextView) layout.findViewById(R.id.reward_amount_text)).setText(String.format(Locale.CHINA,
                "恭喜获得%s金币", rewardInfo.coin));
        //防止金币数为0的时候，仍然显示
        try {
            // A coin value that is not an integer throws into the catch below. No toast is shown,
            // but updateReward still runs.
            if (!playerView.d() && Integer.valueOf(rewardInfo.coin) != 0) {
                ToastUtils.show(layout);
            }
        } catch (Exception ignore) {
        }
        HomeFeeds.instance.updateReward(rewardInfo.remainder, rewardInfo.getCountdownMillis(), rewardInfo.status);
    }

    private void showLoadError() {
        playerView.k();
        playerView.a(false);
    }

    @Override public void onCache() {

    }

    /**
     * Runs on every rotation. It forwards the new configuration to the player view, then switches
     * the related list, back button, banner rotation and end ad size between portrait and other
     * orientations.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pending rotation message is dropped first. Portrait restarts the rotation through
        // showLoopAd, while any other orientation leaves it stopped.
        loopHandler.removeMessages(1);
        if (playerView != null) {
            playerView.a(newConfig);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            relatedList.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            normalScreenTip.setVisibility(View.GONE);
            normalScreen = true;
            showLoopAd();
            // Portrait end ad is 240x135 dp, 37 dp from the top. At density 2 that is 480x270 px
            // with a 74 px margin.
            layoutParams.width = (int) (240 * density);
            layoutParams.height = (int) (135 * density);
            layoutParams.topMargin = (int) (37 * density);
        } else {
            relatedList.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            if (ActivationUtil.tryClaimOncePerDay("normal_screen_")) {
                normalScreenTip.setVisibility(View.VISIBLE);
                normalScreenTip.postDelayed(new Runnable() {
                    @Override public void run() {
                        normalScreenTip.setVisibility(View.GONE);
                    }
                }, 5000);
            }
            normalScreen = false;
            // Counts only when entering a non-portrait orientation, so each switch away from
            // portrait adds one.
            screenSwitchCount++;
            layoutParams.width = (int) (320 * density);
            layoutParams.height = (int) (180 * density);
            // Centres the view vertically. At density 3 on a 1920 px tall screen: (1920 - 540) / 2
            // = 690 px.
            layoutParams.topMargin = (ViewUtils.getScreenHeight(App.instance()) - (int) (180 * density)) / 2;
        }
        endAdView.setLayoutParams(layoutParams);
    }

    @Override public boolean onBackPressed() {
        // The player view gets the back event first, and the fragment default runs only when it
        // returns false.
        return playerView.e() || super.onBackPressed();
    }

    /**
     * Calls g() only on Wi-Fi with a logged-in user, the same check as in setupPlayer.
     */
    @Override public void onPageResume() {
        super.onPageResume();
        if (playerView != null) {
            playerView.a();
            playerView.a.setRender(2);
            NetworkStatus status = NetworkStatus.getInstance(App.instance());
            if (status.isWifi() && App.isLogin()) {
                playerView.g();
            }
        }
    }

    @Override public void onPagePause() {
        super.onPagePause();
        if (playerView != null) {
            playerView.b();
        }
    }

    /**
     * Reports the watch counters on each leave, with a fixed 0 in the seventh argument. It is
     * skipped when the video is null or the player was destroyed.
     */
    @Override public PageFragment onPageLeave() {
        if (video != null && playerView != null) {
            Analytics.trackVideoPlay(from, video.getSource(), video.getId(), screenSwitchCount,
                    fullScreenSeconds, videoPlayedSeconds, 0,
                    completedFlag, videoDurationSeconds, playerView.getReplayTimes(),
                    playerView.getSuspendTimes(), bufferingSeconds);
        }
        return super.onPageLeave();
    }

    /**
     * Releases the player first, then stops the timer, the banner rotation and the network
     * listener, so no later tick or message runs against the destroyed page.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.c();
        }
        // Cleared after release, so the null checks in adCallback, onPageResume and onPagePause skip the
        // player.
        playerView = null;
        if (null != playTimer) {
            playTimer.cancel();
        }
        // The handler holds only a weak reference, so without this pending messages would keep
        // firing until the fragment is collected.
        loopHandler.removeMessages(1);
        NetworkChangeReceiver.removeListener(this);
    }

    /**
     * Always returns false.
     */
    @Override public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            // Info code 334 hides the end ad.
            case 334:
                ViewUtils.hide(endAdView);
                break;
            // Buffering start and end toggle the flag that adds to bufferingSeconds on each tick.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering = true;
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering = false;
                break;
            // Info code 336 reports end-ad exposure if a native ad exists, shows the end ad, sets
            // completedFlag and cancels the timer. After that, no counter grows and no reward can
            // be requested.
            case 336:
                if (endAd != null) {
                    endAd.onExposured(endAdView);
                    Analytics.trackAdData("show", "-1", adConf.videoAdPid, "gdt",
                            endAd.isAPP() ? "下载" : "其他");
                }
                ViewUtils.show(endAdView);
                completedFlag = 1;
                if (playTimer != null) {
                    playTimer.cancel();
                }
                break;
        }
        return false;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_player_back:
                close();
                break;
        }
    }

    /**
     * Each change to a connected state requests the related list again, which replaces the current
     * items.
     */
    @Override public void onNetworkChanged() {
        if (NetworkStatus.getInstance(App.instance()).isConnected()) {
            loadRelatedVideos();
        }
    }

    /**
     * Drives the banner rotation with message 1. It holds the fragment weakly, so a collected
     * fragment just drops the message.
     */
    private static class LoopAdHandler extends Handler {

        private WeakReference<VideoPlayer> playerRef;

        private LoopAdHandler(VideoPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override public void handleMessage(Message msg) {
            VideoPlayer player = playerRef.get();
            if (player != null) {
                switch (msg.what) {
                    case 1:
                        if (CollectionUtils.isNotEmpty(player.loopAds)) {
                            player.loopAd = player.loopAds.remove(0);
                            player.bindLoopAd(player.loopAd);
                            Analytics.trackAdData("show", "-1", player.adConf.bannerAdPid, "gdt", AdActionLabel.getActionLabel(player.loopAd));
                            // Schedules the next rotation in bannerAdInterval seconds; 5 gives a
                            // 5000 ms delay.
                            player.loopHandler.sendEmptyMessageDelayed(1, player.adConf.bannerAdInterval * 1000);
                        } else {
                            // A used-up list is rebuilt with fresh fetches. If the rebuild is
                            // empty, the default ad is shown and no further message is sent, which
                            // ends the rotation.
                            player.showLoopAd();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handles the banner container, end ad image and end ad close button. Native ads go through
     * handleAdClick, and a missing ad opens the default URL in Browser, logged with a separate
     * source label.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_loop_ad_container:
                    if (loopAd != null) {
                        handleAdClick(loopAd, loopAdContainer);
                        Analytics.trackAdData("click", "-1", adConf.bannerAdPid, "gdt", AdActionLabel.getActionLabel(loopAd));
                    } else {
                        Analytics.trackAdData("click", "-1", adConf.bannerAdPid, "打底", "打底");
                        addFragment(Browser.newInstance(adConf.defaultAd.url).setFinishListener(adCallback));
                    }
                    break;
                case R.id.video_end_ad_close:
                    ViewUtils.hide(endAdView);
                    break;
                case R.id.video_end_ad_img:
                    if (endAd != null) {
                        handleAdClick(endAd, view);
                        Analytics.trackAdData("click", "-1", adConf.videoAdPid, "gdt",
                                AdActionLabel.getActionLabel(endAd));
                    } else {
                        Analytics.trackAdData("click", "-1", adConf.videoAdPid, "打底", "打底");
                        addFragment(Browser.newInstance(adConf.defaultAd.url).setFinishListener(adCallback));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * App-type ads open the ADGDT fragment with adCallback attached. Other ads receive the click
     * directly on the given view.
     */
    private void handleAdClick(INativeADDataRef ad, View view) {
        if (ad.isAPP()) {
            addFragment(ADGDT.newInstance(ad).setFinishListener(adCallback));
        } else {
            ad.onClicked(view);
        }
    }

    /**
     * Attached to every ad or browser fragment opened here. When one finishes, g() is called on
     * the player unless onDestroy has already cleared it.
     */
    public PageFragment.FinishListener adCallback = new PageFragment.FinishListener() {
        @Override public void onFinish(PageFragment.TitleListener titleListener) {
            if (playerView != null) {
                playerView.g();
            }
        }
    };

    /**
     * Header row at position 0 of the related grid. It binds no data, so its content comes only
     * from the layout.
     */
    private class RelatedHeaderHolder extends RecyclerView.ViewHolder {


        RelatedHeaderHolder(ViewGroup container, int layoutId) {
            super(container, layoutId);
        }

        @Override public void bindViews() {

        }

        @Override public void bindItem(int position) {

        }
    }
}
