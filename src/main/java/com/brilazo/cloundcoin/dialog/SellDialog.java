/*
 * Sell variant of BaseFullDialog that keeps price, coin count and money consistent, with money =
 * price × count. Each recalculate method handles a change to one field: it clears the status text,
 * reads the fields it needs through the inherited helpers and writes the derived ones back.
 * exitMoney shows the coins left after the sale, coinAmount − count, followed by coinUnit. Count
 * and money edits are capped so that no more than coinAmount is sold.
 */
package com.brilazo.cloundcoin.dialog;

import android.content.Context;

import com.brilazo.cloundcoin.util.FormatUtils;

public class SellDialog extends BaseFullDialog {
    public SellDialog(Context context, float price, String currency) {
        super(context, 2, currency);
        applyDecimalConfig(price);
        setPriceText(FormatUtils.formatUpToFiveDecimals(price));
        liveUpdate = true;
        mDoneView.setText("卖出");
    }

    @Override
    public void recalculateFromPrice() {
        // price changed, do calculation
        mStatusView.setText("");
        // With no price, money can't be derived, so it is cleared and the remainder resets to the
        // whole holding. With a price but no count, nothing changes.
        if (isEmpty(priceEditView)) {
            // clear money
            setMoneyText("");
            // calculate exit money
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(coinAmount) + " " + coinUnit);
        } else if (!isEmpty(coutEditView)) {
            // coinCount not null, recal money
            readPrice();
            readCount();
            setMoneyText(FormatUtils.formatUpToFiveDecimals(price * count));
            float exitFloat = coinAmount - count;
            exitMoney.setText( FormatUtils.formatUpToFiveDecimals(exitFloat)  + " " + coinUnit );
        }
    }

    @Override
    public void recalculateFromCount() {
        mStatusView.setText("");
        if (!isEmpty(coutEditView)) {
            readCount();
            if (!isEmpty(priceEditView)) {
                // check coin count availability
                readPrice();
                float moneyFloat = price * count;
                // Caps the sale at the holding. With coinAmount 2, price 10 and count 3 typed, the
                // count field is rewritten to 2 and re-read, money becomes 20 and the remainder 0.
                if (count > coinAmount) {
                    moneyFloat = coinAmount * price;
                    count = coinAmount;
                    setCountText(FormatUtils.formatUpToFiveDecimals(coinAmount));
                    readCount();
                }
                setMoneyText(FormatUtils.formatUpToFiveDecimals(moneyFloat));
                float exitFloat = coinAmount - count;
                exitMoney.setText(FormatUtils.formatUpToFiveDecimals(exitFloat)  + " " + coinUnit);
            }else{
                // Without a price only the cap applies. A count at or under the holding leaves the
                // other fields as they are.
                if(count>coinAmount){
                    setCountText(FormatUtils.formatUpToFiveDecimals(coinAmount));
                    exitMoney.setText(0  + " " + coinUnit);
                }

            }
        } else {
            setMoneyText("");
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(coinAmount) + " " + coinUnit);
        }
    }

    @Override
    public void recalculateFromMoney() {
        mStatusView.setText("");
        if (!isEmpty(moneyEditView)) {
            // money edit text is not empty
            readMoney(); // money set OK
            if (!isEmpty(priceEditView)) {
                // price edit text is not empty
                readPrice(); // price set OK
                float countFloat = money / price;
                // Money beyond what the holding allows is cut back. With coinAmount 2, price 10
                // and money 50, the count works out to 5, so count becomes 2, money is rewritten
                // to 20 and the remainder to 0.
                if( countFloat>coinAmount) {
                    exitMoney.setText( 0 + " " + coinUnit);
                    countFloat = coinAmount;
                    setMoneyText(FormatUtils.formatUpToFiveDecimals(price * countFloat));
                }else{
                    float exit = coinAmount - countFloat;
                    exitMoney.setText( FormatUtils.formatUpToFiveDecimals(exit)  + " " + coinUnit);

                }
                setCountText(FormatUtils.formatUpToFiveDecimals(countFloat));
            }

        } else {
            setCountText("");
            exitMoney.setText(FormatUtils.formatUpToFiveDecimals(coinAmount)  + " " + coinUnit);
        }
    }

    @Override
    public void show(){
        // Resets the remainder to the whole holding on every show, so the dialog opens with all
        // coins shown as left.
        exitMoney.setText(FormatUtils.formatUpToFiveDecimals(coinAmount)  + " " + coinUnit);
        super.show();
    }
}
