/*
 * One-method callback that is handed a selected integer index.
 */
package com.brilazo.cloundcoin.callback;

public interface OnSelectListener {
    void onSelected(int index);
}
