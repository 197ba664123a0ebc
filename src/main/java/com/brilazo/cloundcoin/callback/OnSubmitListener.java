/*
 * One-method callback that is handed a script string to submit.
 */
package com.brilazo.cloundcoin.callback;

public interface OnSubmitListener {
    void onSubmit(String script);
}
