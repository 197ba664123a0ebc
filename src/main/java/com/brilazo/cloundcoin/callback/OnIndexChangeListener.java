/*
 * One-method callback that is handed a new integer index.
 */
package com.brilazo.cloundcoin.callback;

public interface OnIndexChangeListener {
    void onIndexChanged(int index);
}
