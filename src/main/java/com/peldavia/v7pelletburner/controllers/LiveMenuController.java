/*
 * Provides the live menu. A singleton seeds preferences with a built-in default menu and reads an
 * item's values over the UDP service according to its function id. A nested AsyncTask downloads
 * the menu JSON from a URL. A download that parses replaces the stored menu, and after a network
 * or parse failure the stored copy is used instead, so calling initBasicMenu first gives a
 * fallback even on first use. Results reach the caller through a TaskListener on the main thread.
 */
package com.peldavia.v7pelletburner.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.peldavia.adaptors.LiveMenuAdapter;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.model.LiveMenuItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveMenuController implements ILiveMenuController {
    public static final String TAG = "LiveMenuController";
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static LiveMenuController instance;
    /**
     * Preference key that holds the menu JSON, shared by initBasicMenu for seeding, GetMenuTask
     * for saving downloads, and GetMenuTask's fallback.
     */
    private static final String DEFAULT_MENU_PREF_ID = "live_menu_default";


    /**
     * Built-in menu of four fan items, all with function id 1, so readNewValue sends read requests
     * for them.
     */
    private static final String DEFAULT_MENU_JSON = "[{\"udpCommand\":\"fan.use_fan_rpm\",\"createBy\":\"Jordan\",\"createdDate\":1512547504348,\"nameId\":\"Airflow on/off\",\"unitId\":\"\",\"inputType\":\"i\", \"readOnly\":\"0\", \"functionId\":1},{\"udpCommand\":\"fan.airflow_10\",\"createBy\":\"Jordan\",\"createdDate\":1512547508596,\"nameId\":\"Airflow 10\",\"unitId\":\"\",\"inputType\":\"i\", \"readOnly\":\"0\", \"functionId\":1},{\"udpCommand\":\"fan.airflow_50\",\"createBy\":\"Jordan\",\"createdDate\":1512547508596,\"nameId\":\"Airflow 50\",\"unitId\":\"\",\"inputType\":\"i\", \"readOnly\":\"0\", \"functionId\":1},{\"udpCommand\":\"fan.airflow_100\",\"createBy\":\"Jordan\",\"createdDate\":1512547508596,\"nameId\":\"Airflow 100\",\"unitId\":\"\",\"inputType\":\"i\", \"readOnly\":\"0\", \"functionId\":1}]";

    public static LiveMenuController getInstance() {
        if (instance == null) {
            instance = new LiveMenuController();
        }
        return instance;
    }

    /**
     * Writes the default only when the stored string is empty, so a menu saved earlier by a
     * download is kept.
     */
    public void initBasicMenu(Context context){
        String defaultMenu = SecurePreferences.getStringPreference(context, DEFAULT_MENU_PREF_ID);
        if(defaultMenu.equals("")){
            SecurePreferences.savePreferences(context,DEFAULT_MENU_PREF_ID, DEFAULT_MENU_JSON);
        }
    }

    @Override
    public Map<String, String> readNewValue(LiveMenuAdapter.GetUdpDataModal modal) throws IOException, ParseException {
        Map<String, String> resultMap = new HashMap<>();
        switch (modal.getFunctionId()) {
            case 1: //Read
                resultMap = UDPService.getInstance().readRequest(modal.getUdpCommand());
                Log.d(TAG, GsonHelper.getInstance().toJson(resultMap));
                break;
            case 4: //Operation
                resultMap = UDPService.getInstance().operationRequest(modal.getUdpCommand());
                Log.d(TAG, GsonHelper.getInstance().toJson(resultMap));

                break;
            case 5: //Advanced
                resultMap = UDPService.getInstance().advancedRequest(modal.getUdpCommand());
                Log.d(TAG, GsonHelper.getInstance().toJson(resultMap));
                break;
        }

        return resultMap;
    }

    /**
     * Downloads the menu from the URL passed as the first execute argument and parses it into
     * LiveMenuItem objects.
     */
    public static class GetMenuTask extends AsyncTask<String, Void, AsyncTaskResult<ArrayList<LiveMenuItem>>> {
        private TaskListener listener;
        private Context context;

        public GetMenuTask(Context context, TaskListener listener) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<ArrayList<LiveMenuItem>> doInBackground(String... params) {
            ArrayList<LiveMenuItem> result = new ArrayList<>();
            try {
                // A malformed URL throws MalformedURLException, which is an IOException, so it
                // also falls back to the stored menu.
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so a newline is added back after each line
                        // and the saved text keeps its lines.
                        sb.append(line).append("\n");
                        Log.d("Response: ", "> " + line);
                    }
                    // The downloaded text is saved only after it parses, so an invalid body
                    // leaves the stored menu in place.
                    result = GsonHelper.getInstance().fromJson(sb.toString(), new TypeToken<List<LiveMenuItem>>() {
                    }.getType());

                    SecurePreferences.savePreferences(context, DEFAULT_MENU_PREF_ID, sb.toString());
                } finally {
                    // The connection is closed whether reading and parsing succeed or throw.
                    urlConnection.disconnect();
                }
            } catch (IOException | JsonParseException e) {
                String defaultMenu = SecurePreferences.getStringPreference(context, DEFAULT_MENU_PREF_ID);
                // If a menu is stored, for example offline after an earlier download, the task
                // succeeds with that copy. If none is stored, it reports the original exception.
                if(!defaultMenu.equals("")){

                    result = GsonHelper.getInstance().fromJson(defaultMenu, new TypeToken<List<LiveMenuItem>>() {
                    }.getType());
                    return new AsyncTaskResult<>(result);
                }

                return new AsyncTaskResult<>(e);
            }
            return new AsyncTaskResult<>(result);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ArrayList<LiveMenuItem>> result) {
            super.onPostExecute(result);
            if (listener != null) {
                // A null error means success, so the parsed list goes to onTaskCompleted;
                // otherwise the exception goes to onTaskFailed.
                if (result.getError() == null) {
                    listener.onTaskCompleted(result.getResult());
                } else {
                    listener.onTaskFailed(result.getError());
                }

            }
        }

        public interface TaskListener {
            void onTaskCompleted(ArrayList<LiveMenuItem> result);

            void onTaskFailed(Exception exception);
        }
    }

}
