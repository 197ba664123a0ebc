/*
 * Helpers for Android views: they build info and progress dialogs, color the start of a text, load
 * tinted pictures into ImageViews through PictureDrawableUtil, and animate a FrameLayout child's
 * top margin. Every method is static and independent, and none keeps state between calls.
 */
package com.brilazo.cloundcoin.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;

public class ViewUtil2 {

    /**
     * Returns the builder rather than a dialog so the caller can still add buttons before creating
     * it; a null or empty title or message is left out.
     */
    public static AlertDialog.Builder createInfoDialog(Context context, CharSequence title, CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            // The root view of dialog_gif_info must be a TextView, or this cast fails.
            TextView textView = (TextView) View.inflate(context, R.layout.dialog_gif_info, null);
            builder.setView(textView);
            textView.setText(msg);
        }
        return builder;
    }

    public static ImageView findImageView(View view, int id) {
        return (ImageView) view.findViewById(id);
    }

    public static CharSequence createColoredText(Context context, String msg) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(msg);
        int color = ContextCompat.getColor(context, R.color.chart_white);
        // Colors only the first character, so msg must not be empty: with length 0, a span end of
        // 1 is out of range and setSpan throws.
        stringBuilder.setSpan(new ForegroundColorSpan(color), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    public static CharSequence createColoredText(Context context, String txt, int len) {
        int color;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(txt);
        color = ContextCompat.getColor(context, R.color.chart_white);
        // len counts characters from the start and must not exceed txt's length; for example, txt
        // "12.5 units" with len 4 colors "12.5".
        stringBuilder.setSpan(new ForegroundColorSpan(color), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    public static void setBackgroundStyle(View view, int id, int resId, int tint, int size) {
        ImageView imageView = findImageView(view, id);
        // The same size fills both of the last two arguments (width and height), and the black of
        // the picture is what takes the tint.
        PictureDrawableUtil.loadPictureInto(view.getContext(), imageView, resId, Color.BLACK, tint, size, size);
    }

    public static void animateTopMargin(final View container, final FrameLayout.LayoutParams params, final int topMarginStart,
                                        final int topMarginEnd, final boolean fade, int duration) {
        // When the margin already equals the end value, no animation is started at all.
        if (params.topMargin != topMarginEnd) {
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    if (fade) {

                        // At interpolatedTime 0 the margin is left as it is. Later frames use the
                        // linear value start+(end-start)*t, so 0 to 200 at t 0.25 gives 50,
                        // truncated to int. At t 1 the end value is used exactly, to avoid float
                        // rounding.
                        if (interpolatedTime != 0) {
                            float dimension = interpolatedTime == 1 ? topMarginEnd : topMarginStart + (topMarginEnd - topMarginStart) * interpolatedTime;
                            params.topMargin = (int) dimension;
                            container.requestLayout();
                        }
                    } else {
                        if (interpolatedTime != 0) {
                            // Gives the same linear value as the fade branch, written the other
                            // way round; this branch differs only in also pinning the view to the
                            // top center of the FrameLayout.
                            float dimension = interpolatedTime == 1 ? topMarginEnd : topMarginStart - (topMarginStart - topMarginEnd) * interpolatedTime;
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            params.topMargin = (int) dimension;
                            container.requestLayout();
                        }
                    }
                }
            };
            animation.setDuration(duration);
            container.startAnimation(animation);
        }
    }

    public static void setImageStyle(ImageView imageView, int resId, int tint, int size) {
        // Works like setBackgroundStyle, but on an ImageView already in hand, so no findViewById
        // lookup is needed.
        PictureDrawableUtil.loadPictureInto(imageView.getContext(), imageView, resId, Color.BLACK, tint, size, size);
    }

    public static AlertDialog createProgressDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView progressText = (TextView) view.findViewById(R.id.progress_txt);
        progressText.setText(msg);
        // The layout must contain a TextView with id progress_txt; the dialog is created but not
        // shown, so the caller must call show() and dismiss().
        return new AlertDialog.Builder(context).setView(view).create();
    }
}
