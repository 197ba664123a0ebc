/*
 * Lists market tickers. Each row shows the symbol, one chosen price, the change percentage, and a
 * trend cover comparing that price with the one shown at the previous bind. priceType picks the
 * last, sell or buy price: the constructor sets it from the saved preference through priceTypeOf,
 * and selectPrice reads it as each row binds. lastPrices, keyed by symbol, carries the previous
 * price between binds and is cleared whenever the price type changes. Tapping a row opens the
 * detail screen for the ticker's code.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.activitys.DetailActivity;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.view.CoverTextView;

import java.util.HashMap;
import java.util.Map;

public class CoinAllTypeAdapter extends BaseListAdapter<TickerInfo> {
    /**
     * Maps each symbol to the price shown at that symbol's most recent bind. It is shared by all
     * holders, so it tracks symbols, not rows.
     */
    Map<String, Float> lastPrices = new HashMap<>();

    private int priceType = 1;
    LayoutInflater itemInflater;
    public Context adapterContext;

    /**
     * Maps a saved price choice string to a price type: the sell label gives 2, the buy label
     * gives 3, and anything else, including null or an unknown label, gives 1 for the last price.
     * Matching ignores case.
     */
    public static int priceTypeOf(Context context, String priceType) {
        if (context.getString(R.string.msg_sell_price).equalsIgnoreCase(priceType)) {
            return 2;
        } else if (context.getString(R.string.msg_buy_price).equalsIgnoreCase(priceType)) {
            return 3;
        } else {
            return 1;
        }
    }

    public CoinAllTypeAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.adapterContext = context;
        itemInflater = LayoutInflater.from(context);
        String selected = Prefs.getPriceChoice(context);
        // priceType starts at 1, so a saved choice of last price leaves it unchanged, and the map
        // is empty in either case.
        setPriceType(priceTypeOf(context, selected));
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CoinViewHolder(itemInflater.inflate(R.layout.item_coin_alltype_layout, parent, false));
    }

    public int getPriceType() {
        return priceType;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoinViewHolder) {
            ((CoinViewHolder) holder).bind(getTickerItem(position));
        }
    }

    /**
     * Returns true only when the type actually changes. Clearing lastPrices then stops the next
     * bind from comparing, for example, a sell price against an earlier last price.
     */
    public boolean setPriceType(int priceType) {
        if (this.priceType != priceType) {
            this.priceType = priceType;
            lastPrices.clear();
            return true;
        }
        return false;
    }

    private float selectPrice(TickerInfo info) {
        float price = 0;
        switch (priceType) {
            case 2:
                price = info.sell;
                break;
            case 3:
                price = info.buy;
                break;
            default:
                price = info.last;
        }
        return price;
    }

    public class CoinViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_coin_name)
        TextView coinName;

        @BindView(R.id.tv_coin_price)
        TextView coinPrice;

        @BindView(R.id.tv_coin_price_cover)
        CoverTextView coinPriceCover;

        @BindView(R.id.tv_up_and_down)
        TextView downAndUpView;

        public CoinViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final TickerInfo info) {
            float finalPrice = selectPrice(info);

            coinName.setText(info.symbol.toUpperCase());
            coinPrice.setText(String.valueOf(finalPrice));

            // The cover text is cleared and its tag set to the symbol on every bind, so a reused
            // holder does not carry over the previous row's text or tag.
            coinPriceCover.setText("");
            coinPriceCover.setTag(info.symbol);

            // A symbol seen for the first time has nothing to compare, so the cover is hidden
            // until a later bind shows it.
            // Every bind records the shown price, so a rebind with no new data compares equal
            // values.
            if (lastPrices.containsKey(info.symbol)) {
                float old = lastPrices.get(info.symbol);
                coinPriceCover.setVisibility(View.VISIBLE);
                coinPriceCover.setTextWithTrend(String.valueOf(finalPrice), old, finalPrice);
                lastPrices.put(info.symbol, finalPrice);
            } else {
                coinPriceCover.setVisibility(View.GONE);
                lastPrices.put(info.symbol, finalPrice);
            }

            downAndUpView.setText(FormatUtils.formatPercent(info.change));
            // A change of exactly 0 counts as not down, so both views stay unselected.
            final boolean isDown = info.change < 0;
            downAndUpView.setSelected(isDown);
            coinPrice.setSelected(isDown);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.start(adapterContext, info.code);
                }
            });
        }
    }

    public TickerInfo getTickerItem(int position) {
        return data.get(position);
    }

    @Override
    public TickerInfo getItem(int position) {
        return getTickerItem(position);
    }
}
