package com.brilazo.cloundcoin.callback;

/**
 * Callbacks for setting up the action bar, reporting success or failure, and cancelling.
 */
public interface OnDialogActionListener {

    void initActionBar();

    void onStatusChanged(boolean isSuccess);

    void onCancel();
}
