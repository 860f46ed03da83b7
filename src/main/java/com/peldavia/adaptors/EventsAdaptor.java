package com.peldavia.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavia.model.entities.Events;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;

/**
 * The controller's event log, one row per event: its type icon, its time and its text with the
 * values. An event flagged as header is the first of its date, and its row carries the date above
 * it, so the date sections follow the flags when new events are put on top.
 */
public class EventsAdaptor extends BaseAdapter {

    Context context;
    ArrayList<Events> data = new ArrayList<Events>();

    public EventsAdaptor(Context context) {
        this.context = context;
    }

    public ArrayList<Events> getAllData() {
        return data;
    }

    public void addItem(int position, Events event) {
        data.add(position, event);
    }

    /**
     * Appends an event that starts a new date.
     */
    public void addSectionHeaderItem(Events event) {
        event.setIsHeader(true);
        data.add(event);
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            holder = new ViewHolder();
            holder.date = new TextView(context);
            holder.date.setBackgroundColor(Color.DKGRAY);
            holder.date.setTextColor(Color.WHITE);
            holder.date.setPadding(padding, padding, padding, padding);
            layout.addView(holder.date);

            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(padding, padding, padding, padding);
            holder.icon = new ImageView(context);
            line.addView(holder.icon);
            holder.time = new TextView(context);
            holder.time.setPadding(padding, 0, padding, 0);
            line.addView(holder.time);
            holder.text = new TextView(context);
            line.addView(holder.text);
            layout.addView(line);

            row = layout;
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Events event = data.get(position);
        if (event.getIsHeader()) {
            holder.date.setText(DateTimeFormat.forPattern("yyMMdd").parseDateTime(event.getDate())
                    .toString(DateTimeFormat.forPattern("dd/MM/yy")));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }
        holder.icon.setImageResource(Events.getEventImagesFromImagesID(event.getEventType()));
        holder.time.setText(DateTimeFormat.forPattern("HHmmss").parseDateTime(event.getTime())
                .toString(DateTimeFormat.forPattern("HH:mm:ss")));
        holder.text.setText(event.getEventText() + "  " + event.getFirstValue());
        return row;
    }

    static class ViewHolder {
        TextView date;
        ImageView icon;
        TextView time;
        TextView text;
    }
}
