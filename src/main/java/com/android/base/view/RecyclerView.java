package com.android.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.base.Task;

import java.util.List;

/**
 * A list (or a grid after setSpanCount) in a SwipeRefreshLayout: pull to refresh, and load more
 * when scrolled to its last item.
 */
public class RecyclerView extends FrameLayout {

    /** The status onExposed gets when an item is tapped. */
    private static final int STATUS_CLICKED = 1;

    private final SwipeRefreshLayout refreshLayout;
    private final android.support.v7.widget.RecyclerView list;
    private int spanCount = 1;
    private Task loadMoreListener;
    private boolean loadingMore;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshLayout = new SwipeRefreshLayout(context);
        // Pulling does nothing until a refresh listener is set.
        refreshLayout.setEnabled(false);
        list = new android.support.v7.widget.RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(list, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    /**
     * Gives the list its grid or linear layout and starts watching for the end of the list.
     */
    public RecyclerView setup() {
        final LinearLayoutManager layoutManager = spanCount > 1
                ? new GridLayoutManager(getContext(), spanCount) : new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loadingMore && loadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    loadingMore = true;
                    loadMoreListener.run();
                }
            }
        });
        return this;
    }

    public RecyclerView setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
        refreshLayout.setEnabled(listener != null);
        return this;
    }

    public RecyclerView setOnLoadMoreListener(Task listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * While true, reaching the end does not ask for more again.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void addItemDecoration(android.support.v7.widget.RecyclerView.ItemDecoration decoration) {
        list.addItemDecoration(decoration);
    }

    public void setLayoutManager(android.support.v7.widget.RecyclerView.LayoutManager layoutManager) {
        list.setLayoutManager(layoutManager);
    }

    public void setAdapter(android.support.v7.widget.RecyclerView.Adapter adapter) {
        list.setAdapter(adapter);
    }

    public android.support.v7.widget.RecyclerView.Adapter getAdapter() {
        return list.getAdapter();
    }

    public interface ViewHolderFactory {
        ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Items, with an optional header row first and footer row last.
     */
    public static class Adapter extends android.support.v7.widget.RecyclerView.Adapter<ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_FOOTER = 2;

        private final List<?> items;
        private final ViewHolderFactory factory;
        private final ViewHolderFactory headerFactory;
        private final ViewHolderFactory footerFactory;

        public Adapter(List<?> items, ViewHolderFactory factory) {
            this(items, factory, null, null);
        }

        public Adapter(List<?> items, ViewHolderFactory factory, ViewHolderFactory headerFactory, ViewHolderFactory footerFactory) {
            this.items = items;
            this.factory = factory;
            this.headerFactory = headerFactory;
            this.footerFactory = footerFactory;
        }

        private int headerCount() {
            return headerFactory == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return headerCount() + items.size() + (footerFactory == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) return TYPE_HEADER;
            if (position >= headerCount() + items.size()) return TYPE_FOOTER;
            return TYPE_ITEM;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolderFactory holderFactory = viewType == TYPE_HEADER ? headerFactory : viewType == TYPE_FOOTER ? footerFactory : factory;
            final ViewHolder holder = holderFactory.onCreateViewHolder(parent, viewType);
            holder.adapter = this;
            holder.bindViews();
            if (viewType == TYPE_ITEM) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.onExposed(holder.getAdapterPosition() - headerCount(), STATUS_CLICKED);
                    }
                });
            }
            return holder;
        }

        /**
         * Items get their index in the list; header and footer get their adapter position.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.adapter = this;
            holder.bindItem(getItemViewType(position) == TYPE_ITEM ? position - headerCount() : position);
        }
    }

    public static abstract class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private Adapter adapter;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        /** Looks up the views, once per holder. */
        public abstract void bindViews();

        /** Shows the item at this index of the list. */
        public abstract void bindItem(int position);

        /** The item tapped; status tells how it was reached. */
        public void onExposed(int position, int status) {
        }

        /** The item at this index, or null when there is none. */
        @SuppressWarnings("unchecked")
        public <T> T getItem(int position) {
            return position >= 0 && position < adapter.items.size() ? (T) adapter.items.get(position) : null;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            return (V) itemView.findViewById(id);
        }
    }
}
