/*
 * Shows a drop-down under an anchor view with a six-column grid of ten fixed chart periods.
 * Picking one reports its seconds and label to the listener, then closes the popup. Each show call
 * first dismisses any open window, then builds a new content view, adapter and PopupWindow.
 * Because of that rebuild, setSelectedMode takes effect on the next show. Items are highlighted by
 * comparing their seconds with selectedMode.
 */
package com.brilazo.cloundcoin.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.adapter.BaseListAdapter;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.entiy.TimeOption;

import java.util.ArrayList;
import java.util.List;

public class TimeModePopup {

    private PopupWindow popupWindow;

    private View anchorView;

    private Context context;

    private RecyclerView recyclerView;

    private int width;

    private int height;

    /**
     * Measured in seconds and matched against TimeOption.seconds. For example, 300 highlights
     * "5分", and a value not in the list highlights nothing.
     */
    private int selectedMode;

    List<TimeOption> modes;

    private OnModeSelectedListener listener;

    public TimeModePopup(View view) {
        anchorView = view;
        context = view.getContext();
        // List order is grid order. With six columns, the ten options fill one row of six and a
        // second row of four.
        modes = new ArrayList<>();
        modes.add(new TimeOption(180,"3分"));
        modes.add(new TimeOption(300,"5分"));
        modes.add(new TimeOption(600,"10分"));
        modes.add(new TimeOption(7200,"120分"));
        modes.add(new TimeOption(14400,"240分"));
        modes.add(new TimeOption(21600,"6时"));
        modes.add(new TimeOption(43200,"12时"));
        modes.add(new TimeOption(259200,"3天"));
        modes.add(new TimeOption(604800,"周K"));
        modes.add(new TimeOption(2592000,"月K"));

        // The popup spans the full screen width in pixels, and its height is 100dp converted to
        // pixels.
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = FormatUtils.dpToPx(context, 100.0F);
    }

    /**
     * Builds a new adapter on every call, so each show reads the current modes and selectedMode.
     */
    private View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popu_more_mode_layout, null);

        recyclerView = contentView.findViewById(R.id.gridView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        ModeAdapter adapter = new ModeAdapter(context, recyclerView);
        adapter.setData(modes);
        recyclerView.setAdapter(adapter);

        return contentView;
    }

    /**
     * Dismisses first so at most one window from this object is open. The window is focusable and
     * drops 1 pixel below the anchor.
     */
    public void show() {
        dismiss();
        View contentView = createContentView();
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.drawable_transition));
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(anchorView, 0, 1);
    }

    public void setSelectedMode(int mode) {
        selectedMode = mode;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no window has been created or it is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private class ModeAdapter extends BaseListAdapter<TimeOption> {

        public ModeAdapter(Context context, RecyclerView mRecyclerView) {
            super(context, mRecyclerView);
            // Turns off header and footer rows so the grid contains only the option cells.
            setHasFooter(false);
            setHasHeader(false);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_more_kmode_layout, parent, false);
            return new ModeViewHolder(itemView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ModeViewHolder) {
                ((ModeViewHolder) holder).bind(getItem(position));
            }
        }

        class ModeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public ModeViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_mode_title);
            }

            public void bind(final TimeOption option) {
                titleView.setText(option.label);
                // Marks the cell selected when its seconds equal selectedMode.
                titleView.setSelected(option.seconds == selectedMode);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing listener is allowed; the popup still closes after a click.
                        if (TimeModePopup.this.listener != null) {
                            TimeModePopup.this.listener.onModeSelected(option.seconds, option.label);
                        }
                        TimeModePopup.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The mode passed to the listener is the option's length in seconds, and label is its display
     * text.
     */
    public interface OnModeSelectedListener {

        void onModeSelected(int mode, String label);
    }
}
