/*
 * Shows the coins in rank order in a RecyclerView so the user can rearrange them. It turns off
 * BaseActivity's bar and installs its own with a "done" (完成) button. Tapping it saves the
 * adapter's order, posts UPDATE_SORT_EVENT with true on the EventBus and closes the screen.
 * Opening and closing play the appear_sort and dismis_sort animations.
 */
package com.brilazo.cloundcoin.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.SortCoinAdapter;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.event.EventBus;
import com.brilazo.cloundcoin.fragments.MainFragment;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.b.a.TickerRankComparator;

import java.util.Collections;
import java.util.List;

public class SortCoinActivity extends BaseActivity {
    @BindView(R.id.listview)
    RecyclerView mListView;

    private final String title = "整理排序";
    private SortCoinAdapter adapter;

    public SortCoinActivity() {
    }

    /**
     * Takes an Activity because overridePendingTransition is an Activity method and has to follow
     * startActivity to apply to this transition.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SortCoinActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.appear_sort, 0);
    }

    private void initSortActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View view = LayoutInflater.from(context).inflate(R.layout.actionbar_main_layout, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);

        TextView tv = (TextView) view.findViewById(R.id.tv_edit);
        tv.setText("完成");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.app_name);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveOrder returns before the event is posted, so any listener reacting to
                // UPDATE_SORT_EVENT runs after the order has been saved.
                adapter.saveOrder();
                EventBus.getInstance().post(MainFragment.UPDATE_SORT_EVENT, true);
                finish();
            }
        });
    }

    /**
     * Every exit, whether the done button or back, goes through finish and so plays the
     * dismis_sort exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dismis_sort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_coin);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Must come before super.onPostCreate, which reads the flag; otherwise BaseActivity would
        // also install its default bar on the same toolbar.
        setToolbarEnabled(false);
        super.onPostCreate(savedInstanceState);
        initSortActionBar();
        adapter = new SortCoinAdapter(context, mListView);
        mListView.setLayoutManager(new LinearLayoutManager(context));
        mListView.setAdapter(adapter);
        List<TickerInfo> coins = TickerManager.getInstance(context).getTickerList();
        
        // Logs each coin's rank before sorting; the list itself is not changed here.
        for (int i = 0; i < coins.size(); i++) {
            Log.i("整理排序", "排序onPostCreate: " + coins.get(i).rank);
        }

        // Sorts the returned list in place with TickerRankComparator before handing it to the
        // adapter.
        Collections.sort(coins, new TickerRankComparator());
        adapter.setCoins(coins);
    }

}
