/*
 * Builds a horizontal bar at run time. Each addItem call appends a vertical icon-and-title child
 * of equal weight, records its colours and SVG in a Tab, and paints it. Taps go through
 * setSelecItem, which asks the listener first and then repaints only the old and the new tab.
 * paint reloads the tab's SVG with black swapped for its current colour, via PictureDrawableUtil.
 * The tabs list and the bar's children are appended together, so a tab's index is also its child
 * index.
 */
package com.brilazo.cloundcoin.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.cloundcoin.picture.PictureDrawableUtil;
import com.brilazo.cloundcoin.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of equal tabs, each an icon over a title in the tab's selected or unselected colour.
 * Tab 0 starts selected without a callback.
 */
public class CustomBottomNavigationView extends LinearLayout {
    private List<Tab> tabs = new ArrayList<>();
    /**
     * Starts at 0 before any tab exists, so the first added tab paints in its selected colour.
     */
    private int selectedIndex = 0;
    /**
     * May stay null; every callback below is skipped then.
     */
    private OnNavigationClickListener listener;

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a tab after the others; its index is the number of tabs before it.
     */
    public void addItem(String title, int rawSvg, int selectedColor, int unselectedColor) {
        Tab tab = new Tab();
        tab.rawSvg = rawSvg;
        tab.selectedColor = selectedColor;
        tab.unselectedColor = unselectedColor;

        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        // 4 dp above and below, turned into pixels for the screen's density.
        int padding = FormatUtils.dpToPx(getContext(), 4);
        item.setPadding(0, padding, 0, padding);
        tab.icon = new ImageView(getContext());
        item.addView(tab.icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.title = new TextView(getContext());
        tab.title.setText(title);
        tab.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.addView(tab.title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Taken before the add, so the first tab is 0. The click handler keeps this value for the
        // life of the tab.
        final int index = tabs.size();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelecItem(index);
            }
        });
        // Width 0 with weight 1 splits the bar's width equally among all tabs.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabs.add(tab);
        // paint runs after tabs.add, because it looks the tab up by this index.
        paint(index);
    }

    public void setOnNavavigationClick(OnNavigationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Acts as a tap on the tab: the listener may intercept it; the current tab is reselected,
     * another one is highlighted and selected.
     */
    public void setSelecItem(int index) {
        // The intercept is asked before any state changes, so a true answer leaves the highlighted
        // tab and selectedIndex as they were.
        if (listener != null && listener.onTabIntercept(index)) {
            return;
        }
        // A tap on the current tab repaints nothing and reports a reselect only.
        if (index == selectedIndex) {
            if (listener != null) {
                listener.onTabReselected(index);
            }
            return;
        }
        int old = selectedIndex;
        // selectedIndex changes first because paint reads it: the old tab then paints unselected
        // and the new one selected.
        selectedIndex = index;
        paint(old);
        paint(index);
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    /**
     * The index must name a tab already added; tabs.get throws otherwise, for example for a
     * setSelecItem index past the last tab.
     */
    private void paint(int index) {
        Tab tab = tabs.get(index);
        int color = index == selectedIndex ? tab.selectedColor : tab.unselectedColor;
        int size = FormatUtils.dpToPx(getContext(), 24);
        // Color.BLACK is the colour searched in the SVG and swapped for the tab's colour, at 24 dp
        // square.
        PictureDrawableUtil.loadPictureInto(getContext(), tab.icon, tab.rawSvg, Color.BLACK, color, size, size);
        tab.title.setTextColor(color);
    }

    private static class Tab {
        int rawSvg;
        int selectedColor;
        int unselectedColor;
        ImageView icon;
        TextView title;
    }
}
