/*
 * Drives the external feed settings screen from one fixed XML file and closes itself whenever the
 * connection drops. A time_selection field adds a row with a help icon and a button. The button
 * opens TimeManagementActivityRework with the UDP prefix "vacuum.", unless the connection is
 * read-only.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.TimeManagementActivityRework;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

public class ExternalFeedSetupActivity extends SetupBaseActivity {

	@Override
	protected void initialize() {
		// Still throws on a non-numeric version even though the parsed number is not used.
		String version = ControllerVersionManager.getVer();
		if (version == null) {
			this.finish();
			return;
		}
		int ver = Integer.parseInt(version.substring(1));
		settingsXmlFile = "ext_feed.xml";
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onNotConnected() {
		// Unlike the other setup screens, losing the connection closes this screen.
		this.finish();
	}

	@Override
	public void LoadCustomView(SettingSubMenuField settingSubMenuField,
			int order) {
		// The base class builds standard fields first; time_selection rows are then inserted at
		// position order.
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
				// The help tip shows the field's localized title and help text.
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

				// In read-only mode the user gets a localized toast and the time table stays
				// closed.
				if (UDPService.isReadOnly()) {
					Toast.makeText(
							ExternalFeedSetupActivity.this,
							LanguageLoaderSingleton
									.getStringFromLanguage("lng_currently_readonly"),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The time table receives the prefix under "udp_prefix", so it works on the values
				// under that prefix; the trailing dot is part of the value.
				String udpPrefix = "vacuum.";
				Bundle bundle = new Bundle();
				bundle.putString("udp_prefix", udpPrefix);

				Intent intent = new Intent(ExternalFeedSetupActivity.this,
						TimeManagementActivityRework.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return inflatedLayout;
	}

}
