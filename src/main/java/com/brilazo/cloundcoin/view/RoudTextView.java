/*
 * Draws a rounded rectangle behind a centered text, with colors and radius read from XML
 * attributes. The background is a StateListDrawable with an optional disabled color, an optional
 * pressed color and a fill color for every other state. setFillColor builds the whole background
 * again with the new fill.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.AppAttrs;

public class RoudTextView extends AppCompatTextView {

    /**
     * Replaced in the constructor by the attribute value, which defaults to red when it is not
     * set.
     */
    int fillColor = Color.parseColor("#DFDFE0");
    float cornerRadius;
    /**
     * A value of 0 means no pressed state is added. A color that is exactly 0, fully transparent
     * black, therefore cannot be used.
     */
    int pressedColor = 0;
    int disabledColor = 0;

    public RoudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray shapeAttrs = context.obtainStyledAttributes(attrs,
                AppAttrs.EditTextAttrs.RoundView);

        fillColor = shapeAttrs.getColor(R.styleable.RoundView_fillColor, Color.RED);
        cornerRadius = shapeAttrs.getDimension(R.styleable.RoundView_cornerRadius, 0);

        pressedColor = shapeAttrs.getColor(R.styleable.RoundView_pressedColor, 0);
        disabledColor = shapeAttrs.getColor(R.styleable.RoundView_disabledColor, 0);
        // Frees the TypedArray. All four values have already been copied into fields.
        shapeAttrs.recycle();
        setGravity(Gravity.CENTER);
        applyBackground();
    }

    private void applyBackground() {
        // Builds a new drawable from the current field values each time. Callers change a field
        // first and then call this.
        Drawable mDrawable = buildBackground();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(mDrawable);
        } else {
            setBackgroundDrawable(mDrawable);
        }
    }

    private Drawable buildBackground() {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(fillColor);
        defaultDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setShape(GradientDrawable.RECTANGLE);

        // The disabled state is added before the pressed one. StateListDrawable uses the first
        // matching entry, so a view that is disabled and pressed shows the disabled color.
        if (disabledColor != 0) {
            GradientDrawable disabledGrawable = new GradientDrawable();
            disabledGrawable.setColor(disabledColor);
            disabledGrawable.setShape(GradientDrawable.RECTANGLE);
            disabledGrawable.setCornerRadius(cornerRadius);
            states.addState(new int[]{-android.R.attr.state_enabled}, disabledGrawable);
        }
        if (pressedColor != 0) {
            GradientDrawable pressedGrawable = new GradientDrawable();
            pressedGrawable.setColor(pressedColor);
            pressedGrawable.setShape(GradientDrawable.RECTANGLE);
            pressedGrawable.setCornerRadius(cornerRadius);
            states.addState(new int[]{android.R.attr.state_pressed}, pressedGrawable);
        }

        // The empty state set matches any state, so it has to be added last. Added earlier, it
        // would hide the disabled and pressed entries.
        states.addState(new int[]{}, defaultDrawable);
        return states;
    }


    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        applyBackground();
    }
}
