package com.peldavia.adaptors;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldavia.model.entities.drawerItem;

import java.util.ArrayList;

/**
 * Rows of the phone's navigation drawer: the item's icon followed by its title.
 */
public class DrawerListAdapter extends BaseAdapter {

    Context context;
    ArrayList<drawerItem> items;

    public DrawerListAdapter(Context context, ArrayList<drawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
        }
        drawerItem item = items.get(position);
        row.setText(item.mTitle);
        row.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
        return row;
    }
}
