/*
 * Order-book variant of the trade form. It adds a two-column list of asks and bids, a depth
 * selector, and a bar splitting sell and buy volume by percentage. Tapping a row puts its price
 * into the price box, turns on liveUpdate, fills the count box (sell) or money box (buy) with the
 * whole balance, then recalculates from the price. updatePercentages takes fresh book data, picks
 * the depth labels, hands the lists to the adapter and recomputes both percentages and bar weights
 * from the adapter's left and right lists.
 */
package com.brilazo.cloundcoin.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.DetailFiveChangedapter;
import com.brilazo.cloundcoin.adapter.drag.AlternatingChangeAdapter;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.callback.OnPriceSelectListener;
import com.brilazo.cloundcoin.entiy.ChangeInfo;
import com.brilazo.cloundcoin.view.MyPointView;
import com.brilazo.cloundcoin.view.decoration.GridSpacingDecoration;

import java.math.BigDecimal;
import java.util.List;

public abstract class BaseFullDialog extends BaseDialog {
    @BindView(R.id.sell_per)
    TextView mSellPre;
    @BindView(R.id.buy_per)
    TextView mBuyPre;
    @BindView(R.id.sell_per_color)
    TextView mSellPreColor;
    @BindView(R.id.buy_per_color)
    TextView mBuyPreColor;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.lin_point_cout)
    MyPointView mPointCountView;

    private DetailFiveChangedapter adapter;

    public BaseFullDialog(Context context, int tradeType, String currency) {
        // Always uses the dialog_full_sell_buy layout. initListView runs after the superclass
        // constructor has bound the views it needs.
        super(context, tradeType, currency, R.layout.dialog_full_sell_buy);
        initListView();
    }

    /**
     * 对指定百分比四舍五入
     */
    static float roundPercent(float percent, int digit) {
        // Rounds via the float's decimal string, so 33.335f with 2 digits rounds half-up to 33.34
        // as written, not by its binary value.
        return new BigDecimal("" + percent).setScale(digit, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 初始化买卖盘列表
     */
    private void initListView() {
        // The field is declared as DetailFiveChangedapter but holds an AlternatingChangeAdapter
        // laid out in a 2-column grid with 16dp spacing.
        adapter = new AlternatingChangeAdapter(getContext(), mListView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mListView.addItemDecoration(new GridSpacingDecoration(FormatUtils.dpToPx(getContext(), 16)));
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(gridLayoutManager);
        adapter.setClickListener(new OnPriceSelectListener() {
            @Override
            public void onPriceSelected(float price, boolean isBuy) {
                setPriceText(FormatUtils.formatUpToFiveDecimals(price));
                //此后余额变化时实时更新
                liveUpdate = true;
                // A sell fills the count box with the whole coin balance, and a buy fills the
                // money box with the whole CNY balance. A zero balance skips both the fill and the
                // recalculation, leaving only the new price.
                if (tradeType == 2) {
                    if (coinAmount != 0) {
                        setCountText(FormatUtils.formatUpToFiveDecimals(coinAmount));
                        recalculateFromPrice();
                    }
                } else if (cnyAmount != 0) {
                    setMoneyText(FormatUtils.formatUpToFiveDecimals(cnyAmount));
                    recalculateFromPrice();
                }
            }
        });
        // The adapter is registered as the depth selector's change listener.
        mPointCountView.setPointCoutChangeListens(adapter);
    }

    /**
     * 更新买卖盘的订单比例
     */
    public void updatePercentages(List<List<ChangeInfo>> listList) {
        // A null list returns with nothing changed. Depth labels come from the scale and price of
        // the first entry of the first list that has one (the bids when there are no asks); an
        // empty book leaves them as they are.
        float sellTotal = 0;
        float buyTotal = 0;
        if (listList != null) {
            ChangeInfo changeInfo = new ChangeInfo();
            for (List<ChangeInfo> side : listList) {
                if (!side.isEmpty()) {
                    changeInfo = side.get(0);
                    break;
                }
            }
            // Scale 2 at a price of 10000 or more gives steps 10/100/1000, and below that
            // 1/10/100. Scale 5 gives 0.001/0.01/0.1. Any other scale keeps the current labels.
            if (changeInfo.scale == 2) {
                if (changeInfo.price >= 10000) {
                    mPointCountView.setLabel(new String[]{"最新", "10", "100", "1000"});
                } else {
                    mPointCountView.setLabel(new String[]{"最新", "1", "10", "100"});
                }
            } else if (changeInfo.scale == 5) {
                mPointCountView.setLabel(new String[]{"最新", "0.001", "0.01", "0.1"});
            }
            adapter.setChangeLists(listList);
        } else {
            return;
        }
        // Totals are summed from the adapter's getTwoLeft list (sell side) and getTwoRight list
        // (buy side) after setChangeLists.
        List<ChangeInfo> listLeft = adapter.getTwoLeft();
        List<ChangeInfo> listRight = adapter.getTwoRight();
        float total = 0;
        for (int i = 0; i < listLeft.size(); i++) {
            total += listLeft.get(i).amount;
            sellTotal += listLeft.get(i).amount;
        }
        for (int i = 0; i < listRight.size(); i++) {
            total += listRight.get(i).amount;
            buyTotal += listRight.get(i).amount;
        }
        // An empty book, or one whose amounts are all 0, shows 0% on each side (0 / 1, not 0 / 0).
        if (total == 0) {
            total = 1;
        }

        // Example: asks totalling 30 and bids totalling 70 show 30.0% and 70.0%, with bar weights
        // 0.3 and 0.7.
        mSellPre.setText(roundPercent(sellTotal / total * 100, 2) + "%");
        mBuyPre.setText(roundPercent(buyTotal / total * 100, 2) + "%");
        ((LinearLayout.LayoutParams) mSellPreColor.getLayoutParams()).weight = sellTotal / total;
        ((LinearLayout.LayoutParams) mBuyPreColor.getLayoutParams()).weight = buyTotal / total;
        // Changing a LayoutParams weight in place takes effect only on a new layout pass, which
        // this call requests.
        mSellPre.requestLayout();
    }


}
