/*
 * Shows a list of MenuItem rows in a PopupWindow near an anchor view. The Builder collects items,
 * a background, edge anchoring and offsets; the private constructor copies the items into both
 * items and builtItems. Each show() creates a new window, refills items from builtItems, and
 * places the window at the screen's top-right, level with the anchor or below it. Dismissal
 * empties items again. A menu made with the public constructor has an empty builtItems list, so it
 * shows no rows.
 */
package com.brilazo.cloundcoin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装popupmenu
 */

public class PopupMenu {
    private Context context;
    /**
     * Rows the adapter currently draws, which is empty while the menu is dismissed.
     */
    private List<MenuItem> items = new ArrayList<>();
    /**
     * Master copy of the Builder's items, used to refill items on each show().
     */
    private List<MenuItem> builtItems = new ArrayList<>();
    /**
     * -1 means the layout's own background is kept.
     */
    private int backgroundRes = -1;
    private ListView listView;
    private View contentView;
    private PopupWindow popupWindow;
    private int yOffset = 0;
    private int xOffset = 0;
    private boolean anchorToEdge;
    private MenuAdapter adapter;
    /**
     * Read when show() creates the window, so setWidth takes effect on the next show.
     */
    private int width;
    /**
     * 24dp in pixels, passed as the icon bounds for resource icons.
     */
    private int iconSize;
    /**
     * Text color for rows whose own color is 0.
     */
    int titleColor;

    /**
     * Calls the public constructor first so that the view, list and adapter exist before the
     * Builder's settings are copied in.
     */
    private PopupMenu(Builder builder) {
        this(builder.context);
        setAnchorToEdge(builder.anchorToEdge);
        this.backgroundRes = builder.backgroundRes;
        this.items.addAll(builder.items);
        this.builtItems.addAll(builder.items);
        this.yOffset = builder.offsetBottom;
        this.xOffset = builder.offsetX;
    }

    public PopupMenu(Context context) {
        contentView = View.inflate(context, R.layout.popuwindow_list_layout, null);
        listView = contentView.findViewById(R.id.listview);
        this.context = context;
        iconSize = FormatUtils.dpToPx(context, 24f);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            width = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_ma_width);
        } else {
            width = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_ma_width);
        }

        titleColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.color_action_title);
    }

    /**
     * Does nothing before the first show().
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 显示菜单在指定view下边
     *
     * @param anchor 菜单要在该view下边显示
     */
    public void show(View anchor) {
        if (backgroundRes != -1) {
            contentView.setBackgroundResource(backgroundRes);
        }
        // location[1] is the anchor's top edge in screen coordinates.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // A focusable window of the configured width, with its height wrapping the rows.
        popupWindow = new PopupWindow(contentView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);

        popupWindow.setOutsideTouchable(true);

        // Refills the rows from the built items, which a dismissal empties, and refreshes them
        // before showing.
        items.clear();
        items.addAll(builtItems);
        adapter.notifyDataSetChanged();
        // Edge mode sits flush with the right edge, level with the anchor's top. Otherwise the
        // window goes below the anchor: a top of 200, a height of 48 and yOffset 10 give y = 258.
        // With Gravity.RIGHT, x counts in from the right edge, and on Lollipop and later it gains
        // an extra 8dp.
        if (anchorToEdge) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_transition));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_transition));
                // Elevation, which draws a shadow, is set only on Lollipop and later.
                contentView.setElevation(context.getResources().getDimensionPixelOffset(R.dimen.menu_floating_heigh));
                popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, xOffset + FormatUtils.dpToPx(context, 8f), location[1] + anchor.getHeight() + yOffset);
            } else {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_transition));
                popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, xOffset, location[1] + anchor.getHeight() + yOffset);
            }
        }

        // Dismissal empties the item list; the next show() refills it from the built items.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                items.clear();
            }
        });
    }

    public void setAnchorToEdge(boolean anchorToEdge) {
        this.anchorToEdge = anchorToEdge;
    }

    public boolean isShowing() {
        // False until show() has created a window.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * Reads the outer items list directly, so notifyDataSetChanged must follow any change to it.
     * Every item id is 0.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getMenuItem(i);
        }

        public MenuItem getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused, with their child views cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.action_menu_layout, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.action_logo);
                holder.title = convertView.findViewById(R.id.action_title);
                holder.content = convertView.findViewById(R.id.lin_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view without a holder tag is returned unchanged.
            if (holder == null) {
                return convertView;
            }

            MenuItem item = getMenuItem(position);

            if (item == null) {
                return convertView;
            }

            // With a Drawable, the icon shows if one is set. Otherwise a positive resource id is
            // loaded with the item's tint and size inside the 24dp bounds, and any other value
            // hides the icon.
            if (item.isUseDrawable()) {
                Drawable dr = item.getIcon();
                if (dr != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(dr);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            } else {
                int iconResId = item.getIconResId();
                if (iconResId > 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                    PictureDrawableUtil.loadPictureInto(context, holder.icon, iconResId, item.getIconTint(), item.getIconSize(), iconSize, iconSize);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }


            // The concatenation turns a null title into the text "null" instead of throwing.
            holder.title.setText("" + item.getTitle());
            int textColor = item.getTextColor();
            // 0 means unset, so a fully transparent color cannot be chosen and falls back to
            // titleColor.
            if (textColor != 0) {
                holder.title.setTextColor(textColor);
            } else {
                holder.title.setTextColor(titleColor);
            }
            float textSize = item.getTextSize();
            // A size of 0 keeps the layout's size; other values are in scaled pixels.
            if (textSize != 0) {
                holder.title.setTextSize(textSize);
            }

            holder.content.setEnabled(item.isEnabled());
            // A null listener leaves any listener already on the row in place.
            if (item.getClickListener() != null) {
                holder.content.setOnClickListener(item.getClickListener());
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            LinearLayout content;

        }
    }

    /**
     * Defaults are no custom background (-1), no edge anchoring and zero offsets.
     */
    public static class Builder {
        private List<MenuItem> items = new ArrayList<>();
        private int backgroundRes = -1;
        private boolean anchorToEdge;
        private int offsetBottom = 0;
        private int offsetX = 0;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundRes(int res) {
            this.backgroundRes = res;
            return this;
        }

        public Builder addItem(MenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setAnchorToEdge(boolean anchorToEdge) {
            this.anchorToEdge = anchorToEdge;
            return this;
        }

        public PopupMenu build() {
            return new PopupMenu(this);
        }

        /**
         * Added to the y position below the anchor; edge mode ignores it.
         */
        public Builder setOffsetBottom(int bottom) {
            this.offsetBottom = bottom;
            return this;
        }

        /**
         * Because the window uses right gravity, larger values move the menu left; edge mode
         * ignores it.
         */
        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }


    }
}
