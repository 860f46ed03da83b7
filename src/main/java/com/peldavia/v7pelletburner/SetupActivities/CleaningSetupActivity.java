/*
 * Drives the cleaning settings screen. The version picks one of two XML files, and getData reads
 * values over UDP, reducing trip_setpoint to an on/off flag. A time_selection field adds a row
 * whose button opens TimeManagementActivityRework unless the connection is read-only.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.TimeManagementActivityRework;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

import java.io.IOException;
import java.util.Map;

public class CleaningSetupActivity extends SetupBaseActivity {
	@Override
	protected void initialize() {
		String version = ControllerVersionManager.getVer();
		if (version == null) {
			this.finish();
			return;
		}
		// For "986", 86 is not below 85, giving cleaning.min.86.xml. For "980", both checks pass,
		// giving cleaning.xml. For "1004", 4 < 85 but 1004 is not below 999, so the min.86 file is
		// used.
		int ver = Integer.parseInt(version.substring(1));
		if ((ver < 85) && Integer.parseInt(version) < 999) {
			settingsXmlFile = "cleaning.xml";
		} else {
			settingsXmlFile = "cleaning.min.86.xml";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().trackScreenView("Cleaning Setup");
	}

	@Override
	public void onConnected() {

	}

	@Override
	public Map<String, String> getData(String prefix) throws ParseException {
		try {
			// Reads every value under the given prefix in one request.
			Map<String, String> ret = UDPService.getInstance().readRequest(
					prefix);

			String tripSetpoint = ret.get("trip_setpoint");
			// Any nonzero setpoint is stored as "1", so "45" becomes "1". A "0" or a missing key
			// is left as it is, which turns the value into a flag for the screen.
			if (tripSetpoint != null && !tripSetpoint.equals("0")) {
				ret.put("trip_setpoint", "1");
			}

			return ret;
		} catch (IOException e) {
			Logs.getInstance().createLog(e.toString());
			// An IO failure is logged and null is returned instead of a map.
			return null;
		}
	}

	@Override
	public void onNotConnected() {
		// No action
	}

	@Override
	public void LoadCustomView(SettingSubMenuField settingSubMenuField, int order) {
		// The base class handles standard field types first; a time_selection field then gets its
		// row inserted at position order.
		super.LoadCustomView(settingSubMenuField, order);
		if (settingSubMenuField.getFieldstype().equals("time_selection")) {
			lvSubmenuFields.addView(makeTimeSelection(settingSubMenuField),
					order);
		}

	}

	public View makeTimeSelection(
			final SettingSubMenuField settingSubMenuField) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View inflatedLayout = inflater.inflate(
				showTabletLayout() ? R.layout.tablet_load_timer_field
						: R.layout.load_timer_field, null);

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
			public void onClick(View v) {

				// In read-only mode a localized toast is shown and the time table is not opened.
				if (UDPService.isReadOnly()) {
					Toast.makeText(
							CleaningSetupActivity.this,
							LanguageLoaderSingleton
									.getStringFromLanguage("lng_currently_readonly"),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(CleaningSetupActivity.this,
						TimeManagementActivityRework.class);
				// No extras are passed, unlike the external feed screen, which sends a udp_prefix.
				startActivity(intent);
			}
		});
		return inflatedLayout;
	}
}
