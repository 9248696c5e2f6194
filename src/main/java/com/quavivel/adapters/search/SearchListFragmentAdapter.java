/*
 * Shows searched homes as a vertical list in which every row holds its own horizontal pager, a
 * SearchHorizontalAdapter over the same home list, told which row it sits in. In the paging
 * constructor, a scroll listener asks the OnLoadMoreListener for the next page and raises the
 * loading flag. No further request is made until the caller calls setLoading(false). While
 * isLoadMoreOn is true and stopLoading is false, getItemCount adds one trailing loading row, which
 * getItemViewType reports for any position at or past the data size. getItemCount also shows or
 * hides the optional empty view.
 */
package com.quavivel.adapters.search;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.QuaviVelApp;
import com.quavivel.R;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.BaseActivity;
import com.quavivel.helpers.StartSnapHelper;
import com.quavivel.intefaces.OnLoadMoreListener;
import com.quavivel.models.Home;
import com.quavivel.widgets.LinearLayoutPagerManager;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragmentAdapter<T extends SearchListFragmentAdapter.ViewHolder>
        extends RecyclerView.Adapter<SearchListFragmentAdapter.ViewHolder> {

    private List<Home> mData = new ArrayList<>();
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    private LayoutInflater mInflater;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 1;
    private int totalItemCount;
    private int lastVisibleItem;
    private int currentLoadingPage = 0;

    /**
     * Adds the trailing loading row; the fixed-list constructor clears it and setIsLoadMore can
     * change it.
     */
    private boolean isLoadMoreOn = true;
    private boolean isCommercial = false;
    /**
     * When true, getItemCount and getItemViewType both drop the loading row, so the two stay
     * consistent.
     */
    private boolean stopLoading;
    private boolean disableLoading;
    private View mEmptyView;
    private BaseActivity mActivity;

    public SearchListFragmentAdapter(BaseActivity activity, OnLoadMoreListener onLoadMoreListener, RecyclerView recyclerView,
                                     boolean isCommercial) {

        this.mActivity = activity;
        this.isCommercial = isCommercial;
        if (activity != null) {
            // With a null activity, mData keeps its initial empty list.
            mData = activity.getSearchedHomes();
        }
        this.mInflater = LayoutInflater.from(QuaviVelApp.instance());

        isLoadMoreOn = true;
        this.onLoadMoreListener = onLoadMoreListener;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Request the next page once the last visible item gets within the threshold of the end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: 20 homes plus the loading row give totalItemCount 21; with threshold 1
                // the request fires once lastVisibleItem reaches 20, the loading row, since 21 <=
                // 21, but not at 19, since 21 <= 20 fails.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {

                        onLoadMoreListener.onLoadMore();
                    }
                    // Raised even with no listener, and left raised until setLoading(false), so
                    // each scroll past the end requests at most one page.
                    loading = true;
                }
            }
        });

        recyclerView.setNestedScrollingEnabled(true);


    }

    /**
     * Fixed-list mode: no loading row, and the empty view can show. The listener field stays null
     * here, so the scroll listener below neither loads nor sets the loading flag.
     */
    public SearchListFragmentAdapter(BaseActivity activity, List<Home> data, View mEmptyView, RecyclerView recyclerView,
                                     boolean isCommercial) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(mActivity);
        this.isCommercial = isCommercial;
        this.mData = data;

        this.isLoadMoreOn = false;
        this.mEmptyView = mEmptyView;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {

                        onLoadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            }
        });

        recyclerView.setNestedScrollingEnabled(true);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    @Override

    public int getItemViewType(int position) {
        // Position 20 of 20 homes is the loading row; with stopLoading set every position is an
        // item.
        return position >= mData.size() && !stopLoading ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public SearchListFragmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        if (i == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_list_search_view_pager, viewGroup, false);
            return new HomeHolder(view);

        } else if (i == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_disc_load, viewGroup, false);
            return new LoadingHolder(view);
        }
        // getItemViewType returns only the two types handled above, so this branch is not reached
        // from it.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchListFragmentAdapter.ViewHolder holder, int i) {
        holder.bindHolder(i);
    }

    @Override
    public int getItemCount() {
        // One extra row for the loading indicator while more pages can be loaded
        int count = isLoadMoreOn && !stopLoading ? mData.size() + 1 : mData.size();

        // Called by RecyclerView whenever it needs the count, so the empty view tracks the data
        // here. It stays hidden while a request is pending, so a page still loading is not shown
        // as no results.
        if (count == 0) {
            if (mEmptyView != null && !loading) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        return count;

    }

    /**
     * Takes effect the next time RecyclerView asks for the count or view types, for example after
     * a notify call.
     */
    public void setStopLoading(boolean stopLoading) {
        this.stopLoading = stopLoading;
    }

    public void setNoResults(View mEmptyView) {
        this.mEmptyView = mEmptyView;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        isLoadMoreOn = isLoadMore;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindHolder(int position);
    }

    /**
     * A row hosting a horizontal RecyclerView that snaps to the start of a page with one page-wide
     * item per screen.
     */
    public class HomeHolder extends ViewHolder {

        RecyclerView recyclerView;
        SearchHorizontalAdapter adapter;

        public HomeHolder(View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.view_pager_search_list);

            StartSnapHelper snapHelper = new StartSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);

            LinearLayoutManager linearLayoutManager = new LinearLayoutPagerManager(mActivity, LinearLayoutManager.HORIZONTAL, false, 1.0f);
            recyclerView.setLayoutManager(linearLayoutManager);


            // Built once per holder with the whole list; a rebind only moves the adapter to the
            // new row position.
            adapter = new SearchHorizontalAdapter(mActivity, mData, recyclerView, isCommercial);
            recyclerView.setAdapter(adapter);

        }

        @Override
        public void bindHolder(int position) {
            adapter.setPositionInParent(position);

            // Replaced on each bind because holders are recycled; the click opens the home at the
            // position captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ApartmentViewActivity.createIntent(mActivity, mData.get(position));
                    mActivity.startActivity(intent);
                }
            });
        }
    }


    /**
     * The loading layout is static, so binding has nothing to set.
     */
    public class LoadingHolder extends ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindHolder(int position) {
        }
    }
}
