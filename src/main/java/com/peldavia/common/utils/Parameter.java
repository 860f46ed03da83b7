/*
 * Describes heating-system readings for display: each Parameter pairs a language reference with a
 * unit reference, and it can also hold a fixed decimal count, a current value and, for some
 * entries, a "wanted" key and value. A static initializer fills several static maps keyed by
 * reading name. parameterMaps then groups those maps under section names. Callers store raw
 * strings with setValue or setWantedValue and read them back through checkRoundOfAndNA, while
 * titles and units are translated through LanguageLoaderSingleton. checkPreferences clears stored
 * slots whose saved key no longer matches an entry in its map.
 */
package com.peldavia.common.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Parameter {
	/**
	 * The maps below are shared, mutable static state keyed by reading name, and they are filled
	 * once when the class loads.
	 */
	public static Map<String,Parameter> boiler = new HashMap<String, Parameter>();
	public static Map<String,Parameter> weather = new HashMap<String, Parameter>();
	public static Map<String,Parameter> DHW = new HashMap<String, Parameter>();
	public static Map<String,Parameter> Hopper = new HashMap<String, Parameter>();
	public static Map<String,Parameter> rtb_air = new HashMap<String, Parameter>();
	public static Map<String,Parameter> zoneTableParams = new HashMap<String, Parameter>();
	/**
	 * Each section name maps to an array of maps. The "regulation" array combines boiler and
	 * Hopper, so one section can draw on two maps.
	 */
	public static Map<String,Map<String,Parameter>[]> parameterMaps;

	static
	 {

		// The third argument fixes the displayed decimals; 0 keeps only the integer part of the
		// value.
		boiler.put("smoke_temp", new Parameter("lng_boil_3", "LNG_DEGREE",0));
		boiler.put("power_pct", new Parameter("lng_boil_4", "LNG_PERCENT"));
		boiler.put("power_kw", new Parameter("lng_boil_5", "LNG_KW",1));
		boiler.put("photo_level", new Parameter("lng_boil_6", "LNG_LUX"));
		boiler.put("shaft_temp", new Parameter("lng_boil_7", "LNG_DEGREE"));
		boiler.put("internet_uptime",  new Parameter("lng_boil_9", "LNG_PERCENT"));
		boiler.put("flow1",  new Parameter("lng_boil_10", "LNG_LITER"));
		// Each later put under the empty key replaces the earlier one, so after this block the
		// boiler map holds only the lng_boil_0 entry under "".
		boiler.put("",  new Parameter("lng_boil_11", "LNG_DEGREE"));
		boiler.put("oxygen", new Parameter("lng_boil_12", "LNG_PERCENT"));
		boiler.put("corr_low", new Parameter("lng_boil_14", "LNG_PERCENT"));
		boiler.put("corr_medium", new Parameter("lng_boil_15", "LNG_PERCENT"));
		boiler.put("corr_high", new Parameter("lng_boil_16", "LNG_PERCENT"));
		boiler.put("return_temp", new Parameter("lng_boil_17", "LNG_DEGREE"));
		boiler.put("boiler_gain_p", new Parameter("lng_boil_18", ""));
		boiler.put("boiler_gain_i", new Parameter("lng_boil_19",""));
		boiler.put("",  new Parameter("lng_boil_20","LNG_DEGREE"));
		boiler.put("diff_over", new Parameter("lng_boil_21","LNG_DEGREE"));
		boiler.put("co_level", new Parameter("lng_boil_23","lng_bp"));
		boiler.put("",  new Parameter("lng_boil_0",""));
		boiler.put("fan_speed_percent", new Parameter("LNG_SETUP_KOMP_RENS_EFFEKT", "LNG_PERCENT"));
		boiler.put("airflow", new Parameter("LNG_AIR_FLOW", "LNG_CUBIT_METER_HOUR"));
		boiler.put("boiler_vacuum", new Parameter("drift_boiler_vacuum", "LNG_PA"));


		//adding wanted to oxygen
		Parameter oxygenParameter = boiler.get("oxygen");
		// This lookup must come after the "oxygen" put above, or get returns null and setWanted
		// throws.
		oxygenParameter.setWanted("oxygen_ref", "LNG_PERCENT");
		Hopper.put("auger_capacity",  new Parameter("lng_hopper_2", "LNG_GRAM"));
		Hopper.put("consumption",  new Parameter("lng_hopper_3", "LNG_KG"));
		Hopper.put("consumption_total", new Parameter("lng_hopper_4", "LNG_KG"));
		Hopper.put("trip1", new Parameter("lng_hopper_5", "LNG_KG"));
		// As in boiler, repeated "" keys overwrite each other, so the last one (lng_hopper_0) is
		// the one kept.
		Hopper.put("",  new Parameter("lng_hopper_6", "LNG_DEGREE"));
		Hopper.put("kw_min", 					new Parameter("lng_hopper_7", "LNG_KW"));
		Hopper.put("kw_max",  				new Parameter("lng_hopper_8", "LNG_KW"));
		Hopper.put("feed_low", 					new Parameter("lng_hopper_9", "LNG_PERCENT"));
		Hopper.put("feed_high", 		 		new Parameter("lng_hopper_10", "LNG_PERCENT"));
		Hopper.put("",   				new Parameter("lng_hopper_11", "LNG_DEGREE"));
		Hopper.put("",   				new Parameter("lng_hopper_12", "LNG_DEGREE"));
		Hopper.put("trip2", 			new Parameter("lng_hopper_13", "LNG_KG"));
		Hopper.put("distance", 			new Parameter("lng_hopper_14", "LNG_CM"));
		Hopper.put("", 	  	 			new Parameter("lng_hopper_15", "LNG_DEGREE"));
		Hopper.put("", 		 			new Parameter("lng_hopper_16", "LNG_DEGREE"));
		Hopper.put("", 		new Parameter("lng_hopper_17", "LNG_DEGREE"));
		Hopper.put("", 				new Parameter("lng_hopper_18", "LNG_DEGREE"));
		Hopper.put("", 			new Parameter("lng_hopper_0", ""));
		Hopper.put("pressure", 			new Parameter("lng_pressure", "LNG_BAR"));


		//DHW params
		DHW.put("diff_under", new Parameter("lng_dhw_3", "LNG_DEGREE"));
		DHW.put("heat_vvb_consumption",  new Parameter("lng_dhw_4", "LNG_PERCENT"));
		// Only the last "" entry, lng_dhw_0, stays in DHW.
		DHW.put("",  new Parameter("lng_dhw_5","LNG_DEGREE"));
		DHW.put("output", new Parameter("lng_dhw_6", ""));

		DHW.put("sun_temp", new Parameter("lng_dhw_7", "LNG_DEGREE"));
		DHW.put("sun_dhw_temp", new Parameter("lng_dhw_8", "LNG_DEGREE"));
		DHW.put("sun2_temp", new Parameter("lng_dhw_9", "LNG_DEGREE"));
		DHW.put("",  new Parameter("lng_dhw_10", "LNG_DEGREE"));
		DHW.put("sun_pumpspeed", 					new Parameter("lng_dhw_11", "LNG_PERCENT"));
		DHW.put("sun_power_kw", 					new Parameter("lng_dhw_12", "LNG_KW"));
		DHW.put("",  				new Parameter("lng_dhw_13", "LNG_DEGREE"));
		DHW.put("",  				new Parameter("lng_dhw_14", "LNG_PERCENT"));
		DHW.put("",  				new Parameter("lng_dhw_15", "LNG_DEGREE"));
		DHW.put("",  			new Parameter("lng_dhw_16", "LNG_DEGREE"));
		DHW.put("",  			new Parameter("lng_dhw_17", "LNG_DEGREE"));
		DHW.put("",  					new Parameter("lng_dhw_18", "LNG_DEGREE"));
		DHW.put("",  				new Parameter("lng_dhw_0", ""));

		//weather params
		weather.put("wind_speed", 				new Parameter("lng_weather_2", "LNG_METERSECOND"));
		weather.put("wind_direction", 			new Parameter("lng_weather_3", ""));
		weather.put("humidity", 				new Parameter("lng_weather_4", "LNG_PERCENT"));
		weather.put("air_pressure", 		new Parameter("lng_weather_5", "LNG_HPA"));
		weather.put("mean_out_temp", 				new Parameter("lng_weather_6", "LNG_DEGREE"));
		weather.put("external_temp", 						new Parameter("lng_weather_7", "LNG_DEGREE",1));
		weather.put("chill_out", 				new Parameter("lng_weather_8", "LNG_DEGREE"));
		weather.put("clouds",      						new Parameter("lng_weather_9", "LNG_PERCENT"));
		weather.put("forward_temp",   	new Parameter("lng_weather_10", "LNG_DEGREE"));
		weather.put("out_temp_for_weather",   	new Parameter("lng_weather_1", "LNG_DEGREE"));
		weather.put("mean2_out_temp",  new Parameter("lng_weather_11", "LNG_DEGREE"));
		weather.put("chill2_out", 			new Parameter("lng_weather_12", "LNG_DEGREE"));
		weather.put("forward2_temp", 		new Parameter("lng_weather_13", "LNG_DEGREE"));
		// Only the last "" entry, lng_weather_0, stays in weather.
		weather.put("", 		new Parameter("lng_weather_14", "LNG_DEGREE"));
		weather.put("", 		new Parameter("lng_weather_15", "LNG_DEGREE"));
		weather.put("", 		new Parameter("lng_weather_16", "LNG_DEGREE"));
		weather.put("", 		new Parameter("lng_weather_17", "LNG_DEGREE"));
		weather.put("", 		new Parameter("lng_weather_18", "LNG_DEGREE"));
		weather.put("", 		new Parameter("lng_weather_0", ""));
		//adding wanted to temperature
		Parameter forwardTempParameter = weather.get("forward_temp");
		// forward_temp and forward2_temp get their wanted keys here, after both have been put into
		// weather.
		forwardTempParameter.setWanted("forward_ref", "LNG_DEGREE");
		Parameter forward2TempParameter2 = weather.get("forward2_temp");
		forward2TempParameter2.setWanted("forward2_ref", "LNG_DEGREE");


		// The arrays hold the map objects themselves, not copies. rtb_air is still empty at this
		// point, and the entries added to it further down still show under "air".
		parameterMaps = new HashMap<>();
		parameterMaps.put("boiler",new Map[]{boiler});
		parameterMaps.put("hopper",new Map[]{Hopper});
		parameterMaps.put("regulation",new Map[]{boiler,Hopper});
		parameterMaps.put("auger",new Map[]{Hopper});
		parameterMaps.put("hot_water",new Map[]{DHW});
		parameterMaps.put("air", new Map[]{rtb_air});

		//ZoneTableParams

		zoneTableParams.put("forward_ref",new Parameter("weather_table_wanted_t6","LNG_DEGREE"));
		zoneTableParams.put("forward_temp",new Parameter("weather_table_actual_t6","LNG_DEGREE"));
		zoneTableParams.put("house_valve_state",new Parameter("weather_table_valve","LNG_PERCENT"));
		zoneTableParams.put("chill_out",new Parameter("weather_table_actual_t5","LNG_DEGREE"));
		zoneTableParams.put("weather1_out",new Parameter("lng_weather_calc","LNG_DEGREE"));

		zoneTableParams.put("forward2_ref",new Parameter("weather_table_wanted_t6","LNG_DEGREE"));
		zoneTableParams.put("forward2_temp",new Parameter("weather_table_actual_t6","LNG_DEGREE"));
		zoneTableParams.put("house2_valve_state",new Parameter("weather_table_valve","LNG_PERCENT"));
		zoneTableParams.put("chill2_out",new Parameter("weather_table_actual_t5","LNG_DEGREE"));
		zoneTableParams.put("weather2_out",new Parameter("lng_weather_calc","LNG_DEGREE"));

		// These are separate Parameter objects with the same references as the boiler entries, so
		// values set on boiler entries do not appear here.
		rtb_air.put("oxygen", new Parameter("lng_boil_12", "LNG_PERCENT"));
		rtb_air.put("corr_low", new Parameter("lng_boil_14", "LNG_PERCENT"));
		rtb_air.put("corr_medium", new Parameter("lng_boil_15", "LNG_PERCENT"));
		rtb_air.put("corr_high", new Parameter("lng_boil_16", "LNG_PERCENT"));
		rtb_air.put("smoke_temp", new Parameter("lng_boil_3", "LNG_DEGREE",0));
		rtb_air.put("power_pct", new Parameter("lng_boil_4", "LNG_PERCENT"));
		rtb_air.put("power_kw", new Parameter("lng_boil_5", "LNG_KW",1));
		rtb_air.put("photo_level", new Parameter("lng_boil_6", "LNG_LUX"));
		rtb_air.put("shaft_temp", new Parameter("lng_boil_7", "LNG_DEGREE"));
		rtb_air.put("internet_uptime", new Parameter("lng_boil_9", "LNG_PERCENT"));

	}

	/**
	 * Splits on a literal dot. With no dot the value is returned unchanged. With decs 0 only the
	 * integer part is returned; otherwise the fraction is cut, not rounded, to decs characters,
	 * e.g. "21.56" with decs 1 gives "21.5". The fraction needs at least decs characters, or
	 * substring throws.
	 */
	public String getStringWithNumberOfDecimals(String value, int decs){
		String[] parts = value.split("\\.");
		if (parts.length > 1){
			if(decs==0){
					return parts[0];
			} else {
				String temp = parts[1].substring(0, decs);
				value=parts[0]+"."+temp;
			}
		}
		return value;
	}

	/**
	 * -1 means no decimal trimming. Only the three-argument constructor sets another value.
	 */
	int NumberOfDecimals = -1;

	public Parameter(String langRef,
					 String unit, int decs) {
		// Delegates to the two-argument constructor first, then sets the decimal count.
		this(langRef, unit);
		NumberOfDecimals=decs;
	}

	public Parameter(String langRef,
					 String unit) {
		this.langRef = langRef;
		this.unit = unit;
	}
	public String getLangRef() {
		// Returns the translated text, not the stored reference.
		return LanguageLoaderSingleton.getStringFromLanguage(langRef);
	}
	public void setLangRef(String langRef) {
		this.langRef = langRef;
	}
	public String getValue() {
		return checkRoundOfAndNA(value);
	}

	/**
	 * A null value gives "". The exact strings "999.9" and "999.8" become "N/A" only when the raw
	 * unit reference is LNG_DEGREE. Any other value is trimmed to NumberOfDecimals when that is
	 * set, e.g. a power_kw value of "3.47" becomes "3.4".
	 */
	public  String checkRoundOfAndNA(String value) {
		if (value!=null) {
			// The match is exact text, so "999.90" is not caught. The unit check compares the
			// untranslated reference.
			if ((value.equals("999.9") || value.equals("999.8")) && unit.equals("LNG_DEGREE")) {
				return "N/A";
			} else {
				if (NumberOfDecimals!=-1){
					value = getStringWithNumberOfDecimals(value,NumberOfDecimals);
				}
				return value;
			}
		} else {
		return "";
		}
	}

	/**
	 * Keeps the translated title up to its first "(" and appends " (unit)" only when the unit is
	 * non-empty, e.g. title "Power" with unit "kW" gives "Power (kW)".
	 */
	public String getTitleAndUnit(){
		String UnitToShow="";
		if(!getUnit().equals("")) {
			UnitToShow=" ("+getUnit()+")";
		}
		return getLangRef().split("\\(")[0]+UnitToShow;
	}


	String langRef;

	public void setValue(String value) {
		this.value = value;
	}
	String value;

	public String getUnit() {
		// When the lookup returns the text "null" the unit becomes empty. Otherwise parentheses
		// are stripped, so "(kW)" gives "kW".
		String unit = LanguageLoaderSingleton.getStringFromLanguage(this.unit);
		if (!unit.equals("null")) {
			unit = unit.replace("(", "").replace(")", "");
		} else {unit = "";}
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRawUnitLangRef() {
		return unit;
	}

	String unit;
	String wantedKey;
	String wantedUnit;

	/**
	 * Returns the same field as getWantedKey.
	 */
	public String getWanted() {
		return wantedKey;
	}

	public void setWanted(String wanted_ref, String wantedUnit) {
		this.wantedKey = wanted_ref;
		this.wantedUnit = wantedUnit;
	}

	public String getWantedKey() {
		return wantedKey;
	}

	/**
	 * Applies the same N/A and decimal rules as getValue, using this parameter's own unit and
	 * decimal count.
	 */
	public String getWantedValue() {
		return checkRoundOfAndNA(wantedValue);
	}


	String wantedValue;

	public void setWantedValue(String wantedValue) {
		this.wantedValue = wantedValue;
	}
	public String getWantedUnit() {
		// Translates this parameter's main unit reference and strips parentheses. Unlike getUnit,
		// it does not map the text "null" to "".
		return LanguageLoaderSingleton.getStringFromLanguage(unit).replace("(", "").replace(")","");
	}

	public String getRawWantedUnit() {
		return unit;
	}


	/**
	 * Each preference prefix is checked against one map; zoneTableParams is not checked.
	 */
	public static void checkAllPreferences(Context context) {
			checkPreferences(context,"kedel",boiler);
			checkPreferences(context,"vvb",DHW);
			checkPreferences(context,"silo",Hopper);
			checkPreferences(context,"vejr",weather);
			checkPreferences(context,"air",rtb_air);
	}

	/**
	 * Scans ten slots, prefKey1 to prefKey10. A slot holding a non-empty key that is missing from
	 * the map is reset to "". Empty slots are left alone, and any exception while reading also
	 * resets the slot.
	 */
	public static void checkPreferences(Context context, String prefKey, Map<String,Parameter> parameters) {
		int length=10;
		for (int i = 0; i <length;i++){
			// For example, prefix "kedel" with i = 0 gives "kedel1".
			String key = prefKey +""+(i+1);
			try {
				String key_value = SecurePreferences.getStringPreference(context, key);

				if (!key_value.equals("") && parameters.get(key_value)==null ) {
					//if key_value is not empty and there is no param for that key, we reset it
					SecurePreferences.savePreferences(context,key,"");
				}
			} catch (Exception e){
				SecurePreferences.savePreferences(context,key,"");
			}
		}
	}

	@Override
	public String toString() {
		// Uses the raw langRef, not the translated title, and puts no space between the value and
		// the unit.
		return langRef.split("\\(")[0]+" "+getValue()+getUnit();
	}

	public String getValueAndUnit() {
		// Value and translated unit are joined with no separator.
		return getValue()+getUnit();
	}
}
