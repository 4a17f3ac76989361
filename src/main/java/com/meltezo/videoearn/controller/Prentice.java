/*
 * Shows the user's apprentices in a paged list with pull-to-refresh and load-more. page holds the
 * next page to request: a swipe resets it and reloads with reset=true, which replaces the rows,
 * while load-more appends with reset=false. A page with no results sets PAGE_END, which blocks any
 * further request. After each successful response, an empty-state view is inflated from a stub the
 * first time the list is empty and is shown or hidden to match, and ApprenticeHolder binds each
 * row.
 */
package com.meltezo.videoearn.controller;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.CollectionUtils;
import com.android.base.StringUtils;
import com.android.base.Task;
import com.android.base.controller.BaseFragment;
import com.android.base.helper.ImageLoader;
import com.android.base.helper.ViewUtils;
import com.android.base.remote.Response;
import com.android.base.view.RecyclerView;
import com.bumptech.glide.Glide;
import com.meltezo.videoearn.R;
import com.meltezo.videoearn.remote.api.ResponseCallback;
import com.meltezo.videoearn.remote.api.UserApi;
import com.meltezo.videoearn.remote.model.BaseVm;
import com.meltezo.videoearn.remote.model.VmPrentice;

import java.util.ArrayList;
import java.util.List;

public class Prentice extends BaseFragment {

    public static Prentice newInstance() {
        return new Prentice();
    }


    @Override
    public int layoutId() {
        return R.layout.prentice;
    }

    @Override
    public void onInit() {
        getActionBar().setTitle("徒弟列表");

        recyclerView = findView(R.id.prentice_list);

        recyclerView.setup()
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The page is reset before loading, so a PAGE_END left by an exhausted
                        // scroll does not block the refresh.
                        page = BaseVm.PAGE_FIRST;
                        loadPage(true);
                    }
                })
                .setOnLoadMoreListener(new Task() {
                    @Override
                    public void run() {
                        // At the end of the list only the load-more indicator is turned off, and
                        // no request is made.
                        if (page == BaseVm.PAGE_END) {
                            recyclerView.setLoadingMore(false);
                        } else {
                            loadPage(false);
                        }
                    }
                })
                .setAdapter(new RecyclerView.Adapter(apprentices = new ArrayList<VmPrentice.Prentice>(),
                        new RecyclerView.ViewHolderFactory() {

                            @Override
                            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                return new ApprenticeHolder(parent, R.layout.prentice__item);
                            }
                        }));

        refresh();
    }

    @Override
    public void onCache() {
        // NOOP
    }


    /**
     * Next page to request: it advances by one after each non-empty page, and PAGE_END marks that
     * no more pages exist.
     */
    private int page = BaseVm.PAGE_FIRST;
    private RecyclerView recyclerView;
    private List<VmPrentice.Prentice> apprentices;
    private View emptyView;

    /**
     * page is not reset here, so the call from onInit fetches PAGE_FIRST, but after PAGE_END has
     * been reached this returns without a request.
     */
    public void refresh() {
        loadPage(true);
    }

    private void loadPage(final boolean reset) {
        if (page == BaseVm.PAGE_END) {
            return;
        }

        UserApi.fetchApprentices(page, new ResponseCallback<VmPrentice>(requests) {
            @Override
            public void onRequestStart(int requestId) {
                super.onRequestStart(requestId);
                // A refresh shows the swipe spinner, while load-more uses the state view's loading
                // display instead.
                if (reset) {
                    // Set now, not posted: an offline failure answers before a posted call would
                    // run, and the spinner would then stay on.
                    recyclerView.setRefreshing(true);
                } else {
                    getStateView().showLoading();
                }
            }

            @Override
            public void onSuccess(VmPrentice prentice) {
                super.onSuccess(prentice);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                getStateView().hideLoading();

                if (prentice != null) {
                    if (CollectionUtils.isNotEmpty(prentice.result)) {
                        // Old rows are cleared only when new rows arrive, so a refresh that
                        // returns nothing keeps the shown list and just sets PAGE_END.
                        if (reset) {
                            apprentices.clear();
                        }
                        apprentices.addAll(prentice.result);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // Example: a non-empty response for PAGE_FIRST leaves page at PAGE_FIRST +
                        // 1, the page requested by the next load-more.
                        page++;

                    } else {
                        page = BaseVm.PAGE_END;
                    }

                    if (CollectionUtils.isEmpty(apprentices)) {
                        // The stub is inflated the first time the list is empty, and later empty
                        // results reuse the stored emptyView.
                        ViewStub viewStub = findViewStub(R.id.prentice_none);
                        if (viewStub != null) {
                            emptyView = viewStub.inflate();
                        }
                        ViewUtils.show(emptyView);
                        // The invite click listener is set again on every empty result, replacing
                        // the earlier one.
                        emptyView.findViewById(R.id.prentice_none_invite)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Prentice.this.addFragment(Invitation.newInstance());
                                    }
                                });
                    } else {
                        ViewUtils.hide(emptyView);
                    }

                }

            }

            // Runs on every failure, so both spinners and the state view are reset here as on a
            // success.
            @Override
            public void onResponse(Response<VmPrentice> response) {
                super.onResponse(response);
                getStateView().hideLoading();
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
            }
        });
    }

    /**
     * Row holder: bindViews looks up the row's views once, and bindItem fills them from the
     * apprentice at the given position.
     */
    private class ApprenticeHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView idPhoneView;
        private TextView coinView;

        ApprenticeHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bindViews() {
            avatarView = findView(R.id.prentice_avatar);
            idPhoneView = findView(R.id.prentice_id_phone);
            coinView = findView(R.id.prentice_coin);
        }

        @Override
        public void bindItem(int position) {
            VmPrentice.Prentice apprentice = getItem(position);

            // An apprentice with no avatar URL gets the bundled default avatar without animation;
            // otherwise ImageLoader fetches the URL.
            if (StringUtils.isEmpty(apprentice.apprenticeAvatarUrl)) {
                Glide.with(Prentice.this).load(R.mipmap.logged_in_avatar).dontAnimate().into(avatarView);
            } else {
                ImageLoader.load(Prentice.this, apprentice.apprenticeAvatarUrl, avatarView, false);
            }

            // Both texts come ready-made from the model, so formatting changes belong in
            // VmPrentice.Prentice.
            idPhoneView.setText(apprentice.getDescSpannable());
            coinView.setText(apprentice.getDevoteText());
        }
    }
}
