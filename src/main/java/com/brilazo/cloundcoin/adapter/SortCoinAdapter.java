/*
 * Lets the user reorder a list of tickers, either by dragging a row's handle or by pressing its
 * move-to-top button, building on DraggableAdapter. The order lives in coins: moveItem shifts an
 * entry and renumbers every rank to match its index, and the top button reads rank as the row's
 * current position. Item ids come from each ticker's id, and getPositionForId maps an id back to
 * its index. saveOrder writes the codes in list order to Prefs and then logs them.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.drag.DraggableAdapter;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.ViewUtil2;

import java.util.List;

public class SortCoinAdapter extends DraggableAdapter {

    private List<TickerInfo> coins;
    public Context context;
    LayoutInflater inflater;
    private RecyclerView recyclerView;
/*

    初始化操作
    **/
    public SortCoinAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

/*

    //更新排序
    **/
    private void updateOrderIndexes() {
        for (int i = 0; i < coins.size(); i++) {
            // Keeps rank equal to the list index, which the top button relies on.
            coins.get(i).rank = i;
        }
    }

    @Override
    public int getItemCount() {
        // coins is null until setCoins is called, and a null list counts as empty.
        return coins != null ? coins.size() : 0;
    }


    @Override
    public int getPositionForId(long itemId) {
        // The id (the symbol's hash) is the item id. If two coins share one, the first one wins, and
        // -1 means there is no match.
        for (int i = 0; i < getCoins().size(); i++) {

            if (getCoin(i).id == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // coins must already be set; a null list throws here.
        return coins.get(position).id;
    }

    public CoinViewHolder createCoinViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sort_coin_layout, parent, false);
        return new CoinViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createCoinViewHolder, so the cast holds.
        CoinViewHolder coinViewHolder = (CoinViewHolder) holder;
        bindCoinViewHolder(coinViewHolder, position);
    }

    public void bindCoinViewHolder(CoinViewHolder viewHolder, int position) {
        viewHolder.bindCoin(getCoin(position));
    }

    public void setCoins(List<TickerInfo> coins) {
        if (this.coins != null) {
            // The previous list is emptied in place, so anyone else holding it sees it empty.
            this.coins.clear();
        }
        this.coins = coins;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoinViewHolder(parent, viewType);
    }

    @Override
    public void onDragCleared() {

    }


    public List<TickerInfo> getCoins() {
        return coins;
    }

    public void saveOrder() {
        StringBuilder sb = new StringBuilder();
        for (TickerInfo ticker : coins) {
            // Codes are joined with ":": tickers A, B and C give "A:B:C:", and the trailing colon
            // is then dropped to leave "A:B:C".
            sb.append(ticker.code + ":");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        Prefs.setSort(context, sb.toString());
        logOrder();
    }


    public class CoinViewHolder extends DragViewHolder {
        @BindView(R.id.tv_coin_name)
        TextView coinName;
        @BindView(R.id.rl_sort)
        View sortView;
        @BindView(R.id.rl_top)
        View topView;

        public CoinViewHolder(DraggableAdapter<?> adapter, View itemView) {
            super(adapter, itemView);
            ButterKnife.bind(this,itemView);
            // 24dp converted to pixels and used as the size of both icons.
            int size = FormatUtils.dpToPx(context, 24);
            ViewUtil2.setBackgroundStyle(itemView, R.id.img_sort, R.raw.ic_reorder_24px,
                    ContextCompat.getColor(context, R.color.color_item_coin), size);
            ViewUtil2.setBackgroundStyle(itemView, R.id.img_top, R.raw.ic_up2top_24px,
                    ContextCompat.getColor(context, R.color.color_blue_text), size);

        }

        public void bindCoin(final TickerInfo ticker) {
            // String.valueOf turns a null symbol into "null", shown as "NULL", instead of
            // throwing.
            coinName.setText(String.valueOf(ticker.symbol).toUpperCase());
            //拖动
            sortView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on the handle starts a drag, and returning true consumes the
                    // long press.
                    startDragFromItem();
                    return true;
                }
            });

            //置顶
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At rank 0 the row is already on top, so no move is announced. With rank 4
                    // the view is told of a move from 4 to 0, then moveItem reorders the list to
                    // match and renumbers the ranks.
                    if (ticker.rank > 0) {
                        SortCoinAdapter.this.notifyItemMoved(ticker.rank, 0);
                    }
                    // moveItem moves the entry itself and always returns true, so the next line
                    // always runs.
                    if (moveItem(ticker.rank, 0)) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });

        }
    }

    public TickerInfo getCoin(int position) {
        return coins.get(position);
    }

    //移动
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // Remove, then insert: moving from 1 to 3 in [A, B, C, D] gives [A, C, D] and then [A, C,
        // D, B].
        coins.add(toPosition, coins.remove(fromPosition));
        updateOrderIndexes();
        return true;
    }

    public void logOrder() {
        StringBuilder sb = new StringBuilder();
        for (TickerInfo ticker : getCoins()) {
            sb.append(ticker.code + " ");
        }
        // Prints the codes separated by spaces under the log tag "TGA".
        Logger.log("TGA", "tree newList:" + sb);
    }
}
