/*
 * Shows the controller's advanced settings, read over UDP, with one wide fixed range for every
 * field. getData combines a full advanced read with three live operation readings into one map.
 * updateAllValueFieldsFromNewSettingsValues then fills each value view from settingValues or from
 * otherNamespaceValues, depending on the view's tag.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.FieldMinMax;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.App;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AdvancedSetupActivity extends SetupBaseActivity {

	UdpateAllFields updater;
	Handler mHandler;
	Runnable runner;

	@Override
	protected void initialize() {
		settingsXmlFile = "advanced.xml";

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().trackScreenView("Settings - Advanced");
	}

	@Override
	protected void updateAllValueFieldsFromNewSettingsValues() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		try {
			for (View view : valueFields) {
				// Each tag is read as "namespace.key": index 0 is the namespace and index 1 is the
				// key, so a tag without a dot throws.
				String udpId = view.getTag().toString();
				FieldMinMax fieldMinMax = minMaxFromUdpValue.get(udpId);

				// Local namespace
				if (settingValues.containsKey(udpId.split("\\.")[1])) {
					String value = settingValues.get(udpId.split("\\.")[1]);

					((TextView) view).setText(value);
				}

				// Other namespace
				else if (otherNamespaceValues.containsKey(udpId.split("\\.")[0])) {

					// Example: tag "a.b" reads otherNamespaceValues.get("a").get("b").
					String name = udpId.split("\\.")[0];
					String value = udpId.split("\\.")[1];
					String giveValue = otherNamespaceValues.get(name).get(
							value);

					((TextView) view).setText(giveValue);

				}
			}
		} catch (Exception e) {
			// One exception ends the whole loop, so views after the failing one keep their old
			// text.
			Logs.getInstance().createLog("Error updating data -- " + e.toString());
		}
	}

	@Override
	public Map<String, String> getData(String prefix) throws ParseException {
		try {
			// The "*" wildcard reads every advanced value; the prefix argument is not used.
			Map<String, String> ret = UDPService.getInstance().advancedRequest(
					"*");

			Logs.getInstance().createLog("recieved adavnced data -- " + ret.toString());

			Map<String, String> ret2 = UDPService.getInstance()
					.operationRequest("*");
			Map<String, String> ret3 = UDPService.getInstance()
					.operationRequest("fan_speed");

			String a1 = ret3.get("fan_speed");
			// The live fan_speed is stored as o2_power_actual and boiler_temp as
			// actual_boiler_temp, alongside oxygen, in the same map.
			ret.put("o2_power_actual", ret2.get("fan_speed"));
			ret.put("actual_boiler_temp", ret2.get("boiler_temp"));
			ret.put("oxygen", ret2.get("oxygen"));

			return ret;
		} catch (IOException e) {
			Logs.getInstance().createLog(e.toString());
			// On a network failure the error is logged and null is returned instead of a map.
			return null;
		}
	}

	@Override
	public void updateMinMaxValues(Context a) {

		// Every field of every submenu gets the same bounds with two decimals, replacing any
		// earlier limits; the Context is unused.
		for (SettingSubMenu settingSubMenu : settingMenu.getArraySettingSubMenu()) {
			List<SettingSubMenuField> settingSubMenuFields = settingSubMenu.getSettingSubMenuFields();

			for (SettingSubMenuField settingSubMenuField : settingSubMenuFields) {
				FieldMinMax fieldMinMax = new FieldMinMax();
				fieldMinMax.setDecimals(2);
				fieldMinMax.setMax(Double.MAX_VALUE);
				fieldMinMax.setMin(Double.MIN_VALUE);
				settingSubMenuField.setMinMax(fieldMinMax);

			}
		}
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onNotConnected() {

		// Do nothing
	}

}
