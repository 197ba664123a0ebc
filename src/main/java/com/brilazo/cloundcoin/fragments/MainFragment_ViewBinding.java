/*
 * Binds MainFragment's view fields for Butter Knife: the constructor looks up each of the thirteen
 * views in root by id and stores it in the matching field, and unbind sets those same thirteen
 * fields back to null.
 */
package com.brilazo.cloundcoin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ErrorView;

public class MainFragment_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind, so a null target marks the binding as released.
     */
    private MainFragment target;

    /**
     * Each lookup is required: if an id is missing from root, or the view has the wrong type,
     * Butter Knife throws IllegalStateException naming the field from the given description. Only
     * lin_choice_time, lin_sort_name, lin_sort_price and lin_sort_up_and_down are bound as plain
     * View.
     */
    public MainFragment_ViewBinding(MainFragment target, View root) {
        this.target = target;
        target.mListView = Utils.findRequiredViewAsType(root, R.id.listview, "field 'mListView'", RecyclerView.class);
        target.mErrorView = Utils.findRequiredViewAsType(root, R.id.error_view, "field 'mErrorView'", ErrorView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(root, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTimeChoiceTextView = Utils.findRequiredViewAsType(root, R.id.tv_choice_time, "field 'mTimeChoiceTextView'", TextView.class);
        target.mTimeChoiceView = Utils.findRequiredView(root, R.id.lin_choice_time, "field 'mTimeChoiceView'");
        target.mSortNameView = Utils.findRequiredView(root, R.id.lin_sort_name, "field 'mSortNameView'");
        target.mDateChoiceView = Utils.findRequiredViewAsType(root, R.id.tv_choice_date, "field 'mDateChoiceView'", TextView.class);
        target.mSortPriceImageView = Utils.findRequiredViewAsType(root, R.id.img_sort_price, "field 'mSortPriceImageView'", ImageView.class);
        target.mSortUpAndDownImageView = Utils.findRequiredViewAsType(root, R.id.img_sort_up_and_down, "field 'mSortUpAndDownImageView'", ImageView.class);
        target.mSortNameImageView = Utils.findRequiredViewAsType(root, R.id.img_sort_name, "field 'mSortNameImageView'", ImageView.class);
        target.mChoiceTimeImageView = Utils.findRequiredViewAsType(root, R.id.img_choice_time, "field 'mChoiceTimeImageView'", ImageView.class);
        target.mSortPriceView = Utils.findRequiredView(root, R.id.lin_sort_price, "field 'mSortPriceView'");
        target.mSortUpAndDownView = Utils.findRequiredView(root, R.id.lin_sort_up_and_down, "field 'mSortUpAndDownView'");
    }

    /**
     * Works once: target is cleared before the fields, so a second call throws instead of touching
     * the fragment again. After it returns, every bound field on the fragment is null and must not
     * be used until views are bound again.
     */
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mErrorView = null;
        target.mSwipeRefreshLayout = null;
        target.mTimeChoiceTextView = null;
        target.mTimeChoiceView = null;
        target.mSortNameView = null;
        target.mDateChoiceView = null;
        target.mSortPriceImageView = null;
        target.mSortUpAndDownImageView = null;
        target.mSortNameImageView = null;
        target.mChoiceTimeImageView = null;
        target.mSortPriceView = null;
        target.mSortUpAndDownView = null;
    }

}
