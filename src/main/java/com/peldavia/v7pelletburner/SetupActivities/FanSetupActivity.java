/*
 * Drives the fan settings screen and draws a two-series graph of fan and exhaust values at 10%,
 * 50% and 100%. assignGraphValues rebuilds the graph lists from settingValues. saveValues updates
 * settingValues and redraws the graph before the background save, so the graph shows the new value
 * at once.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.SetupGraphMaker;

import java.util.ArrayList;
import java.util.List;

public class FanSetupActivity extends SetupBaseActivity {
	List<List<String>> yVals;
	List<Integer> colors;

	List<String> labels;
	List<String> xVals;
	List<String> fan1;
	List<String> fan2;
	SetupGraphMaker setupGraphMaker;

	@Override
	protected void initialize() {
		settingsXmlFile = "fan.xml";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().trackScreenView("Fan");
	}

	@Override
	public void LoadCustomView(SettingSubMenuField settingSubMenuField, int order) {
		super.LoadCustomView(settingSubMenuField, order);

		// There is no field-type check: each call appends a new graph to the end of the list, and
		// setupGraphMaker keeps only the latest one.
		lvSubmenuFields.addView(makeGraph());
	}

	public View makeGraph() {
		assignGraphValues();
		setupGraphMaker = new SetupGraphMaker(this, this.showTabletLayout());
		setupGraphMaker.updateGraphData(xVals, yVals, colors, labels);
		return setupGraphMaker.GetGraphView();
	}

	@Override
	public void saveValues(SettingSubMenuField settingSubMenuField) {
		// The value is stored under the part of Fieldudp after the first dot, so assignGraphValues
		// reads it when the graph is rebuilt.
		settingValues.put(settingSubMenuField.Fieldudp.split("\\.")[1],
				settingSubMenuField.FieldValue);

		saveTask = new SaveSettingTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The graph is redrawn in onPreExecute, before the save runs, so it reflects the
				// edited value even if the save fails.
				assignGraphValues();
				setupGraphMaker.updateGraphData(xVals, yVals, colors, labels);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
				}

			}
		};
		saveTask.execute(settingSubMenuField);
	}

	public void assignGraphValues() {
		// Fresh lists are built on each call instead of clearing the old ones.
		fan1 = new ArrayList<String>();
		fan2 = new ArrayList<String>();
		yVals = new ArrayList<List<String>>();
		xVals = new ArrayList<String>();
		colors = new ArrayList<Integer>();
		labels = new ArrayList<String>();

		xVals.add("10%");
		xVals.add("50%");
		xVals.add("100%");

		// Series one is fan speed and series two is exhaust. Keys missing from settingValues add
		// null points.
		fan1.add(settingValues.get("speed_10"));
		fan1.add(settingValues.get("speed_50"));
		fan1.add(settingValues.get("speed_100"));
		
		fan2.add(settingValues.get("exhaust_10"));
		fan2.add(settingValues.get("exhaust_50"));
		fan2.add(settingValues.get("exhaust_100"));

		yVals.add(fan1);
		yVals.add(fan2);

		// Colors and labels follow series order: red for fan, blue for exhaust.
		colors.add(Color.RED);
		colors.add(Color.BLUE);

		labels.add(LanguageLoaderSingleton
				.getStringFromLanguage("lng_fan_effect_graph"));
		labels.add(LanguageLoaderSingleton
				.getStringFromLanguage("lng_smoke_effect_graph"));
	}

	@Override
	public void onNotConnected() {
		// No action
	}

	@Override
	public void onConnected() {
	}
}
