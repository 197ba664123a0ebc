/*
 * Lays out a RecyclerView as an optional header row, the data rows and an optional footer row, and
 * leaves the item views to subclasses. getItemViewType decides each row's kind from its position
 * and the hasHeader and hasFooter flags. onCreateViewHolder and onBindViewHolder then dispatch on
 * that kind to the header, footer or item hooks. The footer shows one of several states held in
 * footerState: setFooterState stores a new state and pushes it straight into the footer view if it
 * is on screen, and binding applies it whenever the footer row is bound later. pendingFooterState
 * records whether a footer row has been announced, so hideFooter announces its removal only while
 * that mark is set.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 列表Adapter基类
 */

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. Custom item types from getCustomItemType must
     * not reuse 1 or 3, because onCreateViewHolder and onBindViewHolder would route them to the
     * header or footer path.
     */
    public final int TYPE_HEADER = 1;
    public final int TYPE_ITEM = 2;
    public final int TYPE_FOOTER = 3;
    protected LayoutInflater inflater;
    public Context context;
    //Footer状态: 5 加载中, 10 隐藏, 30 没有更多, 其他 加载失败
    private int footerState = 5;
    public int itemWidth = 0;//Item宽度
    public List<T> data;//* 数据源 */
    private boolean hasHeader;//是否有头部信息 默认无
    private boolean hasFooter;//是否有底部
    /**
     * 1 while a footer row is counted as shown, 0 otherwise; setHasFooter and setFooterState set
     * it, and hideFooter clears it.
     */
    private int pendingFooterState;//待处理的Footer显示状态
    protected boolean loading;//是否正在加载数据
    private View.OnClickListener footerClickListener;
    /**
     * The list this adapter serves; bindFooter reads its last child to find the footer.
     */
    public RecyclerView recyclerView;

    public BaseListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // Half of the screen width after taking off dpToPx(24), in whole pixels: with a 1080-pixel
        // screen and dpToPx returning 72, itemWidth is (1080 - 72) / 2 = 504.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - FormatUtils.dpToPx(context, 24f)) / 2;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // No data means no rows at all, so the header and footer are hidden too while the list is
        // null or empty.
        if (getData() == null || getData().isEmpty()) {
            return 0;
        } else {
            // getHeaderFooterCount counts both. With 10 items, a header and a footer, this
            // returns 12.
            return getData().size() + getHeaderFooterCount();
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the footer layout's parts by id once per holder; updateState then only toggles
     * their visibility and text.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingView, errorRetryView, contentView;
        TextView errorStateView;

        public FooterViewHolder(View itemView) {
            super(itemView);
           loadingView = itemView.findViewById(R.id.rl_loading);
            errorRetryView = itemView.findViewById(R.id.rl_error_retry_view);
            contentView = itemView.findViewById(R.id.lin_content);
            errorStateView = itemView.findViewById(R.id.tv_error_state);
        }

        /**
         * For every state but loading, the listener goes on the retry view before the state is
         * applied, so a click on the retry area reaches it in the no-more state as well as on
         * failure.
         */
        protected void refreshWithListener(int state, View.OnClickListener clickListener) {
            if (state != 5 && clickListener != null) {
                errorRetryView.setOnClickListener(clickListener);
            }
            updateState(state, clickListener);
        }

        /**
         * State 5 shows the spinner, 10 hides the whole row and 30 shows the no-more text. Every
         * other value is treated as a load failure with a clickable retry view, and a null
         * listener leaves any earlier listener in place.
         */
        public void updateState(int state, View.OnClickListener listener) {

            if (state == 5) {
                loadingView.setVisibility(View.VISIBLE);
                errorRetryView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                itemView.setVisibility((View.VISIBLE));
            } else if (state == 10) {
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorRetryView.setVisibility(View.GONE);
                itemView.setVisibility((View.GONE));
                errorStateView.setText("隐藏");
            } else if (state == 30) {
                itemView.setVisibility((View.VISIBLE));
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                errorRetryView.setVisibility(View.VISIBLE);
                errorStateView.setText("没有更多数据啦!");
            } else { //加载错误
                itemView.setVisibility((View.VISIBLE));
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                errorRetryView.setVisibility((View.VISIBLE));
                errorRetryView.setEnabled(true);
                errorStateView.setText("加载失败,点击重试");
                if (listener != null) {
                    errorRetryView.setOnClickListener(listener);
                }

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // The header check comes first and the footer sits at the last index: with 10 items and
        // both flags set, position 0 is the header, 11 is the footer and 1 to 10 are items.
        if (hasHeader && position == 0) {
            type = TYPE_HEADER;
        } else if (hasFooter && position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else {
            // A subclass returns -1 to fall back to TYPE_ITEM.
            type = getCustomItemType(position);
            if (type == -1) {
                type = TYPE_ITEM;
            }
        }
        return type;
    }

    public int getCustomItemType(int position) {
        return -1;
    }

    /**
     * Called for TYPE_ITEM and for every custom type, so a subclass with several item types
     * branches on viewType here.
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // createHeaderViewHolder returns null unless overridden, so a subclass that turns the
        // header on has to supply its own holder there.
        if (viewType == TYPE_HEADER) {
            holder = createHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            holder = createFootViewHolder(parent, viewType);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        return holder;

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        fragment = null;
    }

    private Fragment fragment;

    /**
     * The previous list is emptied in place before being replaced, so anyone still holding it sees
     * it empty. The list the adapter already holds is kept as it is.
     */
    public void setData(List<T> data) {
        if (this.data != null && this.data != data) {
            this.data.clear();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The list is created on first use. With a header and 10 existing items, adding 5 passes 11
     * and 5. Into an empty list every row is announced, the header and footer included.
     */
    public void addData(List<T> list) {
        if (data == null) {
            data = new ArrayList<>();
        }
        int start = data.size();
        // A null list throws here, after data has been created but before anything is announced.
        data.addAll(list);
        if (start == 0) {
            notifyItemRangeInserted(0, getItemCount());
        } else {
            notifyItemRangeInserted(hasHeader ? start + 1 : start, list.size());
        }
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public RecyclerView.ViewHolder createFootViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the footer layout's root are not
        // applied.
        View footItemView = View.inflate(context, R.layout.item_foot_view_layout, null);
        return new FooterViewHolder(footItemView);
    }

    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind is recomputed from the position rather than read from the holder, so it
        // must agree with the type the holder was created for.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_HEADER) {
            // Header and footer are bound only when the holder has the expected class; a header
            // holder of any other class is left unbound.
            if (holder instanceof HeaderViewHolder) {
                bindHeaderViewHolder(holder, position);
            }
        } else if (itemViewType == TYPE_FOOTER) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).refreshWithListener(footerState, footerClickListener);
            }
        } else {
            // Items get the raw adapter position, header included; subclasses go through getItem
            // to reach the matching data index.
            bindItemViewHolder(holder, position);
        }
    }

    public T getItem(int position) {
        // Converts an adapter position to a data index: with a header, position 1 reads data[0].
        // Passing the footer's position runs past the end of data.
        return data.get(hasHeader ? position - 1 : position);
    }

    public void setHasHeader(boolean hasHeader) {
        // Nothing is announced here, so changing the flag while rows are shown takes effect only
        // after the next data change notification.
        this.hasHeader = hasHeader;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        // Turning the footer on marks it as shown; turning it off clears the mark.
        pendingFooterState = hasFooter ? 1 : 0;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<T> getData() {
        return data;
    }

    private void bindFooter() {
        if (hasFooter) {
            // The footer is taken to be the last attached child. If it has scrolled out of view,
            // that child is an item holder, the class check skips it, and the stored footerState
            // is applied when the footer is next bound.
            View footerView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
            if (footerView != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(footerView);
                if (holder != null && holder instanceof FooterViewHolder) {
                    ((FooterViewHolder) holder).updateState(footerState, footerClickListener);
                }
            }
        }
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        // State 10 removes the footer row; after that hasFooter is false and bindFooter does
        // nothing.
        if (footerState == 10) {//隐藏处理
            hideFooter();
        } else {
            // Any other state marks the footer as shown, so a later hideFooter announces its
            // removal.
            pendingFooterState = 1;
        }

        bindFooter();
    }

    public boolean isHeaderEnabled() {
        return hasHeader;
    }

    public void clearData() {
        if (data != null) {
            // Empties the list in place, and getItemCount then drops to 0, header and footer rows
            // included.
            data.clear();
            notifyDataSetChanged();
        }
    }

    public void hideFooter() {
        if (pendingFooterState > 0) {
            // The removal is announced while hasFooter is still true, so getItemCount still counts
            // the footer: with 10 items and a footer it removes position 10. Calling setHasFooter
            // first would announce position 9, which is an item.
            notifyItemRangeRemoved(getItemCount() - 1, 1);
        }
        setHasFooter(false);
        pendingFooterState = 0;
    }

    public boolean isDataEmpty() {
        // A null list counts as empty.
        return data != null ? data.isEmpty() : true;
    }

    public void setFooterClickListener(View.OnClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    /**
     * Returns 0, 1 or 2.
     */
    public int getHeaderFooterCount() {
        int footerCount = 0;
        footerCount += hasFooter ? 1 : 0;
        footerCount += hasHeader ? 1 : 0;
        return footerCount;
    }
}
