/*
 * Single-line password field with an eye icon on the right edge that switches between masked and
 * plain text. init starts it masked and installs a touch listener that flips showpassword on a tap
 * near the icon. toggleShowPassword swaps the icon and the transformation method, then moves the
 * cursor to the end.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldavia.common.logging.Logs;
import com.peldavia.v7pelletburner.R;

public class CustomPasswordEditText extends AppCompatEditText {

    /**
     * Holds the current display state and is flipped on each tap on the icon.
     */
    boolean showpassword = false;

    public CustomPasswordEditText(Context context) {
        super(context);
        init();
    }

    public CustomPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        setMaxLines(1);
        setSingleLine(true);
        toggleShowPassword(false);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    // Index 2 is the right drawable, which toggleShowPassword always sets. A tap
                    // counts when x is within twice the icon width of the right edge; for example,
                    // a 300 px field with a 24 px icon reacts at x of 252 or more, and returning
                    // true consumes the tap.
                    if(motionEvent.getX() >= (getWidth() - (getCompoundDrawables()[2].getBounds().width() * 2))){
                        showpassword = !showpassword;
                        toggleShowPassword(showpassword);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void toggleShowPassword(boolean show){
        if(show) {
            Logs.getInstance().createLog("password show");
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_red_eye_white_hide_24dp, null);
            setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            setCompoundDrawables(null, null, d, null);
            // A null transformation method shows the characters as typed.
            setTransformationMethod(null);

        } else {
            Logs.getInstance().createLog("password hide");
            Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_red_eye_white_24dp, null);
            setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            setTransformationMethod(new PasswordTransformationMethod());
        }
        // Changing the transformation method resets the text display, so the cursor is placed
        // after the last character again.
        setSelection(this.length());
    }


}
