/*
 * Shows remote sensors in a ListView, each row with MAC, location, temperature with a degree label
 * and the time since the last reading. Count, position and item lookups read mData instead of
 * ArrayAdapter's own storage, so setmData can swap in a new list and refresh. The enabled flag
 * only changes row opacity and takes effect at the next getView. The delete button passes the row
 * position to the listener; the adapter itself removes nothing.
 */
package com.peldavia.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;

public class RemoteSensorListAdapter extends ArrayAdapter<RemoteSensor> {
    private Context context;
    private int resource;
    private ArrayList<RemoteSensor> mData = new ArrayList<RemoteSensor>();
    private RemoteSensorListener mListener;
    /**
     * Affects appearance only: false draws rows at half opacity. Neither setter refreshes the
     * list, so the change shows after the next redraw.
     */
    private boolean isEnabled = true;

    public interface RemoteSensorListener {
        void onDelete(int position);
    }

    public void setDisabled()
    {
        isEnabled = false;
    }

    public void setEnabled()
    {
        isEnabled = true;
    }

    public RemoteSensorListAdapter(Context context, int resource, ArrayList<RemoteSensor> list, RemoteSensorListener listener) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.mData = list;
        mListener = listener;
    }

    /**
     * Overridden together with getPosition and getItem so that all lookups use mData.
     * ArrayAdapter's own storage holds only the list given to the constructor, and setmData does
     * not update it.
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getPosition(RemoteSensor item) {
        return mData.indexOf(item);
    }

    @Override
    public RemoteSensor getItem(int i) {
        return mData.get(i);
    }

    /**
     * Replaces the backing list and redraws. The adapter keeps the reference, so later changes to
     * that list show after the next notifyDataSetChanged.
     */
    public void setmData(ArrayList<RemoteSensor> data)
    {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final ViewHolder holder;

        // Child views are looked up once, when a row is inflated, and cached in the tag; recycled
        // rows reuse them.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.progress = (ProgressBar) row.findViewById(R.id.remote_sensor_list_item_progress);
            holder.deleteButton = (Button)row.findViewById(R.id.remote_sensor_list_item_delete);
            holder.mac = (TextView)row.findViewById(R.id.remote_sensor_list_item_mac);
            holder.location = (TextView)row.findViewById(R.id.remote_sensor_list_item_location);
            holder.temp = (TextView)row.findViewById(R.id.remote_sensor_list_item_temp);
            holder.seconds = (TextView)row.findViewById(R.id.remote_sensor_list_item_seconds);
            holder.name = (TextView)row.findViewById(R.id.remote_sensor_list_item_name);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        RemoteSensor item = this.getItem(position);

        // A null entry leaves a recycled row showing its previous content.
        if (item != null) {
            if (!isEnabled)
            {
                row.setAlpha(0.5f);
            }
            else
            {
                row.setAlpha(1.0f);
            }

            String mac = item.getMac();
            holder.mac.setText(mac);
            String location = item.getLocation();
            holder.location.setText(location);
            // For example, a temp of 21 gives "21 " followed by the LNG_DEGREE text.
            String tempDegree = item.getTemp() + " " + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE");
            holder.temp.setText(tempDegree);
            String secondsString = Utils.secondsToTimeString(item.getSecondsSinceLastReading());
            holder.seconds.setText(secondsString);

            // A new listener is set on each bind, so the captured position is this row's index in
            // mData at bind time.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDelete(position);
                    }
                }
            });

            holder.deleteButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_clear"));
        }

        return row;
    }

    private class ViewHolder {
        ProgressBar progress;
        Button deleteButton;
        TextView mac;
        TextView location;
        TextView temp;
        TextView seconds;
        TextView name;
    }
}
