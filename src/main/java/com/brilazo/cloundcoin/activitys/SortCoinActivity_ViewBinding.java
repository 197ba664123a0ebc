/*
 * Binds SortCoinActivity's mListView to the listview RecyclerView, failing with an exception if
 * that id is missing or has another type; unbind leaves the reference in place.
 */
package com.brilazo.cloundcoin.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;

public class SortCoinActivity_ViewBinding implements Unbinder {
    private SortCoinActivity target;

    public SortCoinActivity_ViewBinding(SortCoinActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
