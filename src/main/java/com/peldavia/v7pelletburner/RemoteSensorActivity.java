/*
 * Shows the remote sensors in a list, lets the user rename or delete each one, and refreshes the
 * list in the background while the screen is visible. onCreate reads the sensors once through the
 * controller and builds the adapter, and onResume and onPause start and stop a polling thread only
 * if that read succeeded. The poller reads values on a HandlerThread every UPDATE_DELAY ms and
 * packs them into a Bundle message for that thread's own handler, which hands the list to the
 * adapter on the UI thread. Renames run on the UI thread from a dialog, deletes run in an
 * AsyncTask, and both replace the adapter data with a fresh read.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.adaptors.RemoteSensorListAdapter;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.controllers.RemoteSensorController;

import java.io.IOException;
import java.util.ArrayList;

public class RemoteSensorActivity extends BaseActivity {
    private View rootView;
    private RemoteSensorListAdapter adapter;
    private ListView sensorList;
    private RemoteSensorController controller;
    private Handler updateHandler;
    private HandlerThread updateHandlerThread;
    /**
     * Milliseconds between poll reads, and also the wait before the first read after
     * startUpdating, so a fresh list arrives about every five seconds plus the read time.
     */
    private int UPDATE_DELAY = 5000;

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both branches inflate the same layout resource; rootView is kept as the anchor for the
        // Snackbars shown later.
        if (showTabletLayout()) {
            rootView = inflater.inflate(R.layout.activity_remote_sensor, null, false);
        } else {
            //Init phone layout here
            rootView = inflater.inflate(R.layout.activity_remote_sensor, null, false);
        }

        return rootView;
    }

    private void init() {
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txtBack)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));

        // Sensors are read once here to build the list; if reading fails the adapter and list are
        // never created, and polling is not started in onResume.
        controller = new RemoteSensorController();
        try {
            ArrayList<RemoteSensor> sensors = controller.readValues();
            sensorList = (ListView) findViewById(R.id.remote_sensor_list);
            // The delete callback looks the sensor up by its list position at click time and
            // removes it off the UI thread through DeleteTask.
            adapter = new RemoteSensorListAdapter(this, R.layout.remote_sensor_list_item, sensors, new RemoteSensorListAdapter.RemoteSensorListener() {
                @Override
                public void onDelete(int position) {
                    new DeleteTask().execute(adapter.getItem(position));
                }
            });
            sensorList.setAdapter(adapter);
            sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    listItemClicked(i);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Polling starts in onResume.
    }

    private void listItemClicked(int i) {
        final RemoteSensor sensor = adapter.getItem(i);
        // A position with no sensor behind it gets a generic Snackbar instead of the edit dialog.
        if (sensor == null) {
            Snackbar.make(rootView, "An unknown error occurred.", Snackbar.LENGTH_SHORT).show();
        } else {
            //Now set up the dialog to change the name of the sensor
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_remote_sensor_name_dialog_title"));
            // Set up the input
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.dialog_remote_sensor_edit, null);

            final TextView nameInput = (TextView) v.findViewById(R.id.dialog_remote_sensor_name);
            final TextView timeoutInput = (TextView) v.findViewById(R.id.dialog_remote_sensor_timeout);
            nameInput.setSelectAllOnFocus(true);
            nameInput.setHint("Name");
            timeoutInput.setHint("Timeout");

            TextView runningTimeLabel = (TextView) v.findViewById(R.id.dialog_remote_sensor_running_time_label);
            TextView runningTime = (TextView) v.findViewById(R.id.dialog_remote_sensor_running_time);
            TextView transmissionsLabel = (TextView) v.findViewById(R.id.dialog_remote_sensor_transmissions_label);
            TextView transmissions = (TextView) v.findViewById(R.id.dialog_remote_sensor_transmissions);

            runningTimeLabel.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_remote_sensor_runtime_label"));
            transmissionsLabel.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_remote_sensor_transmissions_label"));

            // The runtime text comes from a shared helper that is given the localized word for
            // days, and the transmissions count becomes text through string concatenation.
            String days_string = LanguageLoaderSingleton.getStringFromLanguage("lng_days");
            runningTime.setText(Utils.secondsToDayString(sensor.getRuntime(), days_string));
            transmissions.setText(sensor.getTransmissionsSent()+"");


            builder.setView(v);

// Set up the buttons
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The typed name is set on the sensor before it is sent, and the list is then
                    // re-read from the controller rather than patched, so it shows whatever the
                    // controller reports back.
                    sensor.setLocation(nameInput.getText().toString());
                    try {
                        controller.setName(sensor);
                        adapter.setmData(controller.readValues());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                    }
            });
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void startUpdating() {
        // Each call makes a new background thread; onResume starts it and onPause stops it.
        updateHandlerThread = new HandlerThread("HandlerThread");
        updateHandlerThread.start();

        // This handler runs on the background thread, so handleMessage must not touch views
        // directly and forwards the list to the UI thread with runOnUiThread.
        updateHandler = new Handler(updateHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SensorUpdateRunnable.MSG_UPDATE) {
                    final Bundle bundle = msg.getData();
                    // update UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<RemoteSensor> sensors = bundle.getParcelableArrayList(SensorUpdateRunnable.ARG_SENSORS);
                            adapter.setmData(sensors);
                        }
                    });
                }
            }
        };
        // The first read waits UPDATE_DELAY; after that the runnable reschedules itself on the
        // same handler.
        updateHandler.postDelayed(new SensorUpdateRunnable(), UPDATE_DELAY);

    }

    // Periodically reads the sensors and posts them to the update handler
    private class SensorUpdateRunnable implements Runnable {
        private static final String ARG_SENSORS = "sensors";
        private static final int MSG_UPDATE = 1;
        /**
         * Counts failed reads in a row; any successful read resets it to 0.
         */
        private int errorCount = 0;
        /**
         * After 10 failures in a row polling stops, so nine failures followed by a success keep
         * polling, while ten straight failures at 5000 ms apart end it after roughly 50 seconds
         * plus read time.
         */
        private final int ERROR_LIMIT = 10;

        @Override
        public void run() {
            try {
                // This read runs on the HandlerThread, because the runnable was posted to
                // updateHandler.
                ArrayList<RemoteSensor> sensors = controller.readValues();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(ARG_SENSORS, sensors);
                Message msg = Message.obtain();
                msg.what = MSG_UPDATE;
                msg.setData(bundle);
                // updateHandler is null after stopUpdating, so a read that finishes after onPause
                // neither delivers its result nor reschedules itself.
                if (updateHandler != null) {
                    updateHandler.sendMessage(msg);
                }
                errorCount = 0;
            } catch (IOException e) {
                e.printStackTrace();
                errorCount++;
            } catch (ParseException e) {
                e.printStackTrace();
                errorCount++;
            }
            // setEnabled is called on every run below the limit, whether that run failed or not.
            if (errorCount < ERROR_LIMIT) {
                if (adapter != null) {
                    adapter.setEnabled();
                }
                if (updateHandler != null) {
                    updateHandler.postDelayed(this, UPDATE_DELAY);
                }
            } else {
                // Reaching the limit quits the polling thread and disables the adapter; polling
                // only restarts on the next onResume.
                stopUpdating();
                adapter.setDisabled();
            }

        }

    }

    public void stopUpdating() {
        // Quitting the looper drops pending delayed runnables, and clearing updateHandler makes a
        // run already in progress skip its send and its reschedule.
        updateHandlerThread.quit();
        updateHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adapter is non-null only when init read the sensors, so start and stop stay paired;
        // without this check stopUpdating would dereference a thread that was never created.
        if (adapter != null) {
            stopUpdating();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            startUpdating();
        }
    }

    class DeleteTask extends AsyncTask<RemoteSensor, Void, ArrayList<RemoteSensor>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<RemoteSensor> doInBackground(RemoteSensor... sensors) {
            // A separate controller is created for the background work instead of sharing the one
            // used for polling.
            RemoteSensorController controller = new RemoteSensorController();
            try {
                controller.removeSensor(sensors[0]);
                // Returns the list re-read after removal, or null when the removal or the read
                // throws; onPostExecute passes that value to the adapter unchanged.
                return controller.readValues();
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            } catch (ParseException e) {
                e.printStackTrace();
                Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<RemoteSensor> sensors) {
            super.onPostExecute(sensors);
            adapter.setmData(sensors);
        }
    }
}
