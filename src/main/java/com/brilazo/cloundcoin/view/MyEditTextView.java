/*
 * A compound input field that inflates a layout holding an EditText and a clear-button area. It
 * configures the EditText from NewsEditTextView styled attributes: hint, text size, line limits,
 * input type and maximum length. An emoji-rejecting filter is always installed ahead of any length
 * limit. Listeners keep the clear area visible only while the field has focus and non-empty
 * trimmed text, and tapping the area empties the field. Public methods forward to the inner
 * EditText.
 */
package com.brilazo.cloundcoin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.AppAttrs;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.picture.PictureDrawableUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEditTextView extends LinearLayout {

    /**
     * Rejects an entire inserted chunk when it contains any character in the listed emoji and
     * symbol ranges. Returning an empty string drops the whole insertion, while null keeps it
     * unchanged. Pasting ordinary letters with one emoji among them therefore inserts nothing. The
     * pattern is recompiled on every edit.
     */
    InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }

    };

    private EditText editText;
    private ImageView clearIcon;
    private View clearLayout;
    private RelativeLayout parentLayout;
    /**
     * The constructor's context, kept to look up the input method service when focus arrives.
     */
    private Context context;

    public MyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.my_edittext, this, true);
        editText = (EditText) findViewById(R.id.edit_input);
        clearIcon = (ImageView) findViewById(R.id.img_clear);
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);

        // All attribute reads must happen before array.recycle() below.
        TypedArray array = context.obtainStyledAttributes(attrs, AppAttrs.EditTextAttrs.NewsEditTextView);
        CharSequence hint = array.getText(R.styleable.NewsEditTextView_hint);
        clearLayout = findViewById(R.id.rl_clear);

        int textColor = ContextCompat.getColor(context, R.color.color_login_text);
        // The default of 16 is in pixels, and COMPLEX_UNIT_PX applies it unchanged rather than
        // scaling it a second time.
        float textSize = array.getDimensionPixelSize(R.styleable.NewsEditTextView_textSize, 16);
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int hintColor = ContextCompat.getColor(context, R.color.color_login_hint);
        // The hint and its colour are applied only when the hint attribute is present and
        // non-empty.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
            editText.setHintTextColor(hintColor);
        }

        float hintTextSize = array.getDimensionPixelSize(R.styleable.NewsEditTextView_hintTextSize, 16);
        int maxLines = array.getInt(R.styleable.NewsEditTextView_maxLines, -1);
        // The default of -1, and any value below 1, leave the EditText's own line limit in place.
        if (maxLines >= 1) {
            editText.setMaxLines(maxLines);
        }
        boolean singleLine = array.getBoolean(R.styleable.NewsEditTextView_singleLine,
                false);
        editText.setSingleLine(singleLine);
        // Attribute codes: 1 number, 2 password, 4 phone, 5 email, 6 decimal number, anything else
        // plain text. With no attribute the default 4 gives a phone keypad.
        int inputType = array.getInteger(R.styleable.NewsEditTextView_inputType, 4);
        switch (inputType) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 4:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 5:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 6:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        // The default of 0 means no length limit is added.
        int maxLength = array.getInt(R.styleable.NewsEditTextView_maxLength,
                0);

        array.recycle();

        int iconSize = FormatUtils.dpToPx(getContext(), 24.0F);
        PictureDrawableUtil.loadPictureInto(getContext(), clearIcon, R.raw.ic_clear_24px, Color.BLACK, Color.parseColor("#c6c6c6"), iconSize, iconSize);
        if (maxLength > 0) {
            // The emoji filter runs first, so the length filter only sees chunks it accepts.
            editText.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[]{emojiFilter});
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Hidden until the field has both text and focus.
        clearLayout.setVisibility(View.GONE);
        setupListeners();
    }

    private void setupListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the trimmed text, so whitespace-only input keeps the clear area hidden.
                // This also runs when setText or the clear button changes the text.
                if (!TextUtils.isEmpty(getText())) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(getText())) {
                        clearLayout.setVisibility(View.VISIBLE);
                    } else {
                        clearLayout.setVisibility(View.GONE);
                    }
                    // On gaining focus the soft keyboard is requested implicitly; losing focus
                    // always hides the clear area.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }
        });
        clearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the clear area again.
                editText.setText("");
            }
        });

    }

    /**
     * Null watchers are ignored; the internal visibility watcher cannot be removed through these
     * methods.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
    }

    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    /**
     * Leading and trailing whitespace is removed, so positions from getSelectionStart and
     * getSelectionEnd refer to the untrimmed text and may not index this string.
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    /**
     * Sets the raw text without trimming, and registered watchers fire.
     */
    public void setText(String text) {
        editText.setText(text);
    }


}
