/*
 * Bottom-sheet trade form that keeps three linked boxes (price, count and money) in step for a buy
 * (tradeType 1) or a sell (tradeType 2) of the coin named by currency. Each box has a TextWatcher
 * that parses its text into the matching float field, trims surplus decimals and then calls the
 * subclass's recalculateFrom* hook. That hook rewrites the other boxes through setPriceText,
 * setCountText and setMoneyText, which detach the box's watcher while writing so the boxes do not
 * re-trigger one another. The host supplies balances through setAmounts, plus a LoginInterceptor
 * and an OnSubmitPostListener. Pressing done builds a JsScripts order script and hands it to the
 * listener, and showStatus later reports the outcome and closes the progress dialog.
 */
package com.brilazo.cloundcoin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.activitys.LoginActivity;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.callback.LoginInterceptor;
import com.brilazo.cloundcoin.callback.OnSubmitPostListener;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;
import com.brilazo.cloundcoin.view.MyEditTextView;
import com.brilazo.cloundcoin.view.RoudTextView;

/**
 *  交易的基础编辑框
 */
public abstract class BaseDialog extends Dialog {

    /**
     * ButterKnife.bind(this) in the constructor fills these package-private view fields, so they
     * are null until then and again after the binding's unbind.
     */
    @BindView(R.id.et_price)
    MyEditTextView priceEditView;
    @BindView(R.id.et_count)
    MyEditTextView coutEditView;
    @BindView(R.id.et_money)
    MyEditTextView moneyEditView;
    @BindView(R.id.tv_done)
    RoudTextView mDoneView;          //买或卖确认按钮
    @BindView(R.id.tv_display_money)
    TextView exitMoney;                     //剩下钱数
    @BindView(R.id.tv_status)
    TextView mStatusView;
    @BindView(R.id.text_input_cout)
    TextView hintCoutView;
    @BindView(R.id.rl_close)
    View closeView;
    @BindView(R.id.img_close)
    ImageView mCloseImageView;

    /**
     * Last parsed values of the three boxes, shared by the watchers and the subclass hooks; only
     * readMoney, readPrice and readCount refresh them.
     */
    protected float money;        //钱数
    protected float price;        //所用价格
    protected float count;        //所要数量
    /**
     * When true, each setAmounts call refills the money box (buy) or the count box (sell) with the
     * whole balance and recalculates.
     */
    protected boolean liveUpdate;     //是否可动更新界面
    public float cnyAmount;       //用户cny数量
    public float coinAmount;      //用户剩残币种数量
    /**
     * Consulted only by a tap on the balance label, when the price box is empty or price is 0.
     */
    private float defaultPrice;     //价格为空时填入的默认价格

    /**
     * 交易类型(1 买入, 2 卖出)
     */
    protected int tradeType;
    /**
     * 交易对, 去掉"cny"后为币种
     */
    protected String currency;
    /**
     * 币的单位 如:BCC
     */
    protected String coinUnit;

    /**
     * 币的小数点位数
     */
    protected int countDecimalPlaces = 5;
    /**
     * Both counts start at 5 until applyDecimalConfig runs. They decide how setPriceText and
     * setCountText format values and how far the price and count watchers trim.
     */
    protected int priceDecimalPlaces = 5;

    /**
     * With no listener set, a submit still shows the progress dialog and builds the script, but
     * the script goes nowhere.
     */
    private OnSubmitPostListener resultListener;
    /**
     * A new progress dialog is created on each submit; showStatus or the next submit dismisses it.
     */
    private Dialog progressDialog;
    private LoginInterceptor loginInterceptor;
    /**
     * 用于投递卖出请求的回调
     */
    private Handler handler = new Handler();

    //价格编辑框监听
    TextWatcher priceWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty box skips parsing, so price keeps its previous value. The hook still runs
            // so the subclass can clear the dependent boxes.
            if (!isEmpty(priceEditView)) {
                readPrice();
                // Trimming cuts the text, never rounds it. For example, with 3 places, 1.23456
                // becomes 1.234 and the cursor moves to the end.
                trimDecimals(price, priceEditView, priceDecimalPlaces);
            }
            recalculateFromPrice();
        }
    };
    //钱数编辑框监听
    TextWatcher moneyWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEmpty(moneyEditView)) {
                // Money is always trimmed to a fixed 5 places, because it is in CNY rather than in
                // the coin's own places.
                readMoney();
                //以人民币为单位计算
                trimDecimals(money, moneyEditView);
            }
            recalculateFromMoney();
        }
    };

    /**
     * 数量编辑框监听
     */
    TextWatcher countWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isEmpty(coutEditView)) {
                // The onTextChanged parameter named count shadows the field, which is why the trim
                // call uses BaseDialog.this.count.
                readCount();
                //以币为单位计算
                trimDecimals(BaseDialog.this.count, coutEditView, countDecimalPlaces);
            }
            recalculateFromCount();
        }
    };

    /**
     * Order matters here. The no-title feature must be requested before setContentView, as Android
     * requires. ButterKnife.bind must run before initWindow and bindListeners touch the bound
     * views.
     */
    public BaseDialog(Context context, final int tradeType, String currency, int layout) {
        super(context, R.style.Share_Dialog_Style);
        this.tradeType = tradeType;
        this.currency = currency;
        // For example, currency "btccny" gives coinUnit "BTC". The lowercase "cny" is removed
        // first, then the remainder is uppercased.
        this.coinUnit = currency.replace("cny", "");
        coinUnit = coinUnit.toUpperCase();
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        ButterKnife.bind(this);
        initWindow();
        bindListeners();
        hintCoutView.setText("数量[" + coinUnit + "]");
        int iconSize = FormatUtils.dpToPx(context, 24);
        PictureDrawableUtil.loadPictureInto(context, mCloseImageView, R.raw.ic_clear_24px, Color.BLACK,
                ContextCompat.getColor(context, R.color.color_30_percent_white), iconSize, iconSize);
        // Sell dialogs get a red done button; buy dialogs keep the fill set by the layout.
        if (this.tradeType == 2)
            mDoneView.setFillColor(ContextCompat.getColor(getContext(), R.color.color_red));
    }

    /**
     * 截取到5位小数
     */
    private void trimDecimals(float value, MyEditTextView v) {
        // Cuts the fraction to 5 digits without rounding, so 12.3456789 becomes 12.34567.
        String str = v.getText().toString().trim();
        if (str.contains(".")) {
            String[] parts = str.split("\\.");
            if (parts.length > 1 && parts[1].length() > 5) {
                parts[1] = parts[1].substring(0, 5);
                v.setText(parts[0] + "." + parts[1]);
                v.setSelection(v.getText().length());
            }
        }
    }

    /**
     * 截取到指定的小数位数
     */
    private void trimDecimals(float value, MyEditTextView v, int length) {
        String str = v.getText().toString().trim();
        if (str.contains(".")) {
            String[] parts = str.split("\\.");
            // Text with nothing after the dot, such as "3.", splits into a single part and is left
            // untouched, so the user can keep typing decimals.
            if (parts.length > 1 && parts[1].length() > length) {
                parts[1] = parts[1].substring(0, length);
                v.setText(parts[0] + "." + parts[1]);
                v.setSelection(v.getText().length());
            }
        }
    }

    /**
     * Subclass hooks, each named for the box that changed. They run from the watchers, the
     * balance-label tap, setAmounts and the order-book price pick, and rewrite the other boxes
     * from that one.
     */
    public abstract void recalculateFromMoney();

    public abstract void recalculateFromCount();

    public abstract void recalculateFromPrice();

    public void setDefaultPrice(float defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    /**
     * The label text is built on the calling thread, but the view work runs later on the UI thread
     * through exitMoney.post. With liveUpdate on, a nonzero balance also replaces the money box
     * (buy) or the count box (sell) and recalculates.
     */
    public void setAmounts(float amount, float coinCount) {
        cnyAmount = amount;
        BaseDialog.this.coinAmount = coinCount;
        final String remain;
        if (tradeType == 1) {
            remain = FormatUtils.formatUpToFiveDecimals(cnyAmount) + " CNY";
        } else {
            remain = FormatUtils.formatUpToFiveDecimals(BaseDialog.this.coinAmount) + " " + this.coinUnit;
        }
        exitMoney.post(new Runnable() {
            @Override
            public void run() {
                exitMoney.setText(remain);
                if (liveUpdate)
                    if (tradeType == 1) {//刷新买价
                        // A zero balance only updates the label and leaves the boxes as they are.
                        if (cnyAmount != 0) {
                            setMoneyText(FormatUtils.formatUpToFiveDecimals(cnyAmount));
                            recalculateFromMoney();
                        }
                    } else if (coinAmount != 0) {//刷新卖出价
                        setCountText(FormatUtils.formatUpToFiveDecimals(coinAmount));
                        recalculateFromCount();
                    }
            }
        });
    }

    public void setResultListener(OnSubmitPostListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setLoginInterceptor(LoginInterceptor interceptor) {
        this.loginInterceptor = interceptor;
    }

    /**
     * 初始化窗口
     */
    private void initWindow() {
        // Pins a full-width window to the bottom of the screen with the install_dialog_anim
        // animations.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.install_dialog_anim);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    /**
     * 绑定监听器
     */
    private void bindListeners() {
        priceEditView.addTextWatcher(priceWatcher);
        moneyEditView.addTextWatcher(moneyWatcher);
        coutEditView.addTextWatcher(countWatcher);
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When sign-in is required, LoginActivity opens and no order is built.
                if (loginInterceptor != null && loginInterceptor.isLoginRequired()) {
                    LoginActivity.start(getContext());
                } else {
                    // Any progress dialog still showing from an earlier submit is closed before a
                    // new one is made.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // All three boxes must be non-empty. Otherwise the status line shows a failure
                    // in its selected state and nothing is sent.
                    if (isEmpty(priceEditView) || isEmpty(moneyEditView) || isEmpty(coutEditView)) {
                        mStatusView.setSelected(true);
                        mStatusView.setText("委托失败");
                    } else {
                        String money = moneyEditView.getText().toString().trim();
                        String count = coutEditView.getText().toString().trim();
                        String price = priceEditView.getText().toString().trim();
                        // The trimmed box text is passed through as typed, not the parsed float
                        // fields.
                        if (tradeType == 1) {
                            progressDialog = ViewUtil2.createProgressDialog(getContext(), "正在买入...");
                            progressDialog.show();
                            sendBuyRequest(price, count, money);
                        } else {
                            progressDialog = ViewUtil2.createProgressDialog(getContext(), "正在卖出...");
                            progressDialog.show();
                            sendSellRequest(price, count, money);
                        }
                    }
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the balance fills the money box (buy) or the count box (sell) with the whole
        // balance. If no price is set, defaultPrice is used as the price.
        exitMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A buy needs a nonzero CNY balance; a sell checks coinAmount on the next branch,
                // so a zero balance does nothing either way.
                if (tradeType == 2 || cnyAmount != 0) {
                    if (tradeType == 1) {
                        setMoneyText(FormatUtils.formatUpToFiveDecimals(cnyAmount));
                        if (isEmpty(priceEditView) || price == 0)
                            setPriceText(FormatUtils.formatUpToFiveDecimals(defaultPrice));
                        recalculateFromMoney();
                    } else if (coinAmount != 0) {
                        setCountText(FormatUtils.formatUpToFiveDecimals(coinAmount));
                        // The sell path re-reads the box first, so the zero test below sees the
                        // current price.
                        readPrice();
                        if (isEmpty(priceEditView) || price == 0)
                            setPriceText(FormatUtils.formatUpToFiveDecimals(defaultPrice));
                        recalculateFromCount();
                    }
                }
            }
        });
    }

    /**
     * 执行买入操作
     *
     * @param price 每单价钱
     * @param count 买入数量
     * @param money 共花钱数
     */
    private void sendBuyRequest(String price, String count, String money) {
        final String jsScript = JsScripts.bidOrderScript(price, count, money, currency);
        if (resultListener != null) {
            resultListener.onSubmit(jsScript);
        }
    }

    /**
     * 执行卖出操作
     *
     * @param price 每单价钱
     * @param count 卖出数量
     * @param money 共得钱数
     */
    private void sendSellRequest(String price, String count, String money) {
        final String jsScript = JsScripts.askOrderScript(price, count, money, currency);
        if (resultListener != null) {
            // The sell script is posted to the handler and reaches the listener on a later
            // message-loop turn, whereas a buy calls the listener at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resultListener.onSubmit(jsScript);
                }
            });
        }
    }

    /**
     * 显示状态
     */
    public void showStatus(boolean success, String reason) {
        // The selected state marks a failure, matching the empty-box check in the done handler.
        // The progress dialog is dismissed whether or not the order succeeded.
        mStatusView.setText(reason);
        mStatusView.setSelected(!success);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 编辑框是否为空
     */
    protected boolean isEmpty(MyEditTextView editText) {
        // Text made only of whitespace counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * 根据币种获取币的小数点位数
     */
    protected void applyDecimalConfig(float price) {
        // A per-coin config from TickerManager takes priority, and price is read only when there
        // is none. Fallback by price: 1500 gives 4 places, 2.5 gives 3, 0.5 gives 2, and 0.05
        // gives 0 for the count and 5 for the price.
        CoinConfig config = null;
        // The lookup uses the lowercase symbol, so "ethcny" queries "eth", unlike the uppercased
        // coinUnit.
        if (!TextUtils.isEmpty(currency)) {
            String symbol = currency.replace("cny", "");
            config = TickerManager.getInstance(getContext()).getCoinConfig(symbol);
        }
        if (config != null) {
            countDecimalPlaces = config.countDecimals;
            priceDecimalPlaces = config.priceDecimals;
        } else {
            if (price >= 1000) {
                countDecimalPlaces = 4;
                priceDecimalPlaces = 4;
            } else if (price >= 1) {
                countDecimalPlaces = 3;
                priceDecimalPlaces = 3;
            } else if (price >= 0.1) {
                countDecimalPlaces = 2;
                priceDecimalPlaces = 2;
            } else {
                countDecimalPlaces = 0;
                priceDecimalPlaces = 5;
            }
        }
    }

    /**
     * Numeric text is reformatted to priceDecimalPlaces, and anything FormatUtils.isNumeric
     * rejects becomes "0". The watcher is removed around setText so the write does not run
     * recalculateFromPrice again.
     */
    protected void setPriceText(String str) {
        if (FormatUtils.isNumeric(str)) {
            str = FormatUtils.formatWithDecimals(Float.valueOf(str), priceDecimalPlaces);
        } else {
            str = "0";
        }
        priceEditView.removeTextWatcher(priceWatcher);
        priceEditView.setText(str);
        priceEditView.setSelection(str.length());
        priceEditView.addTextWatcher(priceWatcher);
    }

    /**
     * Same pattern as setPriceText, using countDecimalPlaces and the count watcher.
     */
    protected void setCountText(String str) {
        if (FormatUtils.isNumeric(str)) {
            str = FormatUtils.formatWithDecimals(Float.valueOf(str), countDecimalPlaces);
        } else {
            str = "0";
        }
        coutEditView.removeTextWatcher(countWatcher);
        coutEditView.setText(str);
        coutEditView.setSelection(str.length());
        coutEditView.addTextWatcher(countWatcher);
    }

    /**
     * Unlike the other two setters, this one writes the string as given, with no numeric check or
     * reformatting; the watcher is still detached during the write.
     */
    protected void setMoneyText(String str) {
        moneyEditView.removeTextWatcher(moneyWatcher);
        moneyEditView.setText(str);
        moneyEditView.setSelection(str.length());
        moneyEditView.addTextWatcher(moneyWatcher);
    }

    /**
     * Empty or non-numeric text reads as 0, so a cleared box never leaves an old amount behind.
     */
    protected void readMoney() {
        String moneyStr = moneyEditView.getText().toString().trim();
        if (!TextUtils.isEmpty(moneyStr) && FormatUtils.isNumeric(moneyStr)) {
            money = Float.valueOf(moneyStr);
        } else {
            money = 0;
        }
    }

    protected void readPrice() {
        String priceStr = priceEditView.getText().toString().trim();
        if (!TextUtils.isEmpty(priceStr) && FormatUtils.isNumeric(priceStr)) {
            price = Float.valueOf(priceStr);
        } else {
            price = 0;
        }
    }

    protected void readCount() {
        String countStr = coutEditView.getText().toString().trim();
        if (!TextUtils.isEmpty(countStr) && FormatUtils.isNumeric(countStr)) {
            count = Float.valueOf(countStr);
        } else {
            count = 0;
        }
    }

    /**
     * No-op TextWatcher, so the three watchers above need to override only onTextChanged.
     */
    public class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }
}
