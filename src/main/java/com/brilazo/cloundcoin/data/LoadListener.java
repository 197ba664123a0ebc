/*
 * Owner callbacks for retrying, loading the next page, and handling an empty first page.
 */
package com.brilazo.cloundcoin.data;

public interface LoadListener {
    void onRetry();

    void onLoadMore();

    @Deprecated
    void onFirstPageEmpty();
}
