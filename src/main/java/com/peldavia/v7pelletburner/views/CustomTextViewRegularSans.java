/*
 * AppCompatTextView subclass with no behaviour of its own; both constructors pass their arguments
 * straight to the superclass.
 */
package com.peldavia.v7pelletburner.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextViewRegularSans extends AppCompatTextView {

    public CustomTextViewRegularSans(Context context) {
        super(context);
    }

    public CustomTextViewRegularSans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
