/*
 * Popup window that shows a message beside a given view. show inflates main_view_popup, puts the
 * message in its title, finds the view's screen rectangle with locateView and places the popup to
 * the right of it. The context must be a GraphActivity, because its field v is used as the parent
 * for showAtLocation.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldavia.v7pelletburner.GraphActivity;
import com.peldavia.v7pelletburner.R;

public class EventPopUpGraph extends PopupWindow{
    Context ctx;
    String message = "";

    public EventPopUpGraph(Context ct, String msg){
        super(ct);

        message = msg;
        ctx = ct;
    }

    public void show(View v){
        TextView tv = new TextView(ctx);
        tv.setBackgroundColor(0x55000000);
        tv.setText(message);

        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View top = inflater.inflate(R.layout.main_view_popup, null);



        TextView txtTitle = (TextView) top.findViewById(R.id.txtTItle);
        txtTitle.setText(message);

        setContentView(top);
        Rect location = locateView(v);
        setBackgroundDrawable(new BitmapDrawable());
        // x is the view's right edge plus its width; for example, a 50 px view at left 100 has
        // right 150, so the popup starts at 200, one view width past the view, level with its top.
        showAtLocation(((GraphActivity) ctx).v, Gravity.NO_GRAVITY, location.right + v.getWidth(), location.top);

    }



    /**
     * Returns the view's screen rectangle, or null when v is null or getLocationOnScreen throws;
     * for example, a 100 by 30 view at (40, 80) gives left 40, top 80, right 140, bottom 110.
     */
    public Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        if (v == null)
            return null;
        try
        {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe)
        {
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
