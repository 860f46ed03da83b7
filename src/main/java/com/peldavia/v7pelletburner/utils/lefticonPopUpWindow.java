/*
 * A popup window sized to its content and carrying a name; it is shown to the right of an anchor
 * view and closes on a tap inside or outside it. It works with leftmenugridAdapter.currentPupop:
 * when an outside touch dismisses this window and it is the one recorded there, that reference is
 * cleared. show positions it from the anchor's screen coordinates and attaches it to
 * MainActivity's v view, so the context must be a MainActivity.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peldavia.adaptors.leftmenugridAdapter;
import com.peldavia.v7pelletburner.MainActivity;

public class lefticonPopUpWindow extends PopupWindow {

    String name;
    Context context;
    View layout;

    public String getName() {
        return name;
    }

    public lefticonPopUpWindow(Context context, String name, View v) {
        super(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.name = name;
        this.context = context;
        this.layout = v;

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches arrive here only because show makes the window outside-touchable
                // and gives it a background.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    if (leftmenugridAdapter.currentPupop == lefticonPopUpWindow.this) {
                        leftmenugridAdapter.currentPupop = null;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The left edge is placed at the anchor's right edge: an anchor at screen (40, 200) with width
     * 80 puts the popup's top-left corner at (120, 200).
     */
    public void show(View anchor) {
        setContentView(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        Rect location = locateView(anchor);
        // A background drawable is set so that the outside-touch setting takes effect.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        showAtLocation(((MainActivity) context).v, Gravity.NO_GRAVITY,
                (location.left + anchor.getWidth()), location.top);
    }

    /**
     * Returns the view's screen rectangle, its left and top from getLocationOnScreen and its right
     * and bottom from adding the width and height, or null when the view is null or the lookup
     * throws a NullPointerException.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null)
            return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();

        return location;
    }
}
