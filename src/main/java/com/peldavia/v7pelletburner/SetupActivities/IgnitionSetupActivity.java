/*
 * Builds the ignition settings screen from ignition.xml. For each field of type "clear" it adds a
 * button that clears the ignition records. A press first checks read-only mode, then asks for
 * confirmation, then sends the clear command on a background task and shows the ignition count as
 * 0. The running task is kept in a field so that onStop can cancel it.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

import java.io.IOException;

public class IgnitionSetupActivity extends SetupBaseActivity {

    /**
     * Holds the task started by the most recent confirmed clear, or null before any clear has been
     * confirmed.
     */
    clearIgnitions task;

    @Override
    protected void initialize() {
        settingsXmlFile = "ignition.xml";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Igniter");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A clear request may still be in flight when the screen stops; cancel(true) allows the
        // worker thread to be interrupted.
        if (task != null)
            task.cancel(true);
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

        // The base class handles the standard field types first, and only a "clear" field gets the
        // extra button row.
        if (subField.getFieldstype().equals("clear"))
            lvSubmenuFields.addView(makeClearIgnitionsField(subField));

    }

    /**
     * Inflates a row with a title, a help icon and a clear button, and wires the button to the
     * read-only check, the confirmation dialog and the clearIgnitions task.
     */
    public View makeClearIgnitionsField(SettingSubMenuField subField) {

        // The UDP key has the form "group.name", and only the part after the dot indexes
        // settingValues; for example, "ignition.clear_ignitions" looks up "clear_ignitions". A key
        // without a dot throws ArrayIndexOutOfBoundsException.
        subField.setFieldValue(settingValues.get(subField.getFieldudp().split("\\.")[1]));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(showTabletLayout() ? R.layout.tablet_buttonfield : R.layout.buttonfield, null);

        CustomButtonRegularSans clearButton = (CustomButtonRegularSans) v.findViewById(R.id.the_button);
        ImageView icon = ((ImageView) v.findViewById(R.id.imgHelp));
        TextView title = (TextView) v.findViewById(R.id.textViewFieldname);

        final String fName = LanguageLoaderSingleton.getStringFromLanguage(subField.getFieldsTxtId());
        final String help = LanguageLoaderSingleton.getStringFromLanguage(subField.getFieldshelptxtid());

        clearButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_clear_ignitions"));

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTip(fName, help);

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In read-only mode only a toast is shown, and no dialog or request follows.
                if (UDPService.isReadOnly()) {
                    Toast.makeText(IgnitionSetupActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder warningBuilder = new AlertDialog.Builder(IgnitionSetupActivity.this);
                warningBuilder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_clear_warning", true));

                warningBuilder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new task is created on each confirmation because an AsyncTask
                                // instance can be executed only once.
                                task = new clearIgnitions();
                                // execute returns at once, so the count field below is set to 0
                                // without waiting for the request's outcome.
                                task.execute();
                                ((TextView)getEdtByTag("ignition.ignition_number")).setText("0");
                            }
                        });
                // A null listener means Cancel just closes the dialog.
                warningBuilder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
                warningBuilder.show();

            }
        });

        title.setText(fName);

        return v;

    }

    /**
     * Sends the clear command once on a worker thread. success holds setRequest's result, or false
     * when a parse or IO error was logged.
     */
    public class clearIgnitions extends AsyncTask<Void, Void, Void> {
        public boolean success;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Writes "1" to the controller key ignition.clear_ignitions.
                success = UDPService.getInstance().setRequest("ignition.clear_ignitions", "1");
            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;
            } catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                success = false;

            }

            return null;
        }

    }
}
