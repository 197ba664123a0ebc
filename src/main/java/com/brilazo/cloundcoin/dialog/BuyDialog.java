/*
 * Buy form (tradeType 1) that keeps price × count = money within the CNY balance. Each hook clears
 * the status line and reads the boxes it needs. It caps spending at cnyAmount by rewriting the
 * count, and shows the CNY left over in the balance label.
 */
package com.brilazo.cloundcoin.dialog;

import android.content.Context;

import com.brilazo.cloundcoin.util.FormatUtils;

public class BuyDialog extends BaseFullDialog {

    /**
     * applyDecimalConfig runs before setPriceText so the opening price is formatted to the coin's
     * places. liveUpdate starts on, so later balance updates refill the money box.
     */
    public BuyDialog(Context context, float price, String currency) {
        super(context, 1, currency);
        liveUpdate = true;
        mDoneView.setText("买入");
        applyDecimalConfig(price);
        setPriceText(FormatUtils.formatUpToFiveDecimals(price));
        exitMoney.setText(FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY");
    }

    /**
     * NaN时返回0
     */
    private float zeroIfNaN(float value) {
        // Example: a cap of 0 CNY over a price of 0 gives NaN, which is shown as 0 instead.
        return Float.isNaN(value) ? 0 : value;
    }

    /**
     * 数量编辑框变化监听
     */
    @Override
    public void recalculateFromCount() {
        mStatusView.setText("");
        if (isEmpty(coutEditView)) {
            setMoneyText("");
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY");
            return;
        }
        if (!isEmpty(priceEditView)) {
            //读取数量和价格
            readCount();
            readPrice();
            //以币为单位计算
            float countMoney = count * price;
            // Example: count 2 at price 600 costs 1200. With 1000 CNY, money is capped at 1000,
            // the count is rewritten to 1000 / 600, and the label shows 0 CNY.
            if (countMoney > cnyAmount) {
                countMoney = cnyAmount;
                setCountText(FormatUtils.formatUpToFiveDecimals(zeroIfNaN(countMoney / price)));
            }
            setMoneyText(FormatUtils.formatUpToFiveDecimals(countMoney));
            //以人民币为单位计算
            float remainMoney = cnyAmount - countMoney;
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(remainMoney) + " CNY");
        }
    }

    /**
     * 价格编辑框变化监听
     */
    @Override
    public void recalculateFromPrice() {
        mStatusView.setText("");
        if (isEmpty(priceEditView)) {
            setMoneyText("");
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY");
            return;
        }
        if (!isEmpty(coutEditView)) {
            //读取数量和价格
            readPrice();
            readCount();
            //以币为单位计算
            float countMoney = count * price;
            if (countMoney > cnyAmount) {
                countMoney = cnyAmount;
                //以币为单位计算
                setCountText(FormatUtils.formatUpToFiveDecimals(zeroIfNaN(countMoney / price)));
            }
            setMoneyText(FormatUtils.formatUpToFiveDecimals(countMoney));
            //以人民币为单位计算
            float remainMoney = cnyAmount - countMoney;
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(remainMoney) + " CNY");
        } else if (!isEmpty(moneyEditView)) {
            readPrice();
            readMoney();
            float countMoney = money;
            //以币为单位计算
            setCountText(FormatUtils.formatUpToFiveDecimals(money / price));
            //以人民币为单位计算
            float remainMoney = cnyAmount - countMoney;
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(remainMoney) + " CNY");
        }
    }

    /**
     * 钱数编辑框变化监听
     */
    @Override
    public void recalculateFromMoney() {
        mStatusView.setText("");
        if (isEmpty(moneyEditView)) {
            setCountText("");
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY");
            return;
        }
        //以币为单位计算
        readMoney();
        // setMoneyText bypasses the watcher, so the count is worked out here from the capped
        // money, as below.
        if (money > cnyAmount) {
            // Example: typing 1500 with 1000 CNY resets money to 1000, sets the count to 1000 /
            // price when a price is present, and shows 0 CNY.
            setMoneyText(FormatUtils.formatUpToFiveDecimals(cnyAmount));
            if (!isEmpty(priceEditView)) {
                readPrice();
                setCountText(FormatUtils.formatUpToFiveDecimals(zeroIfNaN(cnyAmount / price)));
            }
            //以币为单位计算
            exitMoney.setText("0 CNY");
        } else {
            if (!isEmpty(priceEditView)) {
                //以价格为单位计算
                readPrice();
                setCountText(FormatUtils.formatUpToFiveDecimals(zeroIfNaN(money / price)));
                //以人民币为单位计算
            }
            float remainMoney = cnyAmount - money;
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(remainMoney) + " CNY");
        }
    }

    @Override
    public void show() {
        // Refreshes the balance label from cnyAmount each time the dialog opens.
        exitMoney.setText(FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY");
        super.show();
    }
}
