/*
 * Adds start and finish notifications around a load to LoadListener.
 */
package com.brilazo.cloundcoin.util.data;

import com.brilazo.cloundcoin.data.LoadListener;

/**
 * A LoadListener that is also told when a load starts and when it finishes.
 */
public interface DataCallback extends LoadListener {
    void onLoadStart();

    void onFinish();
}
