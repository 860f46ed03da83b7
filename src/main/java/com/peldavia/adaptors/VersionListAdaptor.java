/*
 * Lists controller versions, each row with the version text, a translated release type, a date as
 * day/month/year and a download button. The release type indexes colorMapper to pick the row
 * background, so it must lie between 0 and 3. Tapping download calls downloadVersion on the
 * context, so the adapter must be created with a DownloadActivity.
 */
package com.peldavia.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.v7pelletburner.DownloadActivity;
import com.peldavia.v7pelletburner.R;

import java.util.List;

import org.joda.time.format.DateTimeFormat;

public class VersionListAdaptor extends ArrayAdapter<ControllerVersion> {
    Context context;
    int layoutResourceId;
    List<ControllerVersion> list = null;
    /**
     * Indexed by release type, and types 0 and 1 share the same colour. The values are ARGB ints
     * passed directly to setBackgroundColor.
     */
    int colorMapper[];

    public VersionListAdaptor(Context context, int layoutResourceId, List<ControllerVersion> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.list = list;
        // Row background colour per release type
        colorMapper = new int[4];
        colorMapper[0] = 0xAADD5555;
        colorMapper[1] = 0xAADD5555;
        colorMapper[2] = 0xAA00698C;
        colorMapper[3] = 0xAAEEEEEE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VersionHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new VersionHolder();
            holder.download = (ImageView) row.findViewById(R.id.download);
            holder.type = (TextView) row.findViewById(R.id.type);
            holder.version = (TextView) row.findViewById(R.id.version);
            holder.date = (TextView) row.findViewById(R.id.date);
            holder.layout = (RelativeLayout) row.findViewById(R.id.row_layout);
            row.setTag(holder);
        } else {
            holder = (VersionHolder) row.getTag();
        }

        final ControllerVersion ver = list.get(position);
        holder.version.setText(ver.getVersion());
        // The language key is built from the type number, for example type 2 looks up
        // "lng_version_type_2".
        holder.type.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_version_type_" + ver.getReleaseType().toString()));
        // The Joda-Time pattern gives a two-digit day and month followed by a four-digit year.
        holder.date.setText(ver.getDate().toString(DateTimeFormat.forPattern("dd/MM/yyyy")));

        // A release type outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        holder.layout.setBackgroundColor(colorMapper[ver.getReleaseType()]);

        // Captures this position's version. The listener is replaced on every bind, so a recycled
        // row downloads its current entry.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownloadActivity)context).downloadVersion(ver);
            }
        });

        return row;
    }

    static class VersionHolder {
        ImageView download;
        TextView type;
        TextView version;
        TextView date;
        RelativeLayout layout;
    }
}
