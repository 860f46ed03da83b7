package com.peldavia.adaptors;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Backup;

import java.util.ArrayList;

/**
 * The stored backups: name and date, and buttons to push a backup to the controller, rename it
 * and delete it. The adapter shows the list given to setData, without copying it.
 */
public class BackupListAdapter extends ArrayAdapter<Backup> {

    public interface BackupListener {
        void push(int id);

        void delete(int id);

        void edit(int id, String currentName);
    }

    Context context;
    ArrayList<Backup> data;
    BackupListener listener;
    /**
     * Off while a push runs, so a second push cannot start.
     */
    boolean pushAllowed = true;

    public BackupListAdapter(Context context, int layoutResourceId, ArrayList<Backup> data, BackupListener listener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    public void setData(ArrayList<Backup> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setPushAllowed(boolean pushAllowed) {
        this.pushAllowed = pushAllowed;
    }

    /**
     * Position of the backup with this id, or -1.
     */
    public int getIndexOfId(int id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Backup getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);

            holder = new ViewHolder();
            holder.text = new TextView(context);
            layout.addView(holder.text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            holder.push = new Button(context);
            layout.addView(holder.push);
            holder.edit = new Button(context);
            layout.addView(holder.edit);
            holder.delete = new Button(context);
            layout.addView(holder.delete);

            row = layout;
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final Backup backup = data.get(position);
        String name = backup.getName().equals("") ? LanguageLoaderSingleton.getStringFromLanguage("lng_default_backup_name") : backup.getName();
        holder.text.setText(name + "\n" + backup.getDate());

        holder.push.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_push"));
        holder.push.setEnabled(pushAllowed);
        holder.push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.push(backup.getId());
            }
        });
        holder.edit.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_rename"));
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.edit(backup.getId(), backup.getName());
            }
        });
        holder.delete.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_delete"));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.delete(backup.getId());
            }
        });
        return row;
    }

    static class ViewHolder {
        TextView text;
        Button push;
        Button edit;
        Button delete;
    }
}
