package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that only forwards both standard constructors; it adds no behaviour of its own.
 */
public class CustomButtonRegularSans extends Button {

    public CustomButtonRegularSans(Context context) {
        super(context);
    }

    public CustomButtonRegularSans(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
