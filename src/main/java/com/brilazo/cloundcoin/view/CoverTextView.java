/*
 * Sets text and, when the value it shows has changed, tints it by the direction of the change and
 * fades it out.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 覆盖式TextView
 *
 */

public class CoverTextView extends TextView {
    public CoverTextView(Context context) {
        super(context);
        initView(context);
    }

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
    }

    /**
     * A fall and a rise get different fixed colors and both fade. Equal values only replace the
     * text and keep the previous color and alpha.
     */
    public void setTextWithTrend(CharSequence text, float oldValue, float newValue) {
        setText(text);
        if (oldValue > newValue) {
            setTextColor(Color.parseColor("#e53935"));
            fadeOutText();
        } else if (newValue > oldValue) {
            setTextColor(Color.parseColor("#689f38"));
            fadeOutText();
        }
    }

    /**
     * Clearing any running animation first restarts the fade for each new change. The view ends at
     * alpha 0 after 2 seconds and stays hidden until something sets its alpha again.
     */
    void fadeOutText() {
        clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view's own alpha multiplies the animated one, so it is reset to full here;
                // otherwise a view left at 0 by an earlier fade would stay invisible.
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Keeps the text hidden once the animation ends, since the alpha animation's
                // effect does not last after it finishes.
                setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(2000);
        startAnimation(alphaAnimation);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
