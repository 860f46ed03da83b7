package com.peldavia.adaptors;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldavia.model.entities.Events;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;

/**
 * The events beside a chart, each in the caller's TextView row layout: the type icon, then the
 * time and the event text with its values. The adapter shows the list given to setData, without
 * copying it.
 */
public class EventListAdapter extends ArrayAdapter<Events> {

    Context context;
    int layoutResourceId;
    ArrayList<Events> data;

    public EventListAdapter(Context context, int layoutResourceId, ArrayList<Events> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    public void setData(ArrayList<Events> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Events getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            // The row layout the caller names is a TextView.
            row = (TextView) LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding((int) (4 * context.getResources().getDisplayMetrics().density));
        }
        Events event = data.get(position);
        String time = DateTimeFormat.forPattern("yyMMddHHmmss").parseDateTime(event.getDate() + event.getTime())
                .toString(DateTimeFormat.forPattern("dd/MM/yy HH:mm"));
        row.setText(time + "\n" + event.getEventText() + "  " + event.getFirstValue());
        row.setCompoundDrawablesWithIntrinsicBounds(Events.getEventImagesFromImagesID(event.getEventType()), 0, 0, 0);
        return row;
    }
}
