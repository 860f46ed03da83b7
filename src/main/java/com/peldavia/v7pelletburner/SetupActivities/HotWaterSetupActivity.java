/*
 * Hot water setup screen: initialize chooses the settings XML by controller version, and the
 * time_selection field type becomes a button that opens TimeManagementActivity with the seven day
 * values from settingValues. The enteredTimeTable flag links the two halves. It is set just before
 * leaving; the next onResume clears it and, if TimeManagementActivity reports a change, copies its
 * seven selected values back into settingValues.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.TimeManagementActivity;

import java.util.Map;

public class HotWaterSetupActivity extends SetupBaseActivity {

    boolean enteredTimeTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("dhw");
    }

    /**
     * Versions below 999 get hot_water.xml and 999 or above get hot_water.min.1000.xml; the type
     * branches all pick the same file. For example, "984" keeps hot_water.xml, while "999" and
     * "1000" take the min.1000 file.
     */
    @Override
    protected void initialize() {
        String type = ControllerVersionManager.getType();
        String ver = ControllerVersionManager.getVer();
        if (ver == null) {
            finish();
            return;
        }
        int version = Integer.parseInt(ver.substring(1));
        try {
            if (version < 85 && Integer.parseInt(ver) < 999) {
                if (type.charAt(1) == '7') {
                    settingsXmlFile = "hot_water.xml";
                } else if (type.charAt(1) == '1' && type.charAt(2) == '0') {
                    settingsXmlFile = "hot_water.xml";
                } else {
                    settingsXmlFile = "hot_water.xml";
                }
            } else {
                if (Integer.parseInt(ver) < 999) {
                    settingsXmlFile = "hot_water.xml";
                } else {
                    settingsXmlFile = "hot_water.min.1000.xml";
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            settingsXmlFile = "hot_water.xml";
        }
    }

    /**
     * Inserts the timetable button at pos so it keeps its place among the XML fields.
     */
    @Override
    public void LoadCustomView(SettingSubMenuField mf, int pos) {
        super.LoadCustomView(mf, pos);
        View ctf = null;
        if (mf.getFieldstype().equals("time_selection")) {
            ctf = makeTimeSelection(mf);
            lvSubmenuFields.addView(ctf, pos);
        }
    }

    /**
     * Builds a button field that opens the weekly timetable; the help icon shows the field's title
     * and help text.
     */
    public View makeTimeSelection(final SettingSubMenuField f) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(
                showTabletLayout() ? R.layout.tablet_load_timer_field : R.layout.load_timer_field,
                //inflates the layout for one setting field
                null);
        Button timetablebtn = (Button) v.findViewById(R.id.button);

        ImageView imgHelp = (ImageView) v.findViewById(R.id.imgHelp);

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTip(
                        LanguageLoaderSingleton.getStringFromLanguage(
                                f.getFieldsTxtId()),
                        LanguageLoaderSingleton.getStringFromLanguage(
                                f.getFieldshelptxtid()));
            }
        });
        timetablebtn.setText(
                LanguageLoaderSingleton.getStringFromLanguage(f.getFieldsTxtId()));
        timetablebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get our saved values, or the ones we loaded initially
                Map<String, String> values = settingValues;
                Intent i = new Intent(HotWaterSetupActivity.this,
                        TimeManagementActivity.class);
                //add the values to the intent and start the activity
                i.putExtra("monday", values.get("monday"));
                i.putExtra("tuesday", values.get("tuesday"));
                i.putExtra("wednesday", values.get("wednesday"));
                i.putExtra("thursday", values.get("thursday"));
                i.putExtra("friday", values.get("friday"));
                i.putExtra("saturday", values.get("saturday"));
                i.putExtra("sunday", values.get("sunday"));
                try {
                    // Passes the XML name up to its first dot, so "hot_water.min.1000.xml" sends
                    // "hot_water".
                    i.putExtra("menu", settingsXmlFile.split("\\.")[0]);
                } catch (IndexOutOfBoundsException e) {
                    Logs.getInstance().createLog(
                            "An error happened splitting the xml file for timetable");
                }
                // Set before starting so onResume knows this resume is a return from the
                // timetable.
                enteredTimeTable = true;
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads TimeManagementActivity's static results only after a visit from this screen,
        // clearing the flag first so a later resume skips them.
        if (enteredTimeTable) {
            enteredTimeTable = false;
            if (TimeManagementActivity.changed) {

                for (int i = 0; i < 7; i++) {
                    // split the name of the field because it's
                    // <namespace.fieldname>
                    String[] nameSpace = TimeManagementActivity.selectedValueStrings[i].split(
                            "\\.");
                    // Only the part after the dot keys settingValues, which matches the day keys
                    // read when the timetable was opened.
                    settingValues.put(nameSpace[1],
                            TimeManagementActivity.selectedValues[i]);
                }

            }
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }

}
