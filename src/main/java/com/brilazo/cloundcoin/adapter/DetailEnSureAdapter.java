/*
 * Lists EnSureInfo orders, one row each showing the side, price, count and total. The base adapter
 * calls createItemViewHolder and bindItemViewHolder, and each row's ViewHold fills its views from
 * the item at that position.
 */
package com.brilazo.cloundcoin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.entiy.EnSureInfo;

public class DetailEnSureAdapter extends BaseListAdapter<EnSureInfo> {

    public DetailEnSureAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHold(inflater.inflate(R.layout.item_detail_ensure__layout,parent,false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHold){
            ((ViewHold) holder).bind(getItem(position));
        }
    }


    class ViewHold extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_ensure_type)
        TextView enSureTypeViwe;


        @BindView(R.id.tv_price)
        TextView priceView;

        @BindView(R.id.tv_count)
        TextView coutView;

        @BindView(R.id.tv_total_money)
        TextView totalView;

        @BindView(R.id.tv_cancel)
        TextView cancelView;

        public ViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        public void bind(EnSureInfo info){
            // Only a type equal to the buy label 买入, ignoring case, counts as a buy, shown in
            // green. Every other value, null included, is shown as the sell label 卖出 in red.
            boolean buyType = "买入".equalsIgnoreCase(info.type);
            enSureTypeViwe.setText(buyType ? "买入" : "卖出");
            enSureTypeViwe.setTextColor(ContextCompat.getColor(context,buyType? R.color.color_green:R.color.color_red));
            // The price is shown unformatted after the currency sign, while the total goes through
            // formatTwoFixed.
            priceView.setText("￥" + info.price);
            priceView.setTextColor(ContextCompat.getColor(context,buyType? R.color.color_green:R.color.color_red));
            coutView.setText(String.valueOf(info.count));
            totalView.setText(FormatUtils.formatTwoFixed(info.total));
        }
    }
}
