package com.peldavia.adaptors;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldavia.model.entities.Events;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;

/**
 * The events beside a chart: the type icon, then the time and the event text with its values.
 * The adapter shows the list given to setData, without copying it.
 */
public class EventListAdapter extends ArrayAdapter<Events> {

    Context context;
    ArrayList<Events> data;

    public EventListAdapter(Context context, int layoutResourceId, ArrayList<Events> data) {
        super(context, layoutResourceId, data);
        this.context = context;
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
            row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
        }
        Events event = data.get(position);
        String time = DateTimeFormat.forPattern("yyMMddHHmmss").parseDateTime(event.getDate() + event.getTime())
                .toString(DateTimeFormat.forPattern("dd/MM/yy HH:mm"));
        row.setText(time + "\n" + event.getEventText() + "  " + event.getFirstValue());
        row.setCompoundDrawablesWithIntrinsicBounds(Events.getEventImagesFromImagesID(event.getEventType()), 0, 0, 0);
        return row;
    }
}
