package com.brilazo.cloundcoin.callback;

/**
 * 控制买卖盘列表的监听器
 */
public interface OnPriceSelectListener {
    /**
     * BaseFullDialog puts the price into the price box and ignores isBuy (true for a bid row,
     * side 2).
     */
    void onPriceSelected(float price, boolean isBuy);
}
