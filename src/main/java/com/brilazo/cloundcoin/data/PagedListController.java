/*
 * Drives a RecyclerView with pull-to-refresh and scroll-triggered paging. Callers report results
 * through onDataLoaded, which turns them into Handler messages. handleMessage then updates the
 * adapter, the ErrorView, the list footer and the optional SwipeRefreshLayout. A scroll listener
 * flags when the end of the list is near and, once scrolling stops, asks the LoadListener for the
 * next page; error-view and footer clicks ask it to retry. The loading flag is shared by these
 * paths: the owner sets it, the handler clears it when a result or error arrives, and while it is
 * set, scroll paging and error-view retries are skipped.
 */
package com.brilazo.cloundcoin.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.AccountAdapter;
import com.brilazo.cloundcoin.adapter.BaseListAdapter;
import com.brilazo.cloundcoin.adapter.CoinAllTypeAdapter;
import com.brilazo.cloundcoin.adapter.HistoryEnTrustAdapter;
import com.brilazo.cloundcoin.adapter.drag.HistoryHeaderAdapter;
import com.brilazo.cloundcoin.entiy.CoinInfo;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.decoration.DividerDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页控制类，适用于下拉刷新、上拉加载更多的列表
 */
public class PagedListController<T> {
    boolean stateFlag = false;
    com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration decoration;
    private Context context;
    private BaseListAdapter adapter;
    private LoadListener loadListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private ErrorView errorView;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the controller. Results passed to onDataLoaded from any thread are applied to the views on
     * that thread, in the order they were sent.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 69: // 数据加载完成
                    ArrayList<T> data = (ArrayList<T>) msg.obj;
                    // arg1 == 1 表示刷新
                    if (msg.arg1 == 1) {
                        errorView.setState(10);
                        adapter.clearData();
                        adapter.setData(data);
                        // Sticky headers are built from the adapter's data, so a
                        // HistoryEnTrustAdapter needs them rebuilt after a refresh replaces the
                        // rows. An appended page does not rebuild them.
                        if (adapter instanceof HistoryEnTrustAdapter) {
                            refreshDecoration();
                        }
                    } else {
                        errorView.setState(10);
                        adapter.addData(data);
                    }
                    // Clearing loading here lets the next idle scroll or retry click start another
                    // request.
                    loading = false;
                    // swipeRefresh is optional and stays null until setSwipeRefresh is called.
                    // When set, it is re-enabled after each result.
                    if (swipeRefresh != null) {
                        if (swipeRefresh.isRefreshing())
                            swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }
                    break;
                case 73: // 查询数据完成
                    // Unlike case 69, this case leaves loading and the refresh spinner untouched.
                    ArrayList<T> result = (ArrayList<T>) msg.obj;
                    errorView.setState(10);
                    adapter.clearData();
                    adapter.setData(result);
                    if (!loadMoreEnabled) {
                        adapter.setFooterState(10);
                    }
                    break;
                case 70: // 加载出错或数据为空
                    // arg1 carries the ErrorView state chosen in onDataLoaded: 3 for an empty
                    // refresh, and 4 or 1 for a null result.
                    int errorState = msg.arg1;
                    errorView.setState(errorState);
                    loading = false;
                    if (swipeRefresh != null) {
                        if (swipeRefresh.isRefreshing())
                            swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }
                    break;
                case 71: // 加载更多出错
                    // arg1 is the footer state chosen in onDataLoaded: 30 for an empty later page
                    // and 4 for a null one.
                    int footError = msg.arg1;
                    adapter.setFooterState(footError);
                    loading = false;
                    break;
                case 80: // 需要重新登录
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                    break;
                case 84: // 刷新adapter
                    adapter.notifyDataSetChanged();
                    break;
                case 87: // 滚动到顶部
                    recyclerView.scrollToPosition(0);
                    recyclerView.scrollTo(0, 0);
                    break;
                case 83: // 加载更多
                    loadListener.onLoadMore();
                    break;
                case 86:
                    ignoreScroll = false;
                    break;
                case 81: // 第一页数据为空
                    // onDataLoaded removes any queued 81 before sending another, so repeated empty
                    // first pages queue at most one call.
                    loadListener.onFirstPageEmpty();
                    break;
            }
        }
    };
    /**
     * Must be a LinearLayoutManager or a StaggeredGridLayoutManager. The scroll listener and
     * bindVisibleItems cast to one of the two, and any other type throws ClassCastException.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Updated only for first pages: true after a non-empty one, false after an empty or null one.
     */
    private boolean hasData;
    /**
     * Defaults to false, so scroll paging stays off until setLoadMoreEnabled(true) is called.
     */
    private boolean loadMoreEnabled;

    private boolean ignoreScroll;
    private Activity activity;
    private boolean emptyHandled;

    /**
     * The activity also serves as the Context for toasts and colors. The ErrorView starts in state
     * 5, the same state that retry and footer clicks set on an empty list before requesting data.
     */
    public PagedListController(Activity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, BaseListAdapter adapter, ErrorView errorView) {
        this.context = activity;
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.errorView = errorView;
        initScrollAndRetry();
        this.recyclerView.setLayoutManager(layoutManager);
        errorView.setState(5);
    }

    /**
     * Reads RecyclerView's private mRecycler field and its mCachedViews list by reflection. Rows
     * held in that cache are not children of the view, so this is how they receive fresh data.
     * Coin and account holders are rebound to the item at their adapter position when the item has
     * the matching type, and account footers recompute their total. Any exception, such as a
     * missing field, is printed, and the remaining holders are skipped.
     */
    public static void rebindCachedHolders(RecyclerView recyclerView, BaseListAdapter adapter) {
        try {

            Field mRecycler = recyclerView.getClass().getDeclaredField("mRecycler");
            mRecycler.setAccessible(true);
            Object recycler = mRecycler.get(recyclerView);
            Field mCachedViews = recycler.getClass().getDeclaredField("mCachedViews");
            mCachedViews.setAccessible(true);
            ArrayList<RecyclerView.ViewHolder> cachedHolders = (ArrayList<RecyclerView.ViewHolder>) mCachedViews.get(recycler);
            if (!cachedHolders.isEmpty()) {
                for (RecyclerView.ViewHolder holder : cachedHolders) {
                    if (holder instanceof CoinAllTypeAdapter.CoinViewHolder) {
                        // Looks the item up by the position that getAdapterPosition() returns;
                        // BaseListAdapter.getItem takes the header offset off itself.
                        Object item = adapter.getItem(holder.getAdapterPosition());


                        // A holder whose position maps to something other than a TickerInfo, or to
                        // null, keeps its old content.
                        if (item instanceof TickerInfo) {
                            ((CoinAllTypeAdapter.CoinViewHolder) holder).bind(((TickerInfo) (item)));

                        }
                    } else if (holder instanceof AccountAdapter.AccountViewHolder) {
                        Object item = adapter.getItem(holder.getAdapterPosition());
                        if (item instanceof CoinInfo) {
                            ((AccountAdapter.AccountViewHolder) holder).bind(((CoinInfo) (item)));
                        }
                    } else if (holder instanceof AccountAdapter.FootViewHold) {
                        ((AccountAdapter.FootViewHold) holder).updateTotal();
                    }
                }
            }
            mCachedViews.setAccessible(false);
            mRecycler.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initScrollAndRetry() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // nearEnd survives between callbacks: onScrolled recomputes it on each scroll step,
            // and the IDLE branch of onScrollStateChanged reads it.
            boolean nearEnd = false;
            int visibleItemCount;
            int firstVisibleItem;
            int itemCount;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests are made only when scrolling goes idle, so a fling causes at most one
                // onLoadMore after it stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (nearEnd) {
                        if (!loading && loadMoreEnabled && loadListener != null) {
                            // This listener never sets loading itself. The owner has to call
                            // setLoading(true) when the request starts, or a later idle event near
                            // the end can request the same page again.
                            adapter.setFooterState(5);
                            loadListener.onLoadMore();
                        }
                    }
                    adapter.setLoading(false);

                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        // Span assignments are recomputed only when the first visible position is
                        // 0 or 1, that is, when the list is back at its top.
                        if (firstVisibleItem <= 1) ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    adapter.setLoading(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = layoutManager.getChildCount();

                itemCount = layoutManager.getItemCount();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                    // Takes the smaller of the first two span entries, so index 1 must exist and
                    // the grid needs at least two spans.
                    firstVisibleItem = Math.min(first[0], first[1]);
                } else {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                // 接近列表末尾时标记，停止滚动后加载更多
                if ((visibleItemCount + firstVisibleItem > itemCount - 3)) {
                    // Example: itemCount 20, visibleItemCount 8 and firstVisibleItem 10 give 18 >
                    // 17, so the flag is set. The load itself waits until scrolling goes idle.
                    nearEnd = true;
                } else {
                    nearEnd = false;
                }
            }
        });

        adapter.setFooterClickListener(footClickListener);

        errorView.setRetryOnClik(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works only in states 4, 1 and 2 and only while no load runs. States 4 and
                // 1 are the ones onDataLoaded picks for a failed refresh.
                if (errorView.getState() == 4 ||
                        errorView.getState() == 4 ||
                        errorView.getState() == 1 ||
                        errorView.getState() == 2) {
                    if (!loading && loadListener != null) {
                        // On an empty list, the full-screen loading state is shown before onRetry
                        // runs.
                        if (adapter.isDataEmpty()) {
                            errorView.setState(5);
                        }
                        loadListener.onRetry();
                    }
                }
            }
        });
    }

    /**
     * Headers are rebuilt from the adapter's current data on every call. Any earlier decoration is
     * first passed to removeItemDecoration(), and the new one is kept in decoration for the next call.
     */
    private void refreshDecoration() {
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
        HistoryHeaderAdapter headerAdapter = new HistoryHeaderAdapter(context);
        // In the refresh case this runs after setData, so the headers match the new page.
        headerAdapter.setItems(adapter.getData());

        decoration = new com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder().setAdapter(adapter).setSticky(false).setRecyclerView(recyclerView)
                .setStickyHeadersAdapter(headerAdapter)
                .build();
        recyclerView.addItemDecoration(decoration);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Starts at 1. The controller only stores the page for its owner, and page is assigned only
     * through setPage.
     */
    private int page = 1;

    public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private boolean locked = false;

    /**
     * Routes a result to the handler; when locked, results are dropped. A null or empty first page
     * raises 81, unless emptyHandled is set for an empty one. An empty refresh otherwise shows
     * state 3. A null later page shows 4 or 1 by network availability on refresh, or footer state
     * 4 when loading more. An empty non-refresh later page sets footer state 30 (no more data).
     */
    public void onDataLoaded(List<T> data, boolean pullToRefresh, boolean firstPage) {
        if (locked) return;
        if (data != null) {
            if (data.isEmpty()) {
                if (firstPage && !emptyHandled) {
                    hasData = false;
                    // 数据为空
                    handler.removeMessages(81);
                    handler.sendEmptyMessage(81);
                } else if (pullToRefresh) {
                    handler.sendMessage(handler.obtainMessage(70, 3, -1));
                } else {
                    handler.sendMessage(handler.obtainMessage(71, 30, -1));
                }
            } else {
                if (firstPage) hasData = true;
                // arg1 is 1 for pull-to-refresh and 69 otherwise. The handler tests only for 1, so
                // any other value appends the page.
                handler.sendMessage(Message.obtain(handler, 69, !pullToRefresh
                        ? 69 : 1, -1, data));
            }
        } else {
            if (firstPage) {
                hasData = false;
                // 数据为空
                handler.removeMessages(81);
                handler.sendEmptyMessage(81);
            } else {
                if (pullToRefresh)
                    handler.sendMessage(handler.obtainMessage(70, NetworkHelper.isNetworkAvailable(context)
                            ? 4 : 1, -1));
                else
                    handler.sendMessage(handler.obtainMessage(71, 4, -1));
            }
        }
    }

    /**
     * This is the only way loading becomes true; the handler only clears it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private boolean loading;

    /**
     * Disabling posts message 84, which runs a full notifyDataSetChanged on the handler's thread.
     * Enabling posts nothing.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        if (!loadMoreEnabled) {
            notifyAdapterChanged();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Adds a divider in color_diver with size 1 and returns the decoration it added, for example
     * for removeItemDecoration.
     */
    public DividerDecoration addDivider() {
        int colorDivider = android.support.v4.content.ContextCompat.getColor(context, R.color.color_diver);
        DividerDecoration dividerDecoration = new DividerDecoration.DividerBuilder(context)
                .setColor(colorDivider)
                .setSize(1)
                .build();
        recyclerView.addItemDecoration(dividerDecoration);
        return dividerDecoration;
    }

    /**
     * Unlike the error-view retry, this click checks neither loading nor the error state.
     * loadListener must already be set, because it is called without a null check.
     */
    View.OnClickListener footClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter.isDataEmpty()) {
                errorView.setState(5);
            } else {
                adapter.setFooterState(5);
            }
            loadListener.onRetry();
        }
    };


    /**
     * Posts message 84 instead of notifying directly, so the refresh runs on the handler's thread
     * after any messages already queued.
     */
    public void notifyAdapterChanged() {
        handler.sendEmptyMessage(84);
    }

    /**
     * 重新绑定可见的item和cachedViews里的item
     */
    public void bindVisibleItems() {
        // bind becomes true once an account row has been rebound directly. Otherwise the method
        // ends with a full notify.
        boolean bind = false;
        // With a null layoutManager, nothing is rebound and the method falls through to the full
        // notify.
        if (layoutManager != null) {
            int first = 0, last = 0;
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] firstArray = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                int[] lastArray = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                first = Math.min(firstArray[0], firstArray[1]);
                last = Math.max(lastArray[0], lastArray[1]);
            } else {
                first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            List data = adapter.getData();
            // With no data, the method returns before rebinding and before the fallback notify, so
            // nothing at all is refreshed.
            if (data == null || data.isEmpty()) {
                return;
            }
            rebindCachedHolders(recyclerView, adapter);
            // Child views are indexed from the first visible position. With first 3 and last 7,
            // children 0 to 4 are visited. A first position of -1 fails the i >= 0 test, so the
            // loop does not run.
            for (int i = first; i <= last && (i - first) <= recyclerView.getChildCount() && i >= 0; i++) {
                View itemView = recyclerView.getChildAt(i - first);
                if (itemView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
                    if (holder != null && holder instanceof AccountAdapter.AccountViewHolder) {

                        // Layout positions count the header row, but data indexes do not, so one
                        // is taken off when the header is on. With a header, position 3 reads
                        // data.get(2).
                        int adapterPosition = i;
                        if (adapter.isHeaderEnabled()) {
                            adapterPosition--;
                        }
                        Object item = data.get(adapterPosition);
                        if (item instanceof CoinInfo) {
                            ((AccountAdapter.AccountViewHolder) holder).bind(((CoinInfo) (item)));
                            bind = true;
                        }
                    } else if (holder != null && holder instanceof AccountAdapter.FootViewHold) {
                        ((AccountAdapter.FootViewHold) holder).updateTotal();
                    }
                }
            }
        }
        // When no account row was rebound, falls back to adapter.notifyDataSetChanged().
        if (!bind)
            adapter.notifyDataSetChanged();
    }
}
