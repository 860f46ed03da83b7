/*
 * Builds the oxygen settings screen from oxygen.xml and ties the regulation setting to a valid
 * lambda calibration, meaning a calibration_number strictly between 50 and 400. Without one, the
 * calibration number field is shown blank, and the regulation dropdown shows its off option and
 * only opens a warning when clicked. A calibrate button passes a password check, a read-only check
 * and a confirmation, then runs calibrater. That task starts calibration and polls oxygen.* every
 * two seconds until the start_calibrate status leaves "1". It then reports success or failure,
 * re-enables or disables regulation, and re-reads the calibration number through UpdateFieldEdt.
 * makeDropdownField must have stored the regulation view before either enable or disable runs.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.CustomAlertDialogBuilder;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.CancelableProgressdiag;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

import java.io.IOException;
import java.util.Map;

public class OxygenSetupActivity extends SetupBaseActivity {

    /**
     * Status values for start_calibrate: onPostExecute treats 0 as success, while polling
     * continues as long as the status string is "1".
     */
    final public int CALIBRATION_START = 1;
    final public int CALIBRATION_COMPLETE = 0;

    /**
     * The calibration task started by the latest confirmation.
     */
    calibrater cal;

    /**
     * The regulation field and its view, remembered by makeDropdownField so that the enable and
     * disable methods can swap its click handler.
     */
    SettingSubMenuField O2ControlMethodField;
    TextView O2ControlMethodFieldedt;

    @Override
    protected void initialize() {
        settingsXmlFile = "oxygen.xml";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Oxygen Setup");
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }

    @Override
    public void LoadCustomView(SettingSubMenuField subField, int addFrom) {
        super.LoadCustomView(subField, addFrom);

        if (subField.getFieldstype().equals("calibrate"))
            lvSubmenuFields.addView(makeCalibrationButton(subField));

    }
    @Override
    protected TextView makeTextField(final SettingSubMenuField subField, View parentView) {

        TextView inputEdt = super.makeTextField(subField, parentView);

        // Only the calibration number field is blanked, and only when the stored value fails the
        // 50–400 check.
        if (subField.getFieldudp().equals("oxygen.calibration_number"))
            if (!checkLamdaValidValue())
                inputEdt.setText("");

        return inputEdt;
    }

    @Override
    protected TextView makeDropdownField(final SettingSubMenuField subField, View parentView) {
        TextView inputEdt = super.makeDropdownField(subField, parentView);

        // Remembers the regulation dropdown and immediately shows it as off if the sensor is not
        // calibrated.
        if (subField.getFieldudp().equals("oxygen.regulation")) {
            O2ControlMethodField = subField;
            O2ControlMethodFieldedt = inputEdt;

            if (!checkLamdaValidValue())
                disableControlMethod();
        }

        return inputEdt;
    }

    /**
     * The base refresh writes the raw values; with an uncalibrated sensor the calibration number
     * stays blank and the regulation stays shown as off.
     */
    @Override
    protected void updateAllValueFieldsFromNewSettingsValues() {
        super.updateAllValueFieldsFromNewSettingsValues();

        if (!checkLamdaValidValue()) {
            // Views are matched by their tag, which holds the full UDP key.
            for (View view : valueFields)
                if (view.getTag().toString().equals("oxygen.calibration_number"))
                    ((TextView) view).setText("");
            // Stays null until makeDropdownField has built a regulation field, so the guard avoids
            // calling disableControlMethod without a view.
            if (O2ControlMethodFieldedt != null)
                disableControlMethod();
        }
    }

    /**
     * Changes only the shown text and the click handler; nothing is sent to the controller.
     * Replacing the listener keeps the dropdown from opening.
     */
    protected void disableControlMethod() {
        O2ControlMethodFieldedt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_fieldtype_regulation_0"));

        O2ControlMethodFieldedt.setOnClickListener(new LambdaWarningDialog());

    }

    protected void enableControlMethod() {
        // Restores the listener that the base class stored in onClickListeners for this field.
        O2ControlMethodFieldedt.setEnabled(true);
        O2ControlMethodFieldedt.setOnClickListener(onClickListeners.get(O2ControlMethodField));

    }

    /**
     * Inflates a button row titled from the field, and wires its button to password, read-only and
     * confirmation checks before starting calibrater.
     */
    public View makeCalibrationButton(SettingSubMenuField subField) {

        // Uses the same "group.name" split as the other fields, so a key without a dot throws
        // ArrayIndexOutOfBoundsException.
        subField.setFieldValue(settingValues.get(subField.getFieldudp().split("\\.")[1]));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(showTabletLayout() ? R.layout.tablet_buttonfield : R.layout.buttonfield, null);

        final CustomButtonRegularSans clearButton = (CustomButtonRegularSans) v.findViewById(R.id.the_button);
        ImageView icon = ((ImageView) v.findViewById(R.id.imgHelp));
        TextView title = (TextView) v.findViewById(R.id.textViewFieldname);
        TextView timer = (TextView) v.findViewById(R.id.timer);

        final String fName = LanguageLoaderSingleton.getStringFromLanguage(subField.getFieldsTxtId());
        final String help = LanguageLoaderSingleton.getStringFromLanguage(subField.getFieldshelptxtid());

        clearButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_calibrate"));

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTip(fName, help);

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the "smith" password is still required, the password dialog replaces this
                // click and nothing is sent.
                if (shouldShowPasswordDiag("smith")) {
                    showPasswordDialog("smith", clearButton);
                    return;
                }

                if (UDPService.isReadOnly()) {
                    Toast.makeText(OxygenSetupActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder warningBuilder = new AlertDialog.Builder(OxygenSetupActivity.this);
                warningBuilder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_calibrate_warning", true));

                warningBuilder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh task on each confirmation, since an AsyncTask runs only
                                // once.
                                cal = new calibrater();
                                cal.execute();
                            }
                        });
                // Only an OK button is offered, so the dialog is closed without action by
                // cancelling it.
                warningBuilder.show();
            }
        });

        title.setText(fName);
        // Adds the button to smithItems, the list of views tied to the "smith" password.
        smithItems.add(clearButton);

        return v;

    }

    /**
     * Returns true only for values strictly between 50 and 400: 50 gives false, 120.5 gives true,
     * and a missing value gives false. A non-numeric string makes parseDouble throw
     * NumberFormatException.
     */
    public boolean checkLamdaValidValue() {
        String valueStr = settingValues.get("calibration_number");
        Double value;

        if(valueStr != null) {
            value = Double.parseDouble(valueStr);
            return (value > 50.0 && value < 400.0);
        }

        return false;

    }

    /**
     * The click handler used while regulation is disabled; it shows the not-calibrated message
     * with a single OK button.
     */
    public class LambdaWarningDialog implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(OxygenSetupActivity.this).setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_lambda_not_calibrated"))
                    .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                    .show();
        }
    }

    /**
     * Starts calibration, polls the status on a worker thread while a cancelable progress dialog
     * is shown, and then reports the outcome on the UI thread.
     */
    public class calibrater extends AsyncTask<Void, Void, Void> {

        ProgressDialog diag;
        String udpValue;
        Map<String, String> response;

        AlertDialog.Builder onFinished;


        /**
         * The last polled start_calibrate value and calibration_number, read by onPostExecute.
         */
        String status;
        String calibrationNumber;


        @Override
        protected void onPreExecute() {

            diag = new CancelableProgressdiag(OxygenSetupActivity.this);
            diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_calibrating", true));
            // Cancelling the dialog cancels the task, which ends the polling loop.
            diag.setCancelable(true);
            diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    calibrater.this.cancel(true);
                }
            });
            diag.show();
            // The part after the dot, "start_calibrate", is also the key that holds the status in
            // each poll response.
            udpValue = "oxygen.start_calibrate";

            // Starting at "1" guarantees at least one poll.
            status = "1";
            response = null;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // An error on the start request is logged and no polling takes place.
                UDPService.getInstance().setRequest(udpValue, "1");
            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                return null;
            } catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                return null;
            }

            // The loop ends when the status is no longer "1", including null when the response
            // lacks the key, or when the task is cancelled. A failed poll is logged and keeps the
            // previous status, so the loop tries again.
            while ("1".equals(status) && !isCancelled()) {

                try {
                    // Sleeping before each read means the first poll happens two seconds after the
                    // start request.
                    SystemClock.sleep(2000);
                    response = UDPService.getInstance().readRequest("oxygen.*");
                    // For example, a response {start_calibrate=0, calibration_number=230} sets
                    // status to "0" and ends the loop.
                    status = response.get(udpValue.split("\\.")[1]);
                    calibrationNumber = response.get("calibration_number");
                    Logs.getInstance().createLog("calibration status was -- " + status);

                } catch (ParseException e) {
                    Logs.getInstance().createLog(e.toString());
                } catch (IOException e) {
                    Logs.getInstance().createLog(e.toString());
                }

            }
            Logs.getInstance().createLog("On exit of calibrate  doInBackground the status was: " + status);

            return null;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so cancelling through the progress
         * dialog shows no result and refreshes no field.
         */
        @Override
        protected void onPostExecute(Void result) {

            if (diag != null)
                diag.dismiss();

            // Only a status parsing to 0 counts as success; null, a "1" left by a failed start
            // request, or any other number leads to showFail. A non-integer status throws
            // NumberFormatException.
            if (status != null && Integer.parseInt(status) == CALIBRATION_COMPLETE) {
                showSucces();

            } else {

                showFail(calibrationNumber);

            }

            // Re-reads the calibration number so that the field shows the new value, or a blank if
            // that value fails the range check.
            new UpdateFieldEdt().execute("oxygen.calibration_number");
            super.onPostExecute(result);

        }

        protected void showFail(String calibrationNumber) {

            onFinished = new CustomAlertDialogBuilder(OxygenSetupActivity.this);
            onFinished.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_lanbda_warning_message") + "\n\n"
                    + LanguageLoaderSingleton.getStringFromLanguage("lng_measured_calibration_number") + ": " + calibrationNumber);
            onFinished.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_no_oxygen_calibration"));
            onFinished.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    }).show();

            // Requires O2ControlMethodFieldedt to be set by makeDropdownField, because
            // disableControlMethod uses it directly.
            disableControlMethod();
        }

        protected void showSucces() {
            onFinished = new CustomAlertDialogBuilder(OxygenSetupActivity.this);
            onFinished.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_calibrate_success"));
            onFinished.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    }).show();

            // Gives the regulation dropdown back its normal listener after a successful
            // calibration.
            enableControlMethod();
        }
    }

    /**
     * Re-reads one "group.name" key from the controller, caches it in settingValues when its group
     * matches this screen's file stem, and writes it to every value view tagged with that key.
     */
    public class UpdateFieldEdt extends AsyncTask<String, Void, Void> {

        String result, udp;

        @Override
        protected Void doInBackground(String... params) {
            try {
                udp = params[0];
                // For example, "oxygen.calibration_number" reads the map for that key and takes
                // the "calibration_number" entry.
                result = getData(params[0]).get(udp.split("\\.")[1]);

                // Compares the key's group with the file name before its first dot: "oxygen" from
                // "oxygen.xml" matches, so the value is cached.
                if (udp.split("\\.")[0].equals(settingsXmlFile.split("\\.")[0]))
                    settingValues.put(udp.split("\\.")[1], result);

            } catch (NullPointerException e) {
                // Reached when the result map or the key is null; the views are still updated
                // afterwards with whatever result holds.
                Logs.getInstance().createLog("Error splitting value updating field with udp " + udp);

            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            for (View viewToUpdate : valueFields) {
                if (viewToUpdate.getTag().toString().equals(udp)) {
                    // Applies the same 50–400 rule as the full refresh, so an invalid calibration
                    // number stays blank.
                    if (udp.equals("oxygen.calibration_number") && !checkLamdaValidValue())
                        ((TextView) viewToUpdate).setText("");
                    else
                        ((TextView) viewToUpdate).setText(result);
                }

            }
        }
    }
}
