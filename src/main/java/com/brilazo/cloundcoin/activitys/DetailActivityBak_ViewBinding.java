/*
 * Connects DetailActivityBak's view fields to its layout and clears them again. The constructor
 * looks up each required view by id in the given root, casts it to the field's type and assigns
 * it, so a missing or mistyped view fails at bind time with the quoted field name. unbind nulls
 * every field and drops the activity reference, so it works only once.
 */
package com.brilazo.cloundcoin.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.tifezh.kchartlib.chart.view.KChartView;
import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.ChoiceKLineModeView;
import com.brilazo.cloundcoin.view.HTML5WebView;
import com.brilazo.cloundcoin.view.MyPointView;

/**
 * Holds the bound activity until unbind; a null value marks the bindings as cleared.
 */
public class DetailActivityBak_ViewBinding implements Unbinder {
    private DetailActivityBak activity;

    /**
     * The root must contain all eighteen ids. Every lookup is required, so the first missing id
     * stops binding with an exception that names its field.
     */
    public DetailActivityBak_ViewBinding(DetailActivityBak activity, View view) {
        this.activity = activity;

        activity.mCurrentStatusView = Utils.findRequiredViewAsType(view, R.id.ll_status, "field 'mCurrentStatusView'", LinearLayout.class);
        activity.mKChartView = Utils.findRequiredViewAsType(view, R.id.kchart_view, "field 'mKChartView'", KChartView.class);
        activity.mCurrenPriceView = Utils.findRequiredViewAsType(view, R.id.tv_price, "field 'mCurrenPriceView'", TextView.class);
        activity.mCurrenPercentView = Utils.findRequiredViewAsType(view, R.id.tv_percent, "field 'mCurrenPercentView'", TextView.class);
        activity.mMaxHightPriceView = Utils.findRequiredViewAsType(view, R.id.tv_max_price, "field 'mMaxHightPriceView'", TextView.class);
        activity.mMinLowPriceView = Utils.findRequiredViewAsType(view, R.id.tv_min_price, "field 'mMinLowPriceView'", TextView.class);
        activity.mOpenPriceView = Utils.findRequiredViewAsType(view, R.id.tv_open_price, "field 'mOpenPriceView'", TextView.class);
        activity.mVolumeView = Utils.findRequiredViewAsType(view, R.id.tv_volume, "field 'mVolumeView'", TextView.class);
        activity.mClosePriceView = Utils.findRequiredViewAsType(view, R.id.tv_close_price, "field 'mClosePriceView'", TextView.class);
        activity.mLoading = Utils.findRequiredViewAsType(view, R.id.loading, "field 'mLoading'", ProgressBar.class);
        activity.mLoadingText = Utils.findRequiredViewAsType(view, R.id.tv_loading, "field 'mLoadingText'", TextView.class);
        activity.mChoiceModeView = Utils.findRequiredViewAsType(view, R.id.lin_kline_choice, "field 'mChoiceModeView'", ChoiceKLineModeView.class);
        activity.mFiveDetailListView = Utils.findRequiredViewAsType(view, R.id.detail_five_list, "field 'mFiveDetailListView'",
                RecyclerView.class);
        activity.mBuyView = Utils.findRequiredViewAsType(view, R.id.tv_buy, "field 'mBuyView'", TextView.class);
        activity.mSellView = Utils.findRequiredViewAsType(view, R.id.tv_sell, "field 'mSellView'", TextView.class);
        activity.mWebView = Utils.findRequiredViewAsType(view, R.id.webview, "field 'mWebView'", HTML5WebView.class);
        activity.mPointCountView = Utils.findRequiredViewAsType(view, R.id.lin_point_cout, "field 'mPointCountView'", MyPointView.class);
        activity.mEnSureListView = Utils.findRequiredViewAsType(view, R.id.listview, "field 'mEnSureListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DetailActivityBak activity = this.activity;
        // A second unbind throws instead of doing nothing, because the first call nulled the
        // reference.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        // Every field bound in the constructor is nulled, so the activity no longer holds its
        // views.
        activity.mCurrentStatusView = null;
        activity.mKChartView = null;
        activity.mCurrenPriceView = null;
        activity.mCurrenPercentView = null;
        activity.mMaxHightPriceView = null;
        activity.mMinLowPriceView = null;
        activity.mOpenPriceView = null;
        activity.mVolumeView = null;
        activity.mClosePriceView = null;
        activity.mLoading = null;
        activity.mLoadingText = null;
        activity.mChoiceModeView = null;
        activity.mFiveDetailListView = null;
        activity.mBuyView = null;
        activity.mSellView = null;
        activity.mWebView = null;
        activity.mPointCountView = null;
        activity.mEnSureListView = null;
    }

}
