/*
 * Gives fragments empty default handlers for the data-loading and trade callbacks, so a subclass
 * overrides only the ones it needs. onCreate stores the host activity in both context and
 * activity, onRetry forwards to reloadPage, and setUserVisibleHint shows or hides the root view
 * when hasRootView is set.
 */
package com.brilazo.cloundcoin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brilazo.cloundcoin.callback.OnTradeListener;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.util.data.DataCallback;

import java.util.List;

public class BaseFragment extends Fragment implements DataCallback, OnTradeListener {

    /**
     * Both are set from getActivity() in onCreate and are null before it runs.
     */
    public Context context;
    public FragmentActivity activity;

    @Deprecated
    protected boolean legacyFlag = false;

    // 为 true 时根视图随可见状态显示或隐藏
    protected boolean hasRootView = false;

    /**
     * Uses the runtime class, so a subclass such as MainFragment logs under its own name.
     */
    public String getLogTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onLoadStart() {
    }


    @Override
    public void onFinish() {
    }

    @Override
    public void onFirstPageEmpty() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Retry does nothing unless a subclass overrides reloadPage.
     */
    @Override
    public void onRetry() {
        reloadPage();
    }

    public void reloadPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = activity = getActivity();
    }

    public void onEvent(String event, boolean isOnUI, Object data) {
    }

    public void onTickerUpdate(List<TickerInfo> infos) {
    }

    @Override
    public void onLoginRequired() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (hasRootView && getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
