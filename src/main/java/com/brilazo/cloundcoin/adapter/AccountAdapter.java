/*
 * Shows a list of CoinInfo holdings, one row per coin with its name, share, price, value and
 * available and frozen amounts, plus an optional footer that prints a total assets figure. The
 * base list adapter calls createItemViewHolder and bindItemViewHolder to build rows. The footer is
 * created in createFootViewHolder and refreshed in onBindViewHolder from the totalAssets field.
 * Tapping a row opens the detail screen for that coin.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.activitys.DetailActivity;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.entiy.CoinInfo;

public class AccountAdapter extends BaseListAdapter<CoinInfo> {
    /**
     * Total shown in the footer. It is read only when the footer is bound, so setting it alone
     * does not redraw the footer.
     */
    private float totalAssets;

    public AccountAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public AccountAdapter(Context context, RecyclerView recyclerView, boolean hasFoot) {
        super(context, recyclerView);
        // hasFoot decides whether the base adapter adds the footer row that createFootViewHolder
        // builds.
        setHasFooter(hasFoot);
    }

    public void setTotalAssets(float totalAssets) {
        this.totalAssets = totalAssets;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AccountViewHolder(inflater.inflate(R.layout.item_account_layout, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AccountViewHolder) {
            ((AccountViewHolder) holder).bind(getItem(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 3 is the total assets footer
        if(getCustomItemType(position) == TYPE_FOOTER){
            // The footer position skips the base binding path and only rewrites the total text. A
            // holder of another type at that position is left untouched.
            if(holder instanceof FootViewHold){
                ((FootViewHold) holder).updateTotal();
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder createFootViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FootViewHold(inflater.inflate(R.layout.item_foot_assets_layout, parent, false));
        } else {
            // Other view types fall back to the base footer holder, so only TYPE_FOOTER gets the
            // total assets layout.
            return super.createFootViewHolder(parent, viewType);
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView nameView;

        @BindView(R.id.tv_percent)
        TextView percentView;

        @BindView(R.id.tv_price)
        TextView priceView;

        @BindView(R.id.tv_total_money)
        TextView totalMoneyView;

        @BindView(R.id.tv_cout)
        TextView countView;

        @BindView(R.id.tv_freeze)
        TextView freezeView;

        public AccountViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final CoinInfo info) {
            nameView.setText(info.name);
            // ratio is a fraction: 0.25 is passed as 25 to formatTwoFixed and then gets a percent
            // sign.
            percentView.setText(FormatUtils.formatTwoFixed(info.ratio * 100) + "%");
            // The selected state is set on every bind, so a reused row always follows the current
            // coin's falling flag.
            priceView.setSelected(info.falling);
            priceView.setText(String.valueOf(info.price));
            totalMoneyView.setText(FormatUtils.formatPriceDisplay(info.value));

            String available = FormatUtils.formatPrice(info.amount);
            // This is an exact float compare, so only a frozen count of exactly 0 hides the frozen
            // amount. Both branches set visibility because holders are reused across rows.
            if (info.frozen == 0) {
                freezeView.setVisibility(View.GONE);
                countView.setText(available);
            } else {
                freezeView.setText(FormatUtils.formatPrice(info.frozen));
                freezeView.setVisibility(View.VISIBLE);
                countView.setText(available);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail key is the lowercase coin name with cny appended. For example, a
                    // name of BTC opens btccny.
                    DetailActivity.start(context, info.name.toLowerCase() + "cny");
                }
            });
        }
    }

    public class FootViewHold extends FooterViewHolder {
        @BindView(R.id.tv_total_money)
        TextView totalMoney;

        public FootViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateTotal() {
            // Reads the adapter's totalAssets at bind time, so the text is whatever value was last
            // set before this footer was bound.
            totalMoney.setText(FormatUtils.formatPrice(totalAssets));
        }
    }
}
