/*
 * Lists Wi-Fi networks, each row with the SSID, the stored password, a signal icon and the signal
 * strength in dBm. parseSignalStrength maps dBm to one of five bar icons. Networks weaker than -85
 * dBm are drawn disabled and faded. setSelected stores a position and redraws the list. The
 * password field is set GONE on every bind.
 */
package com.peldavia.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavia.model.entities.WifiNetworkAdaptorItem;
import com.peldavia.v7pelletburner.R;

import java.util.List;

public class WifiListAdaptor extends BaseAdapter {

    Context context;
    List<WifiNetworkAdaptorItem> list;
    int resourceId;
    LayoutInflater inflater;
    /**
     * The position last passed to setSelected; it starts at 0.
     */
    int selected;

    public void setSelected(int position){
        this.selected=position;
        this.notifyDataSetChanged();
    }

    public WifiListAdaptor(Context context,List<WifiNetworkAdaptorItem> list,int resourceId) {
        super();
        this.list=list;
        this.resourceId=resourceId;
        this.context=context;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;
        ViewHolder holder=null;

        if(view==null){
            view=inflater.inflate(resourceId, parent, false);

            holder = new ViewHolder();
            holder.SSIDtxt =(TextView)view.findViewById(R.id.txtTitle);
            holder.signal =(ImageView)view.findViewById(R.id.wifi_signal_strength);
            holder.PASSWORDtxt =(EditText) view.findViewById(R.id.passwordEdt);
            holder.signalStrength = (TextView)view.findViewById(R.id.wifi_signal_strength_dbm);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }

        WifiNetworkAdaptorItem item = list.get(position);
        holder.SSIDtxt.setText(item.getSSID());
        holder.PASSWORDtxt.setText(item.getPassword());

        // For example, -60 dBm gives the two-bar icon and the text "(-60 dBm)".
        int imageId = parseSignalStrength(item.getSignalStrength());
        holder.signal.setImageResource(imageId);
        String text = "(" + item.getSignalStrength() + " dBm)";
        holder.signalStrength.setText(text);

        // Exactly -85 stays enabled; only values below it disable the row. Both branches set
        // enabled and alpha, so a recycled row never keeps the faded look from a weaker network.
        if (item.getSignalStrength() < -85)
        {
            view.setEnabled(false);
            view.setAlpha(0.8f);
        }
        else
        {
            view.setEnabled(true);
            view.setAlpha(1f);
        }

        if(position==selected) {
            holder.PASSWORDtxt.setVisibility(View.GONE);
        }else{
            holder.PASSWORDtxt.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Bands in dBm: above -50 gives four bars, -50 to -56 three, -57 to -64 two and -65 to -75
     * one. Anything lower, including -76 to -85, gives zero bars. Input is an int, so every value
     * falls in exactly one band.
     */
    private int parseSignalStrength(int signalStrength) {
        int result;

        if (signalStrength > -50)
        {
            result = com.peldavia.common.R.drawable.ic_signal_wifi_4_bar_black_24dp;
        }
        else if (signalStrength <= -50 && signalStrength >= -56)
        {
            result = com.peldavia.common.R.drawable.ic_signal_wifi_3_bar_black_24dp;
        }
        else if (signalStrength <= -57 && signalStrength >= -64)
        {
            result = com.peldavia.common.R.drawable.ic_signal_wifi_2_bar_black_24dp;
        }
        else if (signalStrength <= -65 && signalStrength >= -75)
        {
            result = com.peldavia.common.R.drawable.ic_signal_wifi_1_bar_black_24dp;
        }
        else
        {
            result = com.peldavia.common.R.drawable.ic_signal_wifi_0_bar_black_24dp;
        }

        return result;
    }

    /**
     * Cached in each row's tag, so findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {
        TextView SSIDtxt;
        EditText PASSWORDtxt;
        ImageView signal;
        TextView signalStrength;
    }
}
