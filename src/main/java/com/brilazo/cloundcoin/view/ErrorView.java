/*
 * Covers a screen area with either a loading layout or a message panel, chosen by the integer
 * passed to setState. The constructor inflates the panel, keeps references to its parts and starts
 * in the loading state. Each later setState call shows or hides the image, the two text lines, the
 * loading layout and the panel, and sets fixed texts for that state. A retry listener, when given,
 * goes on the message panel, and background color calls go to the inner content view.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.util.FormatUtils;

public class ErrorView extends RelativeLayout {

    private ImageView errorImageView;
    private TextView errorMsgView;
    private RelativeLayout loadingLayout;
    private View errorView;
    private TextView errorStateView;

    private int state;
    private String name;

    private int iconSize;

    /**
     * In the shown code only colorDark is applied, as the message text color at the start of every
     * setState.
     */
    int colorLight;
    int colorDark;

    public int getState() {
        return state;
    }

    private View contentView;

    /**
     * Colors the inflated content area instead of this layout itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(getContext(), R.layout.empty_layout, this);
        errorImageView = (ImageView) view.findViewById(R.id.img_error);
        errorMsgView = (TextView) view.findViewById(R.id.tv_error_msg);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);
        errorView = view.findViewById(R.id.rl_error_view);
        errorStateView = (TextView) view.findViewById(R.id.tv_error_state);
        contentView = view.findViewById(R.id.rl_content);

        // start in the loading state
        setState(5);

        iconSize = FormatUtils.dpToPx(context, 96);

        colorLight = Color.parseColor("#c8c8c8");
        colorDark = Color.parseColor("#999999");
        // A clickable view consumes touches, so taps on the empty or loading area do not reach the
        // views underneath.
        setClickable(true);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null listener is ignored, which leaves any earlier listener on the panel.
     */
    public void setRetryOnClik(OnClickListener listener) {
        if (listener != null) {
            errorView.setOnClickListener(listener);
        }
    }

    /**
     * The state is stored even when it matches no case, and then only the text color changes. Each
     * case sets only the views it names, so every other child keeps its visibility from the
     * previous state. For example, after 3 hides the message line, a switch to 15 sets its text
     * but leaves it hidden.
     */
    public void setState(int state) {
        this.state = state;
        errorMsgView.setTextColor(colorDark);
        switch (state) {
            case 1:
            case 2:
            case 4:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                errorMsgView.setVisibility(VISIBLE);
                errorStateView.setVisibility(VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                // 1 gets one state text, and 2 and 4 share the other. All three show the same
                // retry message.
                if (state == 1) {
                    errorStateView.setText("无网络");
                } else {
                    errorStateView.setText("网络异常");
                }
                errorMsgView.setText("点击屏幕,重新加载");
                break;
            case 3:
            case 11:
            case 12:
            case 19:
            case 20:
            case 21:
            case 32:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorStateView.setVisibility(VISIBLE);
                errorMsgView.setVisibility(GONE);
                // 32 gets its own state text, and the other six states in this group share one.
                errorStateView.setText(state == 32 ? "未登录" : "暂无内容");
                break;
            case 5:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                // The panel is hidden but its texts are left alone, so they reappear unchanged
                // when a later state shows the panel without setting them.
                errorView.setVisibility(View.GONE);
                break;
            case 7:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setVisibility(GONE);
                errorStateView.setVisibility(VISIBLE);
                errorStateView.setText("没有相关图片");
                break;
            case 10:
                // Hides the whole view. Its children keep their last visibility, and the next
                // visible state starts from them.
                setVisibility(GONE);
                break;
            case 15:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setText("点击屏幕,重新加载");
                break;
            case 16:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setVisibility(GONE);
                errorStateView.setText("还没有评论");
                break;
            case 17:
            case 18:
            case 25:
                errorImageView.setVisibility(VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                // 17, 18 and 25 each get a different message. The state line's visibility and text
                // are not touched here.
                if (state == 25) {
                    errorMsgView.setText("该用户还没有发表过评论");
                } else {
                    errorMsgView.setText(state == 17 ? "你还没有发表过评论" : "还没有人跟贴过你");
                }
                break;
            case 23:
            case 24:
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                // Unlike most other states, 23 and 24 hide the image.
                errorImageView.setVisibility(View.GONE);
                errorMsgView.setText(state == 24 ? "你还没有订阅" : "还没有兑换记录");
                break;
            case 26:
                errorImageView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setText("点击加载图片");
                break;
            // 27 and 29 differ only in the state text.
            case 27:
                setVisibility(VISIBLE);
                errorImageView.setVisibility(GONE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setVisibility(GONE);
                errorStateView.setVisibility(VISIBLE);
                errorStateView.setText("输入搜索词");
                break;
            case 29:
                setVisibility(VISIBLE);
                errorImageView.setVisibility(GONE);
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(VISIBLE);
                errorMsgView.setVisibility(GONE);
                errorStateView.setVisibility(VISIBLE);
                errorStateView.setText("抱歉，没有相关结果");

                break;

        }
    }


}
