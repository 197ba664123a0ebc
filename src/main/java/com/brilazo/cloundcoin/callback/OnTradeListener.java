package com.brilazo.cloundcoin.callback;

/**
 * Page events of a web view: the sign-in page came up, a page finished loading (its url), a load failed.
 */
public interface OnTradeListener {
    void onLoginRequired();
    void onPageFinished(String url);
    void onLoadFailed();
}
