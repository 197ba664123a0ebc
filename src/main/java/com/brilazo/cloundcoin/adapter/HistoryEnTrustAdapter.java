/*
 * Shows a list of orders from EnSureInfo entries, one card per order, with a footer row and no
 * header. Each card shows the time, coin and side, price, counts, average price, status and total,
 * and only cards with the pending status show a cancel button. Confirming the cancel dialog builds
 * a cancel script from the order, hands it to cancelCallback and opens a progress dialog, which
 * the caller closes with dismissProgressDialog. markCancelled sets the matching order's status to
 * cancelled and refreshes the list, which hides that order's button and dims its card.
 */
package com.brilazo.cloundcoin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.callback.OnSubmitListener;
import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.view.RoudTextView;

public class HistoryEnTrustAdapter extends BaseListAdapter<EnSureInfo> {
    /**
     * Holds the most recently created progress dialog so dismissProgressDialog can close it.
     */
    private Dialog progressDialog;
    private OnSubmitListener cancelCallback;

    public HistoryEnTrustAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Stable ids are on, so getItemId below returns the position itself.
        setHasStableIds(true);
        setHasHeader(false);
        setHasFooter(true);
    }

    /**
     * On confirm, the cancel script is built from orderNo and coinType. It is sent and the
     * progress dialog is shown only when cancelCallback is set.
     */
    private void showCancelDialog(final EnSureInfo info) {
        AlertDialog.Builder builder = ViewUtil2.createInfoDialog(context, "", "是否取消委托");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String script = JsScripts.cancelOrderScript(info.orderNo, info.coinType);
                if (cancelCallback != null) {
                    progressDialog = ViewUtil2.createProgressDialog(context, "正在取消委托...");
                    cancelCallback.onSubmit(script);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public long getItemId(int position) {
        // Because the constructor turned stable ids on, ids equal positions: the third row has id
        // 2, so an id follows the row slot, not the order shown in it.
        return hasStableIds() ? position : super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row keeps its layout_ attributes and
        // RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.item_entrust_his_layout, parent, false);
        return new HisEnTrustViewHoler(view);
    }

    /**
     * 刷新状态
     */
    public void markCancelled(long id) {

        if (getData() != null) {
            EnSureInfo matched = null;
            // Linear search on id; only the first matching entry is changed.
            for (int i = 0, size = getData().size(); i < size; i++) {
                EnSureInfo info = getData().get(i);
                if (info.id == id) {
                    // bind compares status with this same text to hide the cancel button and use
                    // the paler card color.
                    info.status = "已取消";
                    matched = info;
                    break;
                }
            }
            final EnSureInfo found = matched;
            // The refresh is posted to the RecyclerView, so notifyDataSetChanged runs on its UI
            // thread on a later pass. With no match nothing is refreshed, though the post still
            // happens.
            getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    if (found != null) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setCancelCallback(OnSubmitListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HisEnTrustViewHoler) {
            ((HisEnTrustViewHoler) holder).bind(getItem(position));
        }
    }

    /**
     * Inner rather than static so bind can reach the adapter's context and showCancelDialog.
     */
    public class HisEnTrustViewHoler extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_time)
        TextView timeView;
        @BindView(R.id.tv_money_type)
        TextView moneyType;
        @BindView(R.id.tv_entrust_price)
        TextView entrustPrice;
        @BindView(R.id.tv_entrust_count)
        TextView entrustCount;
        @BindView(R.id.tv_average_transaction_price)
        TextView averagePriceView;
        @BindView(R.id.tv_transaction_count)
        TextView transactionCount;
        @BindView(R.id.tv_status)
        TextView statusView;
        @BindView(R.id.tv_entrust_total_money)
        TextView mTotalMoney;
        @BindView(R.id.tv_cancel)
        RoudTextView cancelView;
        @BindView(R.id.cardview)
        CardView cardView;

        public HisEnTrustViewHoler(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the matching HisEnTrustViewHoler_ViewBinding
            // class.
            ButterKnife.bind(this,itemView);
        }

        public void bind(final EnSureInfo info) {
            timeView.setText(info.time);
            // The side counts as buy only when type matches "买入" ignoring case; buy rows are green
            // and every other type is red.
            boolean buy = "买入".equalsIgnoreCase(info.type);
            String label = info.coinName + "/限价" + info.type;
            moneyType.setText(label);
            moneyType.setTextColor(ContextCompat.getColor(context, buy ? R.color.color_green : R.color.color_red));
            entrustPrice.setText("￥" + info.price);
            entrustCount.setText(String.valueOf(info.count));
            averagePriceView.setText("￥" + info.averagePrice);
            statusView.setText(info.status);
            // The cancel button is shown only for the pending status "待成交".
            cancelView.setVisibility("待成交".equalsIgnoreCase(info.status) ? View.VISIBLE : View.GONE);
            StringBuilder appender = new StringBuilder();

            // For completed orders the total and the dealt count get opposite signs: a completed
            // buy with dealCount 2 shows a total starting with "-" and a count of "+2", and a sell
            // shows "+" and "-2". Other statuses show both values unsigned.
            if ("已成交".equals(info.status)) {
                appender.append("买入".equals(info.type) ? "-" : "+");
            }

            appender.append(FormatUtils.formatOneDecimal(info.total));
            mTotalMoney.setText(appender.toString());


            appender = new StringBuilder();


            if ("已成交".equals(info.status)) {
                appender.append("买入".equals(info.type) ? "+" : "-");
            }
            appender.append(info.dealCount);

            transactionCount.setText(appender.toString());
            // The button's fill follows the side only when pending, since the button is hidden
            // otherwise.
            if ("待成交".equalsIgnoreCase(info.status)) {
                cancelView.setFillColor(ContextCompat.getColor(context, "买入".equalsIgnoreCase(info.type) ? R.color.color_green : R.color.color_red));
            }
            // Cancelled orders get the paler card color; all others get the normal one.
            if ("已取消".equalsIgnoreCase(info.status)) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_20_percent_blue));
            } else {
                cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_blue));
            }
            // Set on each bind so the click always refers to the order now shown in this row.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog(info);
                }
            });
        }
    }
}
