/*
 * Shows a list of tickers in a RecyclerView that can be sorted by price, by change or by name,
 * with a chooser for the time range or start date. Ticker lists enter through showResult, from
 * TickerManager's cache in onViewCreated or from outside, are deduplicated by normalized symbol,
 * and then either replace the adapter data sorted by sortMode or update the matching entries in
 * place. The sortMode field is shared by the header click cycles, setSortMode, sortByMode and
 * updateSortIcons, which also reports to the host through OnDialogActionListener. Choosing a range
 * from the menu or a time in the picker stores the choice in Prefs and sets dateChanged, and
 * resetAndReload asks the host for new prices, so the next non-empty result takes the full re-sort
 * path. An EventBus listener, registered in onCreate and removed in onDestroy, re-ranks the list
 * by a sort string stored in Prefs.
 */
package com.brilazo.cloundcoin.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.tifezh.kchartlib.utils.DateUtil;
import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.CoinAllTypeAdapter;
import com.brilazo.cloundcoin.callback.OnDialogActionListener;
import com.brilazo.cloundcoin.entiy.TickerInfo;
import com.brilazo.cloundcoin.event.EventBus;
import com.brilazo.cloundcoin.menu.MenuItem;
import com.brilazo.cloundcoin.menu.PopupMenu;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.SymbolUtil;
import com.brilazo.cloundcoin.b.a.TickerNameComparator;
import com.brilazo.cloundcoin.b.a.TickerPriceComparator;
import com.brilazo.cloundcoin.b.a.TickerRankComparator;
import com.brilazo.cloundcoin.b.a.TickerVolumeComparator;
import com.brilazo.cloundcoin.data.DateHelper;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.view.ErrorView;
import com.brilazo.cloundcoin.view.decoration.DividerDecoration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 主页面
 */
public class MainFragment extends BaseFragment {

    /**
     * Event name that sortListener registers for in onCreate and unregisters in onDestroy; onEvent
     * compares it ignoring case.
     */
    public static String UPDATE_SORT_EVENT = "update_sort";
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_choice_time)
    TextView mTimeChoiceTextView;
    @BindView(R.id.tv_choice_date)
    TextView mDateChoiceView;
    @BindView(R.id.lin_choice_time)
    View mTimeChoiceView;
    @BindView(R.id.lin_sort_up_and_down)
    View mSortUpAndDownView;
    @BindView(R.id.lin_sort_name)
    View mSortNameView;
    @BindView(R.id.lin_sort_price)
    View mSortPriceView;
    @BindView(R.id.img_sort_price)
    ImageView mSortPriceImageView;
    @BindView(R.id.img_sort_up_and_down)
    ImageView mSortUpAndDownImageView;
    @BindView(R.id.img_sort_name)
    ImageView mSortNameImageView;
    @BindView(R.id.img_choice_time)
    ImageView mChoiceTimeImageView;

    /**
     * Created in onViewCreated; onFinish reads the first and last visible positions from it and
     * does no row-by-row rebinding while it is null.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Also created in onViewCreated, so showResult, setPriceChoice, setSortMode and sortListener
     * check it for null before use.
     */
    private CoinAllTypeAdapter adapter;
    /**
     * Receives onSortChanged and refreshOpenClosePrice calls; every use is guarded by a null
     * check.
     */
    private OnDialogActionListener callback;
    /**
     * Held so an open popup can be dismissed before a new one replaces it and after an entry is
     * chosen.
     */
    private PopupMenu timeChoiceMenu;
    /**
     * Held so an open time picker is dismissed before showTimePicker builds a new one.
     */
    private TimePickerDialog timePickerDialog;
    private int sortMode = -1;  //排序方式：1/2 价格，3/4 涨跌，5/6 名称，-1 默认
    /**
     * Set when the time range or start date changes. The next non-empty showResult then takes the
     * full re-sort path, copying rank from TickerManager, and clears the flag there.
     */
    private boolean dateChanged = false;
    private boolean reservedFlag = false;

    /**
     * Creates the fragment without an arguments bundle; its state comes from Prefs and
     * TickerManager later.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Called once from onViewCreated, after the views are bound. Retry on the error view and
     * pull-to-refresh both go to onFirstPageEmpty, which only asks the host to refresh prices; the
     * spinner is cleared later by showResult.
     */
    private void setClickListeners() {
        mErrorView.setRetryOnClik(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onFirstPageEmpty();

            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onFirstPageEmpty();
            }
        });
        mTimeChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeChoiceMenu(v);
            }
        });
        mDateChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(DateHelper.calcNowTime(context));
            }
        });

        // Each sort header cycles through its own pair of modes and back to default. For price: -1
        // → 1 → 2 → -1. If another header's mode is active, say 4, the first click on price starts
        // at 1.
        mSortPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 1 || sortMode == 2) {
                    if (sortMode == 1) {
                        setSortMode(2);
                    } else {
                        setSortMode(-1);
                    }
                } else {
                    setSortMode(1);
                }
            }
        });
        // Same cycle for change: -1 → 3 → 4 → -1.
        mSortUpAndDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 3 || sortMode == 4) {
                    if (sortMode == 3) {
                        setSortMode(4);
                    } else {
                        setSortMode(-1);
                    }
                } else {
                    setSortMode(3);
                }
            }
        });
        // Same cycle for name: -1 → 5 → 6 → -1.
        mSortNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortMode == 5 || sortMode == 6) {
                    if (sortMode == 5) {
                        setSortMode(6);
                    } else {
                        setSortMode(-1);
                    }
                } else {
                    setSortMode(5);
                }
            }
        });
    }

    /**
     * Sets all three header icons from sortMode at 16 dp: the active header shows the forward icon
     * for modes 1, 3 and 5 and the backward icon for 2, 4 and 6, and the other two show the
     * no-sort icon. Mode -1 and any value outside 1–6 show no-sort on all three.
     */
    private void updateSortIcons() {
        int size = FormatUtils.dpToPx(context, 16.0F);
        int color = ContextCompat.getColor(context, R.color.color_blue_text);
        switch (sortMode) {
            case 4:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_backward_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, color, size);
                break;
            case 3:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_forward_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, color, size);
                break;
            case 1:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_forward_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, color, size);
                break;
            case 2:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_backward_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, color, size);
                break;
            case 5:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_forward_16px, color, size);
                break;
            case 6:
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_backward_16px, color, size);
                break;
            case -1: //默认排序
            default:
                ViewUtil2.setImageStyle(mSortUpAndDownImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortPriceImageView, R.raw.ic_nosort_16px, color, size);
                ViewUtil2.setImageStyle(mSortNameImageView, R.raw.ic_nosort_16px, color, size);
                break;
        }

        // The host hears true for every mode but -1, so a value outside 1–6 also reports a custom
        // sort even though the icons show none.
        if (callback != null) {
            callback.onSortChanged(sortMode != -1);
        }
    }

    /**
     * Puts the error view into state 5, the same status onViewCreated uses for cached tickers. It
     * then drops back to the default sort and asks the host for start prices of the new period and
     * fresh tickers.
     */
    private void resetAndReload() {
        mErrorView.setState(5);
        // Re-sorts the current adapter data by rank and scrolls to the top while the new data is
        // still pending.
        setSortMode(-1);
        if (callback != null) {
            callback.refreshOpenClosePrice();
        }
    }

    /**
     * Sorts in place and returns the same list. Any mode outside 1–6 falls back to the rank
     * comparator. The price comparator reads the adapter's price type, so adapter must already
     * exist for modes 1 and 2.
     */
    private List<TickerInfo> sortByMode(List<TickerInfo> infoList, int mode) {
        if (mode == 1 || mode == 2) {
            // Collections.sort is stable, so tickers that the comparator ranks equal keep the
            // order they already had.
            Collections.sort(infoList, new TickerPriceComparator(mode, adapter.getPriceType()));
        } else if (mode == 4 || mode == 3) {
            Collections.sort(infoList, new TickerVolumeComparator(mode));
        } else if (mode == 6 || mode == 5) {
            Collections.sort(infoList, new TickerNameComparator(mode));
        } else {
            Collections.sort(infoList, new TickerRankComparator());
        }
        return infoList;
    }

    /**
     * Builds a fresh popup from R.array.time_choice each time it is opened. The entry whose text
     * equals the current range label is coloured blue. Choosing an entry updates both labels,
     * stores the choice in Prefs and reloads.
     */
    private void showTimeChoiceMenu(View view) {

        // Dismiss the old popup before the field is overwritten, or it would stay on screen with
        // nothing left to close it.
        if (timeChoiceMenu != null && timeChoiceMenu.isShowing()) {
            timeChoiceMenu.dismiss();
        }
        String[] menuStrs = context.getResources().getStringArray(R.array.time_choice);
        PopupMenu.Builder builder = new PopupMenu.Builder(context);
        int textColor = ContextCompat.getColor(context, R.color.color_90_percent_white);
        for (final String label : menuStrs) {
            MenuItem item = new MenuItem(label);
            if (label.equals(mTimeChoiceTextView.getText().toString())) {
                item.setTextColor(ContextCompat.getColor(context, R.color.color_blue_text));
            } else {
                item.setTextColor(textColor);
            }
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTimeChoiceTextView.setText(label);
                    Prefs.setTimeChoice(context, label);
                    String hourStr = DateHelper.calcTimeLabel(context);
                    mDateChoiceView.setText(hourStr + "起");
                    // Only the exact label "区间" counts as a chosen interval; every other entry is
                    // stored as a choice by time.
                    boolean byTime = !label.equals("区间");
                    Prefs.setChoiceByTime(context, byTime);
                    // Set before resetAndReload, so the next result that arrives is fully
                    // re-sorted with rank copied from TickerManager.
                    dateChanged = true;
                    resetAndReload();
                    if (timeChoiceMenu != null && timeChoiceMenu.isShowing()) {
                        timeChoiceMenu.dismiss();
                    }
                }
            });
            builder.addItem(item);
        }
        builder.setAnchorToEdge(false);
        builder.setOffsetBottom(1);
        builder.setOffsetX(FormatUtils.dpToPx(context, 8.0F));
        timeChoiceMenu = builder.build();
        timeChoiceMenu.setWidth(FormatUtils.dpToPx(context, 108.0F));
        timeChoiceMenu.show(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * status goes to the error view. A null or empty list changes nothing else: the list, the
     * refresh spinner and the date label stay as they are. A non-empty list is modified in place:
     * removeDuplicates drops entries from it, and on the full path sortByMode reorders it and the
     * same list object becomes the adapter data.
     */
    public void showResult(int status, List<TickerInfo> infos) {
        if (null != mErrorView) {
            // State 10 is sticky: once set, a later status such as 5 is ignored and 10 is written
            // again.
            if (mErrorView.getState() != 10) {
                mErrorView.setState(status);
            } else {
                mErrorView.setState(10);
            }
            if (infos != null && !infos.isEmpty()) {
                removeDuplicates(infos);
                // Without an adapter, the list is still deduplicated and the spinner and label
                // below still update, but nothing is shown.
                if (adapter != null) {
                    // Full path: the adapter data is replaced by the new list, sorted by the
                    // current sortMode. This runs when the adapter holds no data or the date
                    // range changed.
                    if (adapter.isDataEmpty() || dateChanged) {
                        if (dateChanged) {
                            // Each incoming ticker takes rank from the stored ticker with the same code;
                            // unmatched ones keep their own. The nested loop costs n·m
                            // comparisons.
                            List<TickerInfo> oInfos = TickerManager.getInstance(context).getTickerList();
                            Logger.log("TGA", "tree sort size:" + oInfos.size());
                            for (TickerInfo info : infos) {
                                for (TickerInfo oInfo : oInfos) {
                                    if (info.code.equals(oInfo.code)) {
                                        info.rank = oInfo.rank;
                                        break;
                                    }
                                }
                            }
                        }
                        List<TickerInfo> sortInfos = sortByMode(infos, sortMode);
                        dateChanged = false;
                        adapter.setData(sortInfos);
                    } else {
                        // 原地更新已有数据
                        for (TickerInfo oInfo : adapter.getData()) {
                            // Each adapter entry whose symbol matches an incoming one (ignoring case)
                            // takes its values. The adapter list keeps its order and members, so
                            // symbols new to this result are not added on this path.
                            for (TickerInfo info : infos) {
                                if (oInfo.symbol.equalsIgnoreCase(info.symbol)) {
                                    oInfo.vol = info.vol;
                                    oInfo.low = info.low;
                                    oInfo.buy = info.buy;
                                    oInfo.last = info.last;
                                    oInfo.high = info.high;
                                    oInfo.buy = info.buy;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
                // Stops the pull-to-refresh spinner once data arrives.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // When Prefs.is24HourChoice is true, the start label is recomputed from
                // DateHelper.calcTimeLabel on every non-empty result.
                if (Prefs.is24HourChoice(context)) {
                    String hourStr = DateHelper.calcTimeLabel(context);
                    mDateChoiceView.setText(hourStr + "起");
                }

            }

        }

    }

    /**
     * 剔除重复数据
     */
    private void removeDuplicates(List<TickerInfo> infos) {
        if (infos != null) {
            Iterator<TickerInfo> iter = infos.iterator();
            Set<String> seenSymbols = new HashSet<String>();
            while (iter.hasNext()) {
                TickerInfo info = iter.next();
                if (info != null) {
                    info.symbol = SymbolUtil.normalizeSymbol(info.symbol);
                    if (!seenSymbols.add(info.symbol)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets setUserVisibleHint show or hide the root view. The callback is only set when the host
        // implements OnDialogActionListener; otherwise every host notification is skipped.
        hasRootView = true;
        if (context instanceof OnDialogActionListener) {
            callback = (OnDialogActionListener) context;
        }

    }

    /**
     * Sets up the list before anything else, because showResult only fills an adapter that already
     * exists. Cached tickers from TickerManager are shown with status 5, then the labels are
     * restored from Prefs, the listeners attached and the icons drawn.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(view);
        DividerDecoration decoration = new DividerDecoration.DividerBuilder(context)
                .setColor(ContextCompat.getColor(context, R.color.color_diver)).setSize(FormatUtils.dpToPx(context, 1.0F)).build();
        mListView.addItemDecoration(decoration);
        layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        adapter = new CoinAllTypeAdapter(context, mListView);
        mListView.setAdapter(adapter);
        if (!TickerManager.getInstance(context.getApplicationContext()).getTickers().isEmpty()) {
            showResult(5, TickerManager.getInstance(context.getApplicationContext()).getTickerList());
        }
        // When the stored choice is not by time, the labels show "区间" and the stored start date;
        // otherwise the stored time choice and a start computed by DateHelper.calcNowTime.
        if (!Prefs.isChoiceByTime(context)) {
            mTimeChoiceTextView.setText("区间");
            mDateChoiceView.setText(Prefs.getDateChoice(context) + "起");
        } else {
            mTimeChoiceTextView.setText(Prefs.getTimeChoice(context));
            mDateChoiceView.setText(DateHelper.calcNowTime(context) + "起");
        }
        mTimeChoiceTextView.setSelected(true);
        setClickListeners();
        // This first call also tells the host whether a custom sort is active.
        updateSortIcons();
        ViewUtil2.setImageStyle(mChoiceTimeImageView, R.raw.ic_nosort_16px, ContextCompat.getColor(context, R.color.color_blue_text), FormatUtils.dpToPx(context, 16.0F));
    }


    /**
     * Maps priceChoice to a price type on the adapter. Price sorting (modes 1 and 2) reads that
     * type, so any non-default sort is applied again; the adapter is notified only when
     * setPriceType returns true. Before onViewCreated, with no adapter, the call does nothing.
     */
    public void setPriceChoice(String priceChoice) {
        if (adapter != null) {
            boolean needChangeToAll = adapter.setPriceType(CoinAllTypeAdapter.priceTypeOf(context, priceChoice));
            if (this.sortMode != -1) { // 非系统排序时
                setSortMode(sortMode);
            }
            if (needChangeToAll) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Works on the adapter's current data: dedupes, sorts, replaces it, then calls mListView.scrollToPosition(0).
     * Without an adapter or data, only the field and the icons change.
     */
    public void setSortMode(int mode) {
        // Stored first, because updateSortIcons reads the field.
        this.sortMode = mode;
        updateSortIcons();
        if (adapter != null && adapter.getData() != null) {
            List<TickerInfo> tickers = adapter.getData();
            // The return value of each step is used, so neither needs to modify the adapter's list
            // in place.
            tickers = FormatUtils.dedupeTickers(tickers);
            tickers = sortByMode(tickers, mode);

            adapter.setData(tickers);
            // Jumps to the first row so the new top of the order is visible.
            mListView.scrollToPosition(0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy(), which uses the same listener and event name.
        EventBus.getInstance().register(sortListener, UPDATE_SORT_EVENT);
    }

    /**
     * Only a true payload acts. A null payload or one that is not a Boolean throws on the cast.
     * Entries in the stored sort string are split on ':' and each listed symbol gets rank equal to
     * its index; for "BTC:ETH", BTC gets 0 and ETH gets 1, and unlisted symbols keep their rank. The
     * list is a copy, but its TickerInfo objects are shared with the adapter. An empty sort string
     * leaves the adapter untouched.
     */
    EventBus.EventListener sortListener = new EventBus.EventListener() {
        @Override
        public void onEvent(Object data, String eventType) {
            if (UPDATE_SORT_EVENT.equalsIgnoreCase(eventType)) {
                if ((boolean) data) {
                    // update base sort

                    if (adapter != null) {
                        List<TickerInfo> tickerInfos = new ArrayList<>();
                        tickerInfos.addAll(adapter.getData());
                        String sortStr = Prefs.getSort(context);
                        Log.i("Test", "update base sort : " + sortStr);
                        if (!TextUtils.isEmpty(sortStr)) {
                            String[] sortArr = sortStr.split(":");
                            if (sortArr != null && sortArr.length > 0) {
                                // Index i becomes the rank, and every ticker matching the symbol
                                // is set, not only the first. A symbol listed twice keeps its last
                                // index: for "BTC:ETH:BTC", BTC ends with 2.
                                for (int i = 0; i < sortArr.length; i++) {
                                    String symbol = sortArr[i];
                                    for (TickerInfo tickerInfo : tickerInfos) {
                                        if (tickerInfo.symbol.equalsIgnoreCase(symbol)) {
                                            tickerInfo.rank = i;

                                        }
                                    }
                                }
                            }
                            // Sorted by the new ranks; ties keep their previous order because the
                            // sort is stable.
                            Collections.sort(tickerInfos, new TickerRankComparator());
                            adapter.setData(tickerInfos);
                        }
                    }
                }
            }
        }
    };

    /**
     * Rebinds only the rows on screen with their current items, then notifies the whole adapter.
     * With empty data it returns before notifying.
     */
    @Override
    public void onFinish() {
        if (null != layoutManager) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int stop = layoutManager.findLastVisibleItemPosition();

            List<TickerInfo> infos = adapter.getData();
            if (infos == null || infos.isEmpty()) {
                return;
            }
            // Child index is pos - start. The pos >= 0 test ends the loop at once when no row is
            // visible, since the layout manager then reports -1: with start = -1, nothing is
            // rebound.
            for (int pos = start; pos <= stop && pos - start <= mListView.getChildCount() && pos >= 0; pos++) {

                View itemView = mListView.getChildAt(pos - start);
                if (itemView != null) {
                    RecyclerView.ViewHolder viewHolder = mListView.getChildViewHolder(itemView);
                    if (viewHolder instanceof CoinAllTypeAdapter.CoinViewHolder) {
                        ((CoinAllTypeAdapter.CoinViewHolder) viewHolder).bind(adapter.getItem(viewHolder.getAdapterPosition()));
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * 重试与下拉刷新时回调宿主
     */

    @Override
    public void onFirstPageEmpty() {
        if (callback != null) {
            callback.refreshOpenClosePrice();
        }
    }

    /**
     * 日期选择
     */
    private void showDatePicker(String date) {
        Logger.log(getLogTag(), "tree res:" + date);
        Date initialDate = null;
        try {
            initialDate = DateUtil.longTimeFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            initialDate = DateHelper.getTodayDate();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so 1 is added: month index 2 is written as 3. Day
                // and month are not zero-padded.
                String temStr = year + "-" + (month + 1) + "-" + dayOfMonth + " " + DateHelper.calcOldTime(context);
                try {
                    // Parsing and formatting again brings the text to the longTimeFormat pattern
                    // before it goes to Prefs; the label gets the unformatted temStr.
                    Date date = DateUtil.longTimeFormat.parse(temStr);
                    String res = DateUtil.longTimeFormat.format(date);
                    Logger.log(getLogTag(), "tree res2:" + res + " " + System.currentTimeMillis());
                    Prefs.setDateChoice(context, res);
                    Prefs.setChoiceByTime(context, false);
                    mDateChoiceView.setText(temStr);
                    resetAndReload();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // These run whether or not parsing succeeded, so the time picker opens even after
                // a parse failure.
                mTimeChoiceTextView.setText("区间");
                showTimePicker(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker starting at 00:00 for dateText. The chosen time is appended
     * without zero padding, e.g. 9 and 5 give "9:5", and parse-then-format normalizes it.
     */
    private void showTimePicker(String dateText) {
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String temStr = dateText + " " + hourOfDay + ":" + minute;
                try {
                    Date date = DateUtil.longTimeFormat.parse(temStr);
                    String res = DateUtil.longTimeFormat.format(date);
                    mDateChoiceView.setText(res);
                    Prefs.setDateChoice(context, res);
                    resetAndReload();
                    mTimeChoiceTextView.setText("区间");
                } catch (ParseException e) {
                    e.printStackTrace();
                    mDateChoiceView.setText(temStr + "起");
                    Prefs.setDateChoice(context, temStr);
                }

                // Set on both paths, so the next non-empty showResult replaces the adapter data
                // and copies rank from TickerManager.
                dateChanged = true;
            }
        }, 0, 0, true);
        timePickerDialog.show();

    }

    /**
     * Removes sortListener so the EventBus no longer calls into this fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(sortListener, UPDATE_SORT_EVENT);
    }
}
