/*
 * Holds the text, colors, icon settings and click listener for one popup menu row, which
 * PopupMenu's adapter reads when drawing. Only the title, text color, listener and the public
 * iconTint can be set. The other fields keep their defaults: enabled true, no icon, and a text
 * size of 0, which the adapter leaves at the layout size.
 */
package com.brilazo.cloundcoin.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem {
    private String title;
    private int textColor;
    private float textSize;
    private View.OnClickListener clickListener;
    private boolean enabled = true;
    private int iconResId;
    private int iconSize;
    /**
     * When true, the adapter shows the icon Drawable; otherwise it loads iconResId.
     */
    private boolean useDrawable;
    private Drawable icon;
    public int iconTint;


    public MenuItem(String title){
        this.title = title;
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setTextColor(int textColor){
        this.textColor = textColor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconSize() {
        return iconSize;
    }

    public boolean isUseDrawable() {
        return useDrawable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getIconTint() {
        return iconTint;
    }
}
