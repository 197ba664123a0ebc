/*
 * Shows a dialog of five delay choices, each a row with a check icon, and reports the tapped row
 * to a listener. The constructor hands off to setup, which maps the incoming delay in milliseconds
 * to a row index from 1 to 5, inflates the layout, marks that row's icon and wires each row's
 * click. A click moves the icon with updateIcons, passes the row index (not milliseconds) to the
 * listener and cancels the dialog.
 */
package com.brilazo.cloundcoin.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brilazo.cloudcoin.R;

public class DelayPickDialog extends  android.support.v7.app.AlertDialog {
    private OnDelaySelectedListener listener;

    public DelayPickDialog(Context context, OnDelaySelectedListener listener, int selectedDelay) {
        super(context);
        setup(context, listener, selectedDelay);
    }

    /**
     * Delays other than 3000, 5000, 10000, 30000 and 60000 ms leave the index at 1, so 7000 marks
     * the first row just as 3000 does.
     */
    void setup(Context context, OnDelaySelectedListener listener, int selectedDelay) {
        int selectedIndex = 1;
        switch (selectedDelay) {
            case 3 * 1000:
                selectedIndex = 1;
                break;
            case 5 * 1000:
                selectedIndex = 2;
                break;
            case 10 * 1000:
                selectedIndex = 3;
                break;
            case 30 * 1000:
                selectedIndex = 4;
                break;
            case 60 * 1000:
                selectedIndex = 5;
                break;
        }

        this.listener = listener;
        final View root = LayoutInflater.from(context).inflate(R.layout.dialog_set_delayed, null);
        View item1 = root.findViewById(R.id.item_1);
        View item2 =  root.findViewById(R.id.item_2);
        View item3 =  root.findViewById(R.id.item_3);
        View item4 =  root.findViewById(R.id.item_4);
        View item5 =  root.findViewById(R.id.item_5);
        // The icon fields must be filled here, before any click handler can run, because
        // updateIcons reads all five of them.
        icon1  =  (ImageView) root.findViewById(R.id.icon_1);
        icon2 =  (ImageView) root.findViewById(R.id.icon_2);
        icon3 =  (ImageView) root.findViewById(R.id.icon_3);
        icon4 =  (ImageView) root.findViewById(R.id.icon_4);
        icon5 =  (ImageView) root.findViewById(R.id.icon_5);
        setView(root);

        // Only the chosen icon is made visible here. The other four keep the visibility the layout
        // gives them until a click calls updateIcons. Index 5 reaches the default branch.
        switch (selectedIndex) {
            case 1:
                icon1.setVisibility(View.VISIBLE);
                break;
            case 2:
                icon2.setVisibility(View.VISIBLE);
                break;
            case 3:
                icon3.setVisibility(View.VISIBLE);
                break;
            case 4:
                icon4.setVisibility(View.VISIBLE);
                break;
            default:
                icon5.setVisibility(View.VISIBLE);
        }

        // Each handler reads the listener passed to setup and skips the callback when it is null.
        // The icon still moves and the dialog still closes.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(1);
                if(listener!=null)
                    listener.onSelected(1);
                cancel();
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(2);
                if(listener!=null)
                    listener.onSelected(2);
                cancel();
            }
        });
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(3);
                if(listener!=null)
                    listener.onSelected(3);
                cancel();
            }
        });
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(4);
                if(listener!=null)
                    listener.onSelected(4);
                cancel();
            }
        });
        item5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(5);
                if(listener!=null)
                    listener.onSelected(5);
                cancel();
            }
        });
    }

    /**
     * Shows the icon for the given index and sets the other four to GONE, so exactly one icon is
     * visible for 1 to 5 and none for any other value.
     */
    void updateIcons(int selectedIndex) {
        icon1.setVisibility(selectedIndex ==1 ? View.VISIBLE : View.GONE);
        icon2.setVisibility(selectedIndex ==2 ? View.VISIBLE : View.GONE);
        icon3.setVisibility(selectedIndex ==3 ? View.VISIBLE : View.GONE);
        icon4.setVisibility(selectedIndex ==4 ? View.VISIBLE : View.GONE);
        icon5.setVisibility(selectedIndex ==5 ? View.VISIBLE : View.GONE);
    }

    ImageView icon1,icon2,icon3,icon4,icon5;

    public interface OnDelaySelectedListener {
        /**
         * Receives the tapped row's index, 1 to 5, not the delay it stands for.
         */
        void onSelected(int selectedIndex);
    }
}
