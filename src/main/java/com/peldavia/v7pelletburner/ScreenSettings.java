package com.peldavia.v7pelletburner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Parameter;
import com.peldavia.common.utils.SecurePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Chooses the reading shown in each row of the main screen's panels. Slot n of a panel is the
 * preference prefix+n and holds a key of the panel's parameter map; the "" key hides the row.
 */
public class ScreenSettings extends BaseActivity {

    /**
     * Set when a slot changes; the main screen rebuilds its panels on resume and clears it.
     */
    public static boolean changedScreenSettings;

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_screen_settings, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) v.findViewById(R.id.txtHeaderTop)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_screen"));
        TextView txtBack = (TextView) v.findViewById(R.id.txtBack);
        txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The slot counts are those of the main screen's panels.
        LinearLayout container = (LinearLayout) v.findViewById(R.id.screen_settings_container);
        addPanel(container, "lng_setup_screen_boiler_header", "kedel", Parameter.boiler, 10);
        addPanel(container, "lng_button_hopper", "silo", Parameter.Hopper, 10);
        addPanel(container, "lng_button_dhw", "vvb", Parameter.DHW, 10);
        addPanel(container, "lng_button_weather", "vejr", Parameter.weather, 5);
    }

    private void addPanel(LinearLayout container, String titleKey, String prefix, Map<String, Parameter> parameters, int slots) {
        TextView title = new TextView(this);
        title.setText(LanguageLoaderSingleton.getStringFromLanguage(titleKey));
        container.addView(title);

        // Sorted, so "" (shown with its own "none" text) comes first.
        final List<String> keys = new ArrayList<String>(new TreeSet<String>(parameters.keySet()));
        List<String> titles = new ArrayList<String>();
        for (String key : keys) {
            titles.add(parameters.get(key).getTitleAndUnit());
        }

        for (int i = 1; i <= slots; i++) {
            final String pref = prefix + i;

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(this);
            label.setText(String.valueOf(i));
            row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            Spinner spinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(Math.max(0, keys.indexOf(SecurePreferences.getStringPreference(this, pref))));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports its first selection, which is the stored one.
                    String key = keys.get(position);
                    if (!key.equals(SecurePreferences.getStringPreference(ScreenSettings.this, pref))) {
                        SecurePreferences.savePreferences(ScreenSettings.this, pref, key);
                        changedScreenSettings = true;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            row.addView(spinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4));
            container.addView(row);
        }
    }
}
