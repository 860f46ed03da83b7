/*
 * Lets the user view and change the controller's clock. The outer task reads the controller's time
 * over UDP on a background thread, then on the UI thread opens a dialog whose date and time
 * pickers start at that time. Pressing OK starts the nested setTimeTask with the chosen values. On
 * success it clears the stored timestamps through TimeStampORM and calls the clockUpdated hook.
 * Each task shows its own progress dialog. Cancelling the outer task also cancels a set task that
 * has already started.
 */
package com.peldavia.v7pelletburner.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class GetTimeTask extends AsyncTask<Void,Void,Void> {


    /**
     * Inner, not static, class, so it shares the outer task's context and can call its
     * clockUpdated hook after a successful write.
     */
    public class setTimeTask extends AsyncTask<HashMap<String, String>, Void, Void>
    {
        ProgressDialog diag;
        /**
         * Written on the background thread in doInBackground and read in onPostExecute on the UI
         * thread.
         */
        boolean success;
        @Override
        protected Void doInBackground(HashMap<String, String>... params)
        {
            try
            {
                // Only the first map is used, the one built from the OK button with keys
                // clock_year through clock_second.
                UDPService.getInstance().getControllerClock().setTimeInController(params[0]);
                success = true;
            }
            catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            diag = new ProgressDialog(context);
            diag.show();
        }
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            diag.dismiss();
            if(!success){

                Toast.makeText(context , LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_time") , Toast.LENGTH_SHORT).show();

            }else{
                // GraphCache reads these stored rows as its cache, so after the clock changes they
                // are all cleared before the hook runs.
                TimeStampORM.deleteAllEntries(context);
                // Empty in this class; a subclass can override it to react once the new time has
                // been written.
                clockUpdated();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute does not run after a cancel, so the progress dialog has to be
            // dismissed here.
            diag.dismiss();
        }
    }



    Context context;
    ProgressDialog diag;
    boolean success;
    /**
     * Kept so that onCancelled can cancel a set task that the OK button has already started.
     */
    setTimeTask setTime;

    public GetTimeTask(Context context){

        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... voids) {

            try {
                Map<String,String> timeHash;
                final String getTime = "time";
                // The reply map is expected to hold the controller's time under the key "time".
                // setTime receives that string, and a ParseException or IOException leaves success
                // false.
                timeHash = UDPService.getInstance().operationRequest(getTime);
                String time;
                time = timeHash.get("time");
                UDPService.getInstance().getControllerClock().setTime(time);
                success = true;

            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            } catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;

            }
            return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        diag = new ProgressDialog(context);
        diag.show();
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        diag.dismiss();

        if(success) {

            // Reads back the value that doInBackground stored through setTime.
            DateTime dateTime = UDPService.getInstance().getControllerClock().getTime();

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.set_controller_time_popup_view, null);

            final TimePicker timepicker = (TimePicker)popupView.findViewById(R.id.timepicker);
            final DatePicker datepicker = (DatePicker)popupView.findViewById(R.id.datepicker);
            dateTime.getMinuteOfHour();

            timepicker.setCurrentHour(dateTime.getHourOfDay());
            timepicker.setCurrentMinute(dateTime.getMinuteOfHour());

            // Joda months run 1 to 12 and DatePicker months run 0 to 11, so March is 3 in Joda and
            // 2 here. The OK handler adds the 1 back.
            datepicker.updateDate(dateTime.getYear(),dateTime.getMonthOfYear()-1,dateTime.getDayOfMonth());
            timepicker.setIs24HourView(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(popupView);
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     HashMap<String,String> params = new HashMap<>();
                                     params.put("clock_year", String.valueOf(datepicker.getYear()));
                                     params.put("clock_month",String.valueOf(datepicker.getMonth()+1));
                                     params.put("clock_date",String.valueOf(datepicker.getDayOfMonth()));

                                     params.put("clock_hour",String.valueOf(timepicker.getCurrentHour()));
                                     params.put("clock_minute",String.valueOf(timepicker.getCurrentMinute()));
                                     // The dialog has no seconds picker, so the new time is always
                                     // sent on a whole minute.
                                     params.put("clock_second","0");
                                     // A fresh task is made on each press because an AsyncTask
                                     // instance can be executed only once.
                                     setTime = new setTimeTask();
                                     setTime.execute(params);
                                 }
                             }
            );
            // A null listener means Cancel only closes the dialog and nothing is sent.
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
            builder.show();

        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context
            );
            builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_time_set_error"));
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok") , null);
            builder.show();
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Besides dismissing its own dialog, this stops any set task already started from the
        // picker dialog.
        diag.dismiss();
        if (setTime != null) {
            setTime.cancel(true);
        }
    }

    /**
     * Hook that setTimeTask calls after a successful write; it does nothing unless a subclass
     * overrides it.
     */
    public void clockUpdated(){

    }
}
