/*
 * Re-exports the generated R.styleable index arrays under shorter names so the custom views can
 * read their attributes by position.
 */
package com.brilazo.cloundcoin;

import com.brilazo.cloudcoin.R;

/**
 * Attribute arrays that the custom views read by fixed index. They are declared in
 * res/values/attrs.xml in the order of those indexes.
 */
public class AppAttrs {

    /**
     * Holds only static array references, and each is the same array that R.styleable holds.
     */
    public static class EditTextAttrs {
        /**
         * view/MyEditTextView: 1 hint, 2 hintTextSize, 4 singleLine, 5 textSize, 7 maxLines,
         * 8 maxLength, 10 inputType.
         */
        public static final int[] NewsEditTextView = R.styleable.NewsEditTextView;
        /**
         * view/RoudTextView: 0 fill colour, 1 pressed colour, 2 corner radius, 3 disabled colour.
         */
        public static final int[] RoundView = R.styleable.RoundView;
    }
}
