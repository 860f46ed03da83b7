package com.peldavia.v7pelletburner.dev;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavia.adaptors.LiveMenuAdapter;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.controllers.LiveMenuController;
import com.peldavia.v7pelletburner.model.LiveMenuItem;

import java.util.ArrayList;

/**
 * Developer screen that lists the live menu, each row showing the value read from the controller,
 * and writes a row's edited value back when it is saved.
 */
public class DevLiveMenuFragment extends Fragment implements LiveMenuController.GetMenuTask.TaskListener, LiveMenuAdapter.LiveMenuAdapterListeners {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    private DevOptionsContent.DevOption mItem;

    private RecyclerView list;
    private LiveMenuAdapter adapter;

    public DevLiveMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = DevOptionsContent.ITEM_MAP.get(getArguments().getInt(ARG_ITEM_ID));

            Activity activity = this.getActivity();
            CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout)
                    activity.findViewById(R.id.toolbar_layout);
            if (appBarLayout != null) {
                appBarLayout.setTitle(mItem.content);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.devoperation_live_menu, container, false);

        LiveMenuController.getInstance().initBasicMenu(getActivity());
        // The code names no server for the menu, so the task falls back to the stored one.
        new LiveMenuController.GetMenuTask(getActivity(), this).execute("");
        return list;
    }

    @Override
    public void onTaskCompleted(ArrayList<LiveMenuItem> result) {
        adapter = new LiveMenuAdapter(result, this);
        list.setAdapter(adapter);
    }

    @Override
    public void onTaskFailed(Exception exception) {
        Snackbar.make(list, exception.toString(), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSave(String udpCommand, String value) {
        new SaveTask().execute(udpCommand, value);
    }

    /**
     * Writes {udpCommand, value}; while it runs the rows cannot be saved, and afterwards they are
     * read again.
     */
    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            adapter.setSaving(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return UDPService.getInstance().setRequest(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            adapter.setSaving(false);
            Snackbar.make(list, saved ? "Saved" : "Not saved", Snackbar.LENGTH_SHORT).show();
        }
    }
}
