package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.timingview.OnTimingChangedListener;
import com.peldavia.timingview.TimeData;
import com.peldavia.timingview.TimeSelectionView;

import java.io.IOException;

/**
 * Weekly hour grid of a timer that the screen reads from and saves to the controller itself,
 * under "<prefix><day>" (prefix "cleaning." unless the "udp_prefix" extra names another). A day
 * value holds one status digit per hour before its first comma: 0 on, 1 off.
 */
public class TimeManagementActivityRework extends BaseActivity implements OnTimingChangedListener {

    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    String prefix;
    TimeSelectionView timeSelectionView;
    Button allOn, allOff, save;
    TimeData[] weekData;

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_time_management_rework, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefix = getIntent().getStringExtra("udp_prefix");
        if (prefix == null) {
            prefix = "cleaning.";
        }

        ((TextView) v.findViewById(R.id.txtHeaderTop)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_btn_time_selection"));
        TextView txtBack = (TextView) v.findViewById(R.id.txtBack);
        txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        timeSelectionView = (TimeSelectionView) v.findViewById(R.id.time_selection_view);
        timeSelectionView.setTablet(showTabletLayout());
        timeSelectionView.setOnTimingChangedListener(this);
        String[] dayNames = new String[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            dayNames[i] = LanguageLoaderSingleton.getStringFromLanguage("lng_" + DAYS[i]);
        }
        timeSelectionView.setyAxisLabels(dayNames);

        allOn = (Button) v.findViewById(R.id.time_all_on);
        allOff = (Button) v.findViewById(R.id.time_all_off);
        save = (Button) v.findViewById(R.id.time_save);
        allOn.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_all_on"));
        allOff.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_all_off"));
        save.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_save"));
        allOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSelectionView.setAllOn();
            }
        });
        allOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeSelectionView.setAllOff();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SaveTask().execute();
            }
        });

        // Read-only sessions see the timer but cannot change or save it.
        if (UDPService.isReadOnly()) {
            // A touch listener that takes every touch keeps them from the grid.
            timeSelectionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
            allOn.setVisibility(View.GONE);
            allOff.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        }

        new LoadTask().execute();
    }

    /**
     * Called once per day that could not be read. The grid then stays empty, so nothing can be
     * changed or saved.
     */
    @Override
    public void onNoDataReceived() {
        if (save.isEnabled()) {
            Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_time_no_data"), Toast.LENGTH_SHORT).show();
        }
        allOn.setEnabled(false);
        allOff.setEnabled(false);
        save.setEnabled(false);
    }

    @Override
    public void onTimeBlockOffDisallowed() {
        Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_time_block_off_disallowed"), Toast.LENGTH_SHORT).show();
    }

    /**
     * The view changes the arrays of weekData in place, so they are what SaveTask sends.
     */
    @Override
    public void onTimingChanged(TimeData[] data) {
        weekData = data;
    }

    /**
     * Reads the seven days. A day that cannot be read stays null, and the view then reports that
     * no data was received.
     */
    class LoadTask extends AsyncTask<Void, Void, TimeData[]> {
        ProgressDialog diag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            diag = new ProgressDialog(TimeManagementActivityRework.this);
            diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_loading_settings"));
            diag.setCancelable(false);
            diag.show();
        }

        @Override
        protected TimeData[] doInBackground(Void... params) {
            TimeData[] data = new TimeData[DAYS.length];
            for (int i = 0; i < DAYS.length; i++) {
                try {
                    String value = UDPService.getInstance().readRequest(prefix + DAYS[i]).get(DAYS[i]);
                    if (value != null) {
                        String digits = value.split(",")[0];
                        int[] values = new int[digits.length()];
                        for (int j = 0; j < digits.length(); j++) {
                            values[j] = Character.getNumericValue(digits.charAt(j));
                        }
                        data[i] = new TimeData(DAYS[i], values);
                    }
                } catch (ParseException e) {
                    Logs.getInstance().createLog(e.toString());
                } catch (IOException e) {
                    Logs.getInstance().createLog(e.toString());
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(TimeData[] data) {
            super.onPostExecute(data);
            diag.dismiss();
            weekData = data;
            timeSelectionView.setData(data);
        }
    }

    /**
     * Sends the days in order, Monday to Sunday, and stops at the first one the controller
     * refuses, as TimeManagementActivity does.
     */
    class SaveTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog diag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            diag = new ProgressDialog(TimeManagementActivityRework.this);
            diag.setCancelable(false);
            diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_saving_time_settings", true));
            diag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (int i = 0; i < DAYS.length; i++) {
                StringBuilder digits = new StringBuilder();
                for (int value : weekData[i].getValues()) {
                    digits.append(value);
                }
                try {
                    if (!UDPService.getInstance().setRequest(prefix + DAYS[i], digits.toString())) {
                        Logs.getInstance().createLog("An error happened while sending timer values for " + prefix + DAYS[i]);
                        return false;
                    }
                } catch (ParseException e) {
                    Logs.getInstance().createLog(e.toString());
                    return false;
                } catch (IOException e) {
                    Logs.getInstance().createLog(e.toString());
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            diag.dismiss();
            if (!success) {
                new AlertDialog.Builder(TimeManagementActivityRework.this)
                        .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_time_settings", true))
                        .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                        .show();
            }
        }
    }
}
