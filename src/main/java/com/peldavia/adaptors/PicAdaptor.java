/*
 * Lists two raw picture resources. When a row is tapped, it opens that resource as a stream and
 * hands the stream to a PushPicTask. The constructor fills both the local list and ArrayAdapter's
 * own storage, so the row count comes from ArrayAdapter while getView reads the resource id from
 * the local list at the same position. The context must be an Activity.
 */
package com.peldavia.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.peldavia.common.R;
import com.peldavia.networking.core.PushPicTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PicAdaptor extends ArrayAdapter {
    Context context;
    int layoutResourceId;
    List<Integer> list = null;

    public PicAdaptor(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        list = new ArrayList<>();
        list.add(R.raw.pic_ver7);
        list.add(R.raw.pic_ver10);
        // addAll feeds ArrayAdapter's own storage; without it getCount would be zero and no rows
        // would show.
        addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PicHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new PicHolder();
            // The inflated row itself is cast, so the layout's root view must be an ImageView.
            holder.img = (ImageView) row;
            row.setTag(holder);
        } else {
            holder = (PicHolder) row.getTag();
        }

        // Captured by the click handler. The handler is replaced on every bind, so a reused row
        // pushes its current item.
        final Integer imgResource = list.get(position);
        holder.img.setImageResource(com.peldavia.common.R.drawable.denmark);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new stream and a new task are created on each tap, so every tap sends the
                // picture again.
                InputStream stream = context.getResources().openRawResource(imgResource);
                PushPicTask task = new PushPicTask(getContext());
                task.execute(stream);
            }
        });

        return row;
    }

    static class PicHolder {
        ImageView img;
    }
}
