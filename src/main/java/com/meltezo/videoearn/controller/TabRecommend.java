/*
 * Two-column video feed for one category, with a HomeFeeds reference used to reload reward info.
 * onStart triggers the first load when the list is empty, pull-to-refresh and load-more call
 * loadVideos with different flags, and each non-empty response adds FeedItems built by FeedBuilder
 * to videoItems, the list the adapter displays. lastExposureTime carries the last video's exposure
 * time from one response into the next request. The fragment registers itself with
 * MainActivity.self as an id listener in onInit and unregisters in onDestroy.
 */
package com.meltezo.videoearn.controller;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.android.base.CollectionUtils;
import com.android.base.Task;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.ToastUtils;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.android.base.view.RecyclerView;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.application.App;
import com.meltezo.videoearn.feed.Category;
import com.meltezo.videoearn.feed.FeedItem;
import com.meltezo.videoearn.helper.Analytics;
import com.meltezo.videoearn.helper.FeedBuilder;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.VideoApi;
import com.meltezo.videoearn.remote.model.VmVideo;
import com.meltezo.videoearn.remote.model.VmVideos;
import com.meltezo.videoearn.ui.GridSpacingDecoration;
import com.meltezo.videoearn.ui.VideoViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TabRecommend extends BaseFragment implements Task {

    private RecyclerView recyclerView;

    private HomeFeeds homeFeeds;
    /**
     * Same list instance handed to the adapter in onInit; loadVideos changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<FeedItem> videoItems = new ArrayList<>();
    private Category category;

    /**
     * Request mode sent to fetchVideos: 1 for refresh, 0 for load-more, 2 for the first load;
     * reset on every loadVideos call.
     */
    private int loadType;
    /**
     * Paging cursor: 0 until the first non-empty response, then the exposureTime of the last video
     * received, sent with every later request including refreshes.
     */
    private long lastExposureTime;

    /**
     * Fields are set directly, not through arguments. category must not be null, because
     * loadVideos reads its id and name.
     */
    public static TabRecommend newInstance(HomeFeeds homeFeed, Category category) {
        TabRecommend fragment = new TabRecommend();
        fragment.homeFeeds = homeFeed;
        fragment.category = category;
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.tab_recommend;
    }

    @Override
    public void onInit() {
        recyclerView = findView(R.id.tab_recommend_list);
        // Two columns with 3 dp spacing, matching setSpanCount(2) below.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, ViewUtils.dp2px(3), false));
        recyclerView.setSpanCount(2).setup()
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadVideos(true, false);
                    }
                })
                .setOnLoadMoreListener(new Task() {
                    @Override
                    public void run() {
                        // The list's own load-more indicator is reset right away; while a
                        // load-more request runs, progress is shown through the state view
                        // instead.
                        loadVideos(false, true);
                        recyclerView.setLoadingMore(false);
                    }
                })
                .setAdapter(new RecyclerView.Adapter(videoItems
                        , new RecyclerView.ViewHolderFactory() {

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new VideoViewHolder(parent, R.layout.__item_video, TabRecommend.this);
                    }
                }));

        // Registers this fragment, as a Task, so MainActivity calls run() through its id listener
        // list; onDestroy removes it again.
        MainActivity.self.addOnIdGeneratedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only an empty list triggers a network load; returning to a tab that already has items
        // just redraws them.
        if (CollectionUtils.isEmpty(videoItems)) {
            if (App.online() && homeFeeds != null)
                homeFeeds.loadRewardInfo();
            // Set before the load, not posted after it: an offline failure answers at once, and
            // the spinner would then stay on.
            recyclerView.setRefreshing(true);
            loadVideos(false, false);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onCache() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the framework Fragment's private mChildFragmentManager field
            // to null after detach, so a later attach starts without the old child manager; any
            // failure, such as the field not existing, is swallowed.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.self.removeOnIdGeneratedListener(this);
    }

    @Override
    public void run() {
        //监听id的创建
        homeFeeds.loadRewardInfo();
    }

    /**
     * refresh wins when both flags are true; with neither set this is the initial load. pos goes
     * only to analytics, loadType and the cursor go to the server.
     */
    private void loadVideos(final boolean refresh, final boolean loadMore) {
        String pos;
        if (refresh) {
            pos = "down";
            loadType = 1;
        } else if (loadMore) {
            pos = "up";
            loadType = 0;
        } else {
            pos = "init";
            loadType = 2;
        }
        Analytics.trackVideoObtain(category.name, pos);

        VideoApi.fetchVideos(category.id, loadType, lastExposureTime,
                new ResponseCallback<VmVideos>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                // Only load-more uses the state view spinner; refresh and the initial load use the
                // swipe indicator, started by the pull or by onStart.
                if (loadMore)
                    getStateView().showLoading();
            }

            @Override
            public void onSuccess(VmVideos data) {
                super.onSuccess(data);
                if (loadMore)
                    getStateView().hideLoading();
                else
                    recyclerView.setRefreshing(false);
                List<VmVideo> videos = data.result;
                // An empty result changes nothing: the items and lastExposureTime stay as they
                // were, even on a refresh.
                if (CollectionUtils.isNotEmpty(videos)) {
                    // Refresh replaces the list, while the initial load and load-more append.
                    // Example: with 20 items shown, a refresh that returns 10 videos leaves only
                    // the items built from those 10.
                    if (refresh) videoItems.clear();
                    videoItems.addAll(FeedBuilder.getInstance()
                            .buildFeedItems(videos, true, category.name));
                    recyclerView.getAdapter().notifyDataSetChanged();
                    lastExposureTime = videos.get(videos.size() - 1).exposureTime;
                }
            }

            @Override
            public void onResponse(Response<VmVideos> response) {
                super.onResponse(response);
                // Each branch clears the indicator its request started and shows the matching
                // failure toast.
                if (loadMore) {
                    getStateView().hideLoading();
                    ToastUtils.show("加载失败");
                } else {
                    recyclerView.setRefreshing(false);
                    ToastUtils.show("刷新失败");
                }
            }
        });
    }
}
