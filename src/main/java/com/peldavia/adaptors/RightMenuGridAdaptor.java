/*
 * Feeds a grid of right-side menu icons, each with an output text and an icon, and opens a popup
 * for the tapped item. The caller adds and clears items; neither method refreshes the grid, so
 * notifyDataSetChanged must follow. The static currentPopup is shared by every instance and holds
 * the one open popup, which lets a tap open, close or swap it. The context must be a BaseActivity,
 * which picks the tablet or phone row layout.
 */
package com.peldavia.adaptors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavia.v7pelletburner.BaseActivity;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.RightIconPopupWindow;
import com.peldavia.v7pelletburner.utils.RightMenuGridItem;

import java.util.ArrayList;
import java.util.List;

public class RightMenuGridAdaptor extends BaseAdapter {
    Context context;
    List<RightMenuGridItem> items = new ArrayList<RightMenuGridItem>();
    private static final String TAG = "RightMenuGridAdaptor";

    /**
     * Shared across all instances; null means no popup is open. It is public, so code outside this
     * class can read or reset it.
     */
    public static RightIconPopupWindow currentPopup;


    public RightMenuGridAdaptor(Context context) {
        this.context = context;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItem(RightMenuGridItem item) {
        this.items.add(item);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen only when a row is first inflated; a recycled row keeps its
            // layout.
            if (((BaseActivity) context).showTabletLayout()) {
                row = inflater.inflate(R.layout.tablet_gridrighticonsrow, parent, false);
            } else {
                row = inflater.inflate(R.layout.gridrighticonsrow, parent, false);
            }
        }

        final RightMenuGridItem item = this.items.get(position);

        final TextView outputText = (TextView) row.findViewById(R.id.output1Text);
        final ImageView outputImage = (ImageView) row.findViewById(R.id.output1Image);

        row.setTag(item.getTitle());

        // An open popup is refreshed whenever its row is redrawn, so it tracks new item data.
        if (item.getPopup() != null && item.getPopup().isShowing()) {
            item.updatePopup();
        }

        final View anchorView = row;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and then kept on the item.
                if (item.getPopup() == null) {
                    item.makePopup();
                }

                // Only one popup is shown at a time: toggle it or swap to the clicked one
                if (currentPopup == null) {
                    item.updatePopup();
                    currentPopup = item.getPopup();
                    currentPopup.show(anchorView);
                } else if (currentPopup == item.getPopup()) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    currentPopup.dismiss();
                    item.updatePopup();
                    currentPopup = item.getPopup();
                    currentPopup.show(anchorView);
                }
            }
        });

        // The null checks let either row layout omit the text or the image view.
        if (outputText != null) {
            outputText.setText(item.getOutputText());
        }

        if (outputImage != null) {
            final int id = item.getIconImage();
            // getIconImage must be a drawable resource id; getDrawable throws for an unknown id.
            Drawable imageDrawable = context.getResources().getDrawable(id);
            outputImage.setImageDrawable(imageDrawable);
        }

        return row;
    }
}
