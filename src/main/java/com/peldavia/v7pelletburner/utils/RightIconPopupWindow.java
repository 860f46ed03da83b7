package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peldavia.adaptors.RightMenuGridAdaptor;
import com.peldavia.v7pelletburner.BaseActivity;

/**
 * The outputs popup of a grid item; the title is already part of both layouts. It holds a normal
 * and a zoomed layout and shows the zoomed one while the screen is zoomed in or on phones. An item
 * of the left grid opens to the right of its anchor, an item of the right grid to the left. An
 * outside touch or a tap on it closes it.
 */
public class RightIconPopupWindow extends PopupWindow {

    Context context;
    View layout;
    View layoutZoomed;
    boolean leftSide;

    public RightIconPopupWindow(Context context, String title, View layout, View layoutZoomed, boolean leftSide) {
        super(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.layout = layout;
        this.layoutZoomed = layoutZoomed;
        this.leftSide = leftSide;

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    // Only forgotten when it is still the adaptor's current popup.
                    if (RightMenuGridAdaptor.currentPopup == RightIconPopupWindow.this) {
                        RightMenuGridAdaptor.currentPopup = null;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public View getLayout() {
        return layout;
    }

    public View getLayoutZoomed() {
        return layoutZoomed;
    }

    /**
     * The context must be a BaseActivity; the popup is placed in its view v.
     */
    public void show(View anchor) {
        BaseActivity activity = (BaseActivity) context;
        final View content = (activity.zoomedIn || !activity.isTablet) ? layoutZoomed : layout;
        setContentView(content);

        content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (RightMenuGridAdaptor.currentPopup == RightIconPopupWindow.this) {
                    RightMenuGridAdaptor.currentPopup = null;
                }
            }
        });

        Rect location = lefticonPopUpWindow.locateView(anchor);
        // A background lets the outside touch flag take effect on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        int x;
        if (leftSide) {
            x = location.right;
        } else {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            x = location.left - content.getMeasuredWidth();
        }
        showAtLocation(activity.v, Gravity.NO_GRAVITY, x, location.top);
    }
}
