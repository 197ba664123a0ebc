package com.brilazo.cloundcoin.callback;

/**
 * Callbacks for a trade's start, its failure with a message, and its finish.
 */
public interface OnTradeListener {
    void onStart();
    void onFailure(String info);
    void onFinish();
}
