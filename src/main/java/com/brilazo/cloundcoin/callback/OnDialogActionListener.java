package com.brilazo.cloundcoin.callback;

/**
 * Host callbacks: refresh the tickers, report whether a sort is applied, refresh the open and
 * close prices.
 */
public interface OnDialogActionListener {

    void refreshTickers();

    void onSortChanged(boolean sorted);

    void refreshOpenClosePrice();
}
