/*
 * Shows a horizontal row of six time-interval choices, each one an equal share of the screen
 * width, and reports the chosen interval in seconds to a listener. Tapping one of the first five
 * items marks it selected, unmarks the child that was selected before and resets the last item's
 * title. The last item instead opens a popup of further intervals; after a pick, that item becomes
 * the selected one and shows the picked label. selectedPosition holds the shared selection: clicks
 * and popup picks change it, and binding reads it so recycled rows redraw with the right selected
 * flag.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.BaseListAdapter;
import com.brilazo.cloundcoin.entiy.TimeOption;
import com.brilazo.cloundcoin.popup.TimeModePopup;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.data.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间类型类型
 */

public class ChoiceKLineModeView extends RecyclerView {

    /**
     * getSelectedMode is read only to preselect the popup's current interval.
     */
    public interface OnKModeChoiceListener {

        void onModeSelected(int seconds);

        int getSelectedMode();
    }

    List<TimeOption> modes = new ArrayList<>();

    private static int itemWidth;

    private int moreIconSize;

    public ChoiceKLineModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        modes.add(new TimeOption(60, "1分"));
        modes.add(new TimeOption(15 * 60, "15分"));
        modes.add(new TimeOption(30 * 60, "30分"));
        modes.add(new TimeOption(60 * 60, "60分"));
        modes.add(new TimeOption(24 * 60 * 60, "1天"));
        // The -1 seconds of this last option is never reported, because tapping the last item
        // opens the popup instead of calling onModeSelected.
        modes.add(new TimeOption(-1, "更多"));

        moreIconSize = FormatUtils.dpToPx(context, 16);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        modeAdapter = new ModeAdapter(context, this);
        setAdapter(modeAdapter);
        modeAdapter.setData(modes);

        // Every item gets an equal slice of the screen width, e.g. 1080 px over six options gives
        // 180 px. The field is static, so it holds the value from the most recently built
        // instance.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / modes.size();
    }

    class ModeAdapter extends BaseListAdapter<TimeOption> {

        public ModeAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
            setHasHeader(false);
            setHasFooter(false);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_choice_line_mode_layout, parent, false);
            return new NormalViewHold(v);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the last adapter position gets the more icon and the popup behaviour.
            if (holder instanceof NormalViewHold) {
                ((NormalViewHold) holder).bind(getItem(position),
                        position == getItemCount() - 1, position);
            }
        }
    }

    private OnKModeChoiceListener kModeListener;

    public void setOnKModeChoice(OnKModeChoiceListener listener) {
        this.kModeListener = listener;
    }

    private ModeAdapter modeAdapter;

    private int selectedPosition = 0;

    class NormalViewHold extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView textView;
        @BindView(R.id.img_more)
        ImageView moreImageView;

        public NormalViewHold(View itemView) {
            super(itemView);
            // Replaces the inflated root's layout params so each item is itemWidth wide and fills
            // the row's height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));
            ButterKnife.bind(this, itemView);
        }

        public void bind(final TimeOption option, final boolean showMore, final int position) {
            this.textView.setText(option.label);
            if (showMore) {
                this.moreImageView.setVisibility(View.VISIBLE);
                ViewUtil2.setImageStyle(moreImageView, R.raw.ic_nosort_16px,
                        ContextCompat.getColor(moreImageView.getContext(), R.color.color_70_percent_white),
                        moreIconSize);
            } else {
                this.moreImageView.setVisibility(View.GONE);
            }
            // Applied again on every bind, so a row scrolled back into view shows the current
            // selection even when clearSelection could not reach it.
            itemView.setSelected(position == selectedPosition);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!showMore) {
                        // Restores the default title on the last item in case a popup pick had
                        // replaced it.
                        setLastItemTitle("更多");
                        if (kModeListener != null) {
                            kModeListener.onModeSelected(option.seconds);
                            v.setSelected(true);
                        }

                        if (selectedPosition != position) {
                            clearSelection(selectedPosition);
                        }
                        // Stored only after the old selection is cleared, because clearSelection
                        // needs the previous position.
                        selectedPosition = position;
                    } else {
                        showMorePopup(v);
                    }
                }
            });
        }
    }


    /**
     * Changes the last attached child, not an adapter position, so it reaches the more item only
     * while that item is laid out last. With no children it does nothing.
     */
    private void setLastItemTitle(String title) {
        View view = getChildAt(getChildCount() - 1);
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            tv.setText(title);
        }
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, e.g.
     * first 1 and position 3 gives child 2. Positions outside the visible range are left as they
     * are.
     */
    private void clearSelection(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position >= first) {
            for (int i = first; i <= last; i++) {
                if (i == position) {
                    View view = getChildAt(i - first);
                    if (view != null) {
                        view.setSelected(false);
                    }
                }
            }
        }
    }

    private void showMorePopup(final View anchor) {
        TimeModePopup popup = new TimeModePopup(anchor);
        if (kModeListener != null) {
            popup.setSelectedMode(kModeListener.getSelectedMode());
        }
        popup.setOnModeSelectedListener(new TimeModePopup.OnModeSelectedListener() {
            @Override
            public void onModeSelected(int seconds, String label) {
                if (kModeListener != null) {
                    kModeListener.onModeSelected(seconds);
                }

                // The previous selection is cleared before the last item becomes selected. If the
                // more item was already selected, it is cleared here and set again on the next
                // line.
                clearSelection(selectedPosition);

                selectedPosition = modeAdapter.getItemCount() - 1;
                anchor.setSelected(true);
                // Shows the picked label in place of the default title until a normal item is
                // tapped.
                ChoiceKLineModeView.this.setLastItemTitle(label);
            }
        });
        popup.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
