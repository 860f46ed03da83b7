/*
 * Drives the boiler settings screen. It picks the settings XML from the controller version, and on
 * tablets it shows tiles that open the other setup screens. A time_selection field opens
 * TimeManagementActivity with the current weekday values and sets enteredTimeTable. On the next
 * onResume, the changed weekday values are copied back into settingValues if
 * TimeManagementActivity.changed is true. The flag makes that copy happen only once per visit.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.TimeManagementActivity;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

import java.util.Map;

public class BoilerSetupActivity extends SetupBaseActivity implements
		View.OnClickListener {
	/**
	 * Set just before the time table opens and cleared on the next resume, so only that return
	 * copies weekday values back.
	 */
	boolean enteredTimeTable;
	/**
	 * Tiles and labels are assigned only on tablets by setupTopIcons; on phones they stay null.
	 */
	RelativeLayout o2;
	RelativeLayout pump;
	RelativeLayout fan;
	RelativeLayout ignition;
	RelativeLayout regulation;
	RelativeLayout cleaning;
	RelativeLayout advanced;

	TextView o2text;
	TextView pumptext;
	TextView cleaningtext;
	TextView fantext;
	TextView ignitiontext;
	TextView regulationtext;
	TextView advancedtext;

	@Override
	protected void initialize() {
		// The version is checked for null first, so a missing version closes the screen before
		// anything is parsed.
		String hwType = ControllerVersionManager.getType();
		String version = ControllerVersionManager.getVer();
		if (version == null) {
			this.finish();
			return;
		}
		// Digits after the first character are compared against 85. For "980", 80 < 85 and 980 <
		// 999, so the first branch is taken. For "1003", 3 < 85 but 1003 is not below 999, so it
		// falls to the 1004 check and gives boiler.xml. "1004" gives boiler.min.1004.xml.
		int ver = Integer.parseInt(version.substring(1));
		try {
			if ((ver < 85) && Integer.parseInt(version) < 999) {

				// Every hardware-type branch selects boiler.xml, so the file depends only on the
				// version.
				if (hwType.charAt(1) == '7') {
					settingsXmlFile = "boiler.xml";
				} else if (hwType.charAt(1) == '1' && hwType.charAt(2) == '0') {
					settingsXmlFile = "boiler.xml";
				} else {
					settingsXmlFile = "boiler.xml";
				}
			} else if (Integer.parseInt(version) < 1004)
				settingsXmlFile = "boiler.xml";
			else
				settingsXmlFile = "boiler.min.1004.xml";
		} catch (IndexOutOfBoundsException e) {
			// A hardware type shorter than its checked indexes lands here and falls back to
			// boiler.xml.
			e.printStackTrace();
			settingsXmlFile = "boiler.xml";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTopIcons();
	}

	@Override
	public void LoadCustomView(SettingSubMenuField settingSubMenuField, int order) {
		// The base class handles the standard field types first; only time_selection rows are
		// added here, at position order.
		super.LoadCustomView(settingSubMenuField, order);
		if (settingSubMenuField.getFieldstype().equals("time_selection")) {
			lvSubmenuFields.addView(makeTimeSelection(settingSubMenuField),
					order);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (enteredTimeTable) {
			enteredTimeTable = false;
			if (TimeManagementActivity.changed) {
				// Seven entries, one per weekday, are read from TimeManagementActivity's static
				// arrays. Index 1 after the dot is the settingValues key; for example, "a.monday"
				// stores into "monday".
				for (int i = 0; i < 7; i++) {
					String[] booleanAndLoadTimer = TimeManagementActivity.selectedValueStrings[i]
							.split("\\.");
					String weekDayBooleanValue = booleanAndLoadTimer[1];
					settingValues.put(weekDayBooleanValue,
							TimeManagementActivity.selectedValues[i]);
				}

			}
		}
		// Tracking happens on every resume, including returns from the time table.
		App.getApp().trackScreenView("Boiler Setup");
	}

	public View makeTimeSelection(
			final SettingSubMenuField settingSubMenuField) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout = inflater.inflate(
				showTabletLayout() ? R.layout.tablet_load_timer_field	: R.layout.load_timer_field, null);

		ImageView helpButton = (ImageView) inflatedLayout
				.findViewById(R.id.imgHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTip(LanguageLoaderSingleton
						.getStringFromLanguage(settingSubMenuField
								.getFieldsTxtId()), LanguageLoaderSingleton
						.getStringFromLanguage(settingSubMenuField
								.getFieldshelptxtid()));
			}
		});

		CustomButtonRegularSans timeSelectionButton = (CustomButtonRegularSans) inflatedLayout
				.findViewById(R.id.button);
		timeSelectionButton.setText(LanguageLoaderSingleton
				.getStringFromLanguage(settingSubMenuField.getFieldsTxtId()));
		timeSelectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This is the live settingValues map, so each day value sent reflects the latest
				// edits or copies from onResume. A missing day gives a null extra.
				Map<String, String> aMapForTimeManageMent = settingValues;

				Intent intent = new Intent(BoilerSetupActivity.this,
						TimeManagementActivity.class);

				intent.putExtra("monday",
						aMapForTimeManageMent.get("monday"));
				intent.putExtra("tuesday",
						aMapForTimeManageMent.get("tuesday"));
				intent.putExtra("wednesday",
						aMapForTimeManageMent.get("wednesday"));
				intent.putExtra("thursday",
						aMapForTimeManageMent.get("thursday"));
				intent.putExtra("friday",
						aMapForTimeManageMent.get("friday"));
				intent.putExtra("saturday",
						aMapForTimeManageMent.get("saturday"));
				intent.putExtra("sunday",
						aMapForTimeManageMent.get("sunday"));

				try {
					// The menu name is the file name before its first dot, for example
					// "boiler.min.1004.xml" gives "boiler".
					String fileNameSplit = settingsXmlFile.split("\\.")[0];
					intent.putExtra("menu", fileNameSplit);
					intent.putExtra("reduction",
							settingValues.get("reduction"));

				} catch (IndexOutOfBoundsException e) {
					Logs.getInstance().createLog(
							"An error happened splitting the xml file for timetable");
				}

				// The flag is set before startActivity so the onResume that follows the time table
				// sees it.
				enteredTimeTable = true;
				startActivity(intent);
			}
		});

		return inflatedLayout;
	}
private void setupTopIcons(){
	// Top tiles exist only in the tablet layout; on phones this returns early and onClick is never
	// registered.
	if (!showTabletLayout()) {
		return;
	}
	o2 = (RelativeLayout) findViewById(R.id.o2);
	cleaning = (RelativeLayout) findViewById(R.id.Rensning);
	regulation = (RelativeLayout) findViewById(R.id.Regulering);
	fan = (RelativeLayout) findViewById(R.id.Blaeser);
	ignition = (RelativeLayout) findViewById(R.id.Eltaender);
	pump = (RelativeLayout) findViewById(R.id.Pumpe);
	advanced = (RelativeLayout) findViewById(R.id.Advanced);
	o2.setOnClickListener(this);
	cleaning.setOnClickListener(this);
	regulation.setOnClickListener(this);
	fan.setOnClickListener(this);
	ignition.setOnClickListener(this);
	pump.setOnClickListener(this);
	advanced.setOnClickListener(this);
	o2text = (TextView) findViewById(R.id.o2text);
	cleaningtext = (TextView) findViewById(R.id.Rensningtext);
	regulationtext = (TextView) findViewById(R.id.Reguleringtext);
	fantext = (TextView) findViewById(R.id.Blaesertext);
	ignitiontext = (TextView) findViewById(R.id.Eltaendertext);
	pumptext = (TextView) findViewById(R.id.Pumpetext);
	advancedtext = (TextView) findViewById(R.id.Advancedtext);

	o2text.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_oxygen"));
	cleaningtext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_cleaning"));
	regulationtext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_regulation"));
	fantext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_fan"));
	ignitiontext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_ignition"));
	pumptext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_pump"));
	advancedtext.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_advanced"));
	// Tiles are made visible only after their listeners and localized labels are set.
	o2.setVisibility(View.VISIBLE);
	cleaning.setVisibility(View.VISIBLE);
	fan.setVisibility(View.VISIBLE);
	regulation.setVisibility(View.VISIBLE);
	ignition.setVisibility(View.VISIBLE);
	pump.setVisibility(View.VISIBLE);
	advanced.setVisibility(View.VISIBLE);
}

	@Override
	public void onNotConnected() {
		// No action
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onClick(View v) {
		// Every tapped tile animates first. Each id test is independent, and an unmatched id only
		// animates.
		animateView(v);
		if (v.getId() == R.id.o2) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					OxygenSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Rensning) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					CleaningSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Regulering) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					RegulationSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Blaeser) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					FanSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Eltaender) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					IgnitionSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Pumpe) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					PumpSetupActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.Advanced) {
			Intent intent = new Intent(BoilerSetupActivity.this,
					AdvancedSetupActivity.class);
			startActivity(intent);
		}
	}
}
