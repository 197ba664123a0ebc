/*
 * Binds DetailActivity's web view, list, buy and sell buttons, loading views and root group from
 * its layout, and nulls them all on unbind.
 */
package com.brilazo.cloundcoin.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.HTML5WebView;

public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity activity;

    /**
     * All seven lookups are required, so a missing id or a wrong view type throws, naming the
     * field in quotes.
     */
    public DetailActivity_ViewBinding(DetailActivity activity, View view) {
        this.activity = activity;

        activity.mWebView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebView'", HTML5WebView.class);
        activity.mListView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'mListView'", RecyclerView.class);
        activity.mBuyView = Utils.findRequiredViewAsType(view, R.id.tv_buy, "field 'mBuyView'", TextView.class);
        activity.mSellView = Utils.findRequiredViewAsType(view, R.id.tv_sell, "field 'mSellView'", TextView.class);
        activity.mLoading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'mLoading'", ProgressBar.class);
        activity.mLoadingText = Utils.findRequiredViewAsType(view, R.id.tv_loading, "field 'mLoadingText'", TextView.class);
        activity.mRootView = Utils.findRequiredViewAsType(view, R.id.rl_root, "field 'mRootView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        DetailActivity activity = this.activity;
        // unbind works only once; a second call throws because activity is already null.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        activity.mWebView = null;
        activity.mListView = null;
        activity.mBuyView = null;
        activity.mSellView = null;
        activity.mLoading = null;
        activity.mLoadingText = null;
        activity.mRootView = null;
    }
}
