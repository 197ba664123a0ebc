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

    private MainFragment target;

    public MainFragment_ViewBinding(MainFragment target, View root) {
        this.target = target;
        target.mListView = Utils.a(root, R.id.listview, "field 'mListView'", RecyclerView.class);
        target.mErrorView = Utils.a(root, R.id.error_view, "field 'mErrorView'", ErrorView.class);
        target.mSwipeRefreshLayout = Utils.a(root, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTimeChoiceTextView = Utils.a(root, R.id.tv_choice_time, "field 'mTimeChoiceTextView'", TextView.class);
        // Fields typed as plain View are looked up without a class argument.
        target.mTimeChoiceView = Utils.a(root, R.id.lin_choice_time, "field 'mTimeChoiceView'");
        target.mSortNameView = Utils.a(root, R.id.lin_sort_name, "field 'mSortNameView'");
        target.mDateChoiceView = Utils.a(root, R.id.tv_choice_date, "field 'mDateChoiceView'", TextView.class);
        target.mSortPriceImageView = Utils.a(root, R.id.img_sort_price, "field 'mSortPriceImageView'", ImageView.class);
        target.mSortUpAndDownImageView = Utils.a(root, R.id.img_sort_up_and_down, "field 'mSortUpAndDownImageView'", ImageView.class);
        target.mSortNameImageView = Utils.a(root, R.id.img_sort_name, "field 'mSortNameImageView'", ImageView.class);
        target.mChoiceTimeImageView = Utils.a(root, R.id.img_choice_time, "field 'mChoiceTimeImageView'", ImageView.class);
        target.mSortPriceView = Utils.a(root, R.id.lin_sort_price, "field 'mSortPriceView'");
        target.mSortUpAndDownView = Utils.a(root, R.id.lin_sort_up_and_down, "field 'mSortUpAndDownView'");
    }

}
