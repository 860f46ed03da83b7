/*
 * Feeds a grid of left-menu cells, each showing an item's output text and icon, and builds for
 * each cell a popup that lists the item's outputs as number and parameter rows. Tapping a cell
 * toggles its popup, and the static currentPupop is shared by all instances so that one popup is
 * open at a time. Popups are matched by name, which is the item's title. The constructor casts the
 * context to BaseActivity and registers the adapter as the zoom listener. Each zoom end then flips
 * zoomedIn and rebinds every cell, so the popups pick the zoomed or normal layouts.
 */
package com.peldavia.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.Output;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.BaseActivity;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.model.Leftmenugriditem;
import com.peldavia.v7pelletburner.utils.lefticonPopUpWindow;

import java.util.ArrayList;

import pl.polidea.view.ZoomView;

/**
 * Description: Custom grid adapter to display data in grid view
 */
public class leftmenugridAdapter extends BaseAdapter implements ZoomView.ZoomViewListener
{
    /**
     * Flipped by every onZoomEnded call; when it is true, or on a non-tablet, getView inflates the
     * zoomed popup and row layouts.
     */
    public boolean zoomedIn;
    /**
     * The popup currently on screen, or null when none is open; it is static, so every adapter
     * instance reads and replaces the same one.
     */
    public static lefticonPopUpWindow currentPupop;
    public static String currentPupopName;
    public static View currentPupopView;
    /**
     * Static and overwritten by each construction, so all instances use the activity and context
     * given most recently.
     */
    public static Activity _activity;
    private static final String TAG = "leftmenugridAdapter";

    ArrayList<Leftmenugriditem> listArray;
    public static Context _context;

    /**
     * ctx must be a BaseActivity, because it is cast to reach the zoom view and the tablet checks;
     * any other Context throws ClassCastException here.
     */
    public leftmenugridAdapter(ArrayList<Leftmenugriditem> listArray, Context ctx, Activity activity) {
        this.listArray = listArray;
        _context = ctx;
        _activity = activity;
        ((BaseActivity)_context).zoom.setListner(this);
    }

    /**
     * Linear scan that returns the first item whose title equals the argument, or null when none
     * matches; an item with a null title throws NullPointerException.
     */
    public Leftmenugriditem getItemWithTitle(String title) {
        for (Leftmenugriditem a:listArray) {
            if (a.getTitle().equals(title))
                return a;
        }
        return null;
    }

    @Override
    public int getCount() {
        return listArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View menuItemLayout;
        // The tablet or phone row layout is chosen only when a row is freshly inflated; a recycled
        // convertView keeps whichever layout it was created with.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if(((BaseActivity) _context).showTabletLayout()){
                menuItemLayout = layoutInflater.inflate(R.layout.tablet_gridlefticonsrow, parent, false);
            }else{
                menuItemLayout = layoutInflater.inflate(R.layout.gridlefticonsrow, parent, false);
            }

        }
        else {
            menuItemLayout = convertView;
        }

        final Leftmenugriditem currentListData = listArray.get(position);

        final TextView output1Text = (TextView) menuItemLayout.findViewById(R.id.output1Text);
        output1Text.setText(currentListData.getOutputText());

        final ImageView imageView = (ImageView) menuItemLayout.findViewById(R.id.output1Image);

        // The whole popup view is rebuilt on every bind, including recycled rows, so it always
        // reflects the current zoom state and the item's current outputs.
        LayoutInflater layoutInflaterPop = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout_popup;
        if(zoomedIn || !(((BaseActivity)_context).isTablet))
            layout_popup = layoutInflaterPop.inflate(R.layout.main_view_popup_zoomed, null);
        else
            layout_popup = layoutInflaterPop.inflate(R.layout.main_view_popup, null);
        TextView txtTItle = (TextView) layout_popup.findViewById(R.id.txtTItle);
        txtTItle.setText(currentListData.getTitle());

        LinearLayout lvSubmenu_Fields = (LinearLayout) layout_popup.findViewById(R.id.lvSubmenuFields);

        // One row is inflated per output; for example, an item with three outputs gets three
        // number/parameter rows stacked in lvSubmenuFields.
        for(Output output:currentListData.outputs){

            LayoutInflater li = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            if(zoomedIn || !(((BaseActivity)_context).isTablet))
                v = li.inflate(R.layout.outputs_mainview_zoomed, null);
            else
                v = li.inflate(R.layout.outputs_mainview, null);
            TextView outputView = (TextView) v.findViewById(R.id.output);
            TextView parameter = (TextView) v.findViewById(R.id.parameter);

            outputView.setText(output.getOutputNumber());
            parameter.setText(output.getParameter() + ":");
            lvSubmenu_Fields.addView(v);
        }

        // A new popup is created on every bind, so the toggle logic below compares popups by name
        // (the title) rather than by identity.
        final lefticonPopUpWindow popup = new lefticonPopUpWindow(_activity, currentListData.getTitle(), layout_popup);
        final View anchor = menuItemLayout;
        menuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no popup open, this one opens; if the open popup has the same name it is
                // closed and cleared; otherwise the old one is closed and this one takes its
                // place.
                if(currentPupop == null)
                {
                    currentPupop = popup;
                    currentPupop.show(anchor);
                }
                else {
                    if (currentPupop.getName().equals(popup.getName())) {
                        currentPupop.dismiss();
                        currentPupop = null;
                    } else {
                        currentPupop.dismiss();
                        currentPupop = popup;
                        currentPupop.show(anchor);
                    }
                }
            }
        });

        imageView.setImageDrawable(_context.getResources().getDrawable(currentListData.getIconImage()));
        //Forcefully call invalidate to redraw the widget
        imageView.invalidate();

        return menuItemLayout;
    }

    @Override
    public void onZoomStarted(float zoom, float centerX, float centerY) {

    }

    @Override
    public void onZooming(float zoom, float centerX, float centerY) {

    }

    @Override
    public void onZoomEnded(float zoom, float centerX, float centerY) {
        // The flag is toggled rather than derived from the zoom value, so each finished gesture
        // switches between zoomed and normal layouts whatever its direction.
        zoomedIn = !zoomedIn;
        notifyDataSetChanged();
        Logs.getInstance().createLog("gridadaptor zoomstatus " + zoomedIn, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
    }
}
