/*
 * Receives each order script string the trade dialog builds on submit.
 */
package com.brilazo.cloundcoin.callback;

public interface OnSubmitPostListener {
    void onSubmit(String script);
}
