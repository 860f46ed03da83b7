/*
 * Converts metric readings into US customary units (Fahrenheit, pounds, ounces, gallons, inches,
 * feet, miles per hour, kW scaled by a BTU factor) for display, and converts user-entered values
 * back to metric. The static table maps each parameter key to a unit code. It is filled by the
 * static block, by the constructor from the Parameter maps, and lazily per submenu from that
 * submenu's XML settings file, with loaded submenus recorded in importetSetupFiles. Each public
 * convert method looks up the key, parses the string, applies the formula chosen in
 * getConvertedValue and rounds to the input's decimal count. Results are written back into the
 * caller's map, and that same map is returned.
 */
package com.peldavia.common.utils;

import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class UnitConverter {
    /**
     * Only an exact, case-sensitive match on "lang_us" makes checkIfConvertionLanguage return
     * true.
     */
    public final String[] convertLanguages = {"lang_us"};
    /**
     * Static, so it is shared by every instance: each submenu name is added only after its XML
     * units are imported, which stops convertReadValues and convertSetValues from loading the same
     * file again.
     */
    public static List<String> importetSetupFiles = new ArrayList<String>();

    /**
     * Keys take three forms: numeric series IDs as strings (matched in convertGraphValues), plain
     * names, and "submenu.field" names. A later put for the same key replaces the earlier unit
     * code.
     */
    public static final HashMap<String, Integer> convertionTable = new HashMap<>();

    /**
     * Language references compared by checkUDPUnit with case-sensitive equals; LITERHOURSTRING is
     * lower case while the others are upper case.
     */
    public static final String GRAMSTRING = "LNG_GRAM";
    public static final String LITERSTRING = "LNG_LITER";
    public static final String KILOSTRING = "LNG_KG";
    public static final String CMSTRING = "LNG_CM";
    public static final String LITERHOURSTRING = "lng_literhour";
    public static final String KWSTRING = "LNG_KW";
    public static final String DEGREESTRING = "LNG_DEGREE";
    public static final String LITERPULSSTRING = "LNG_LITERPULS";
    public static final String METERSECONDSTRING = "LNG_METERSECOND";

    /**
     * Unit codes. BAR and LITERHOUR have no case in getConvertedValue, so keys mapped to them keep
     * their numeric value and are only re-rounded.
     */
    public static final int DEGREE = 1;
    public static final int KILO = 2;
    public static final int GRAM = 3;
    public static final int METER = 4;
    public static final int LITERHOUR = 6;
    public static final int BAR = 5;
    public static final int METERSECOND = 7;
    public static final int LITER = 8;
    public static final int CM = 9;
    public static final int KW = 10;

    /**
     * The table is static, so every new instance re-puts the same Parameter entries.
     */
    public UnitConverter() {
        this.addOperationValuesToTable();
    }

    static {
        convertionTable.put("1", DEGREE);
        convertionTable.put("10", DEGREE);
        convertionTable.put("2", DEGREE);
        convertionTable.put("3", DEGREE);
        convertionTable.put("4", DEGREE);
        convertionTable.put("13", LITERHOUR);
        convertionTable.put("6", DEGREE);
        convertionTable.put("5", DEGREE);
        convertionTable.put("21", DEGREE);
        convertionTable.put("32", DEGREE);
        convertionTable.put("23", DEGREE);
        convertionTable.put("30", DEGREE);
        convertionTable.put("24", DEGREE);
        convertionTable.put("14", LITERHOUR);
        convertionTable.put("25", DEGREE);

        convertionTable.put("27", METERSECOND);
        //Mashine values
        convertionTable.put("hopper.auger_capacity", GRAM);

        convertionTable.put("outdoor_temp", DEGREE);
        convertionTable.put("boiler_temp", DEGREE);
        convertionTable.put("boiler_ref", DEGREE);
        convertionTable.put("content", KILO);

        convertionTable.put("dhw_temp", DEGREE);
        convertionTable.put("dhw_ref", DEGREE);

        //Consumption
        convertionTable.put("consumption_midnight", KILO);
        convertionTable.put("consumption_total", KILO);
        convertionTable.put("consumption_heat_vvb", KILO);

    }

    /**
     * Throws NullPointerException if lng is null, because lng.equals is called on it; logs only
     * when a match is found.
     */
    public boolean checkIfConvertionLanguage(String lng) {
        for (String convertLanguage : convertLanguages) {

            if (lng.equals(convertLanguage)) {
                Logs.getInstance().createLog("Found a language to convert -- " + convertLanguage, TimeUtils.getNow());
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the bare key with no submenu prefix and converts forward; keys missing from the
     * table keep their value.
     */
    public Map<String, String> converCustomValues(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (convertionTable.containsKey(key)) {
                int rawUnit = convertionTable.get(entry.getKey());
                values.put(entry.getKey(), getConvertedUnitValueFromString(rawUnit, value, false));
            }
        }
        return values;
    }

    public Map<String, String> convertOperationValues(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (convertionTable.containsKey(key)) {
                int rawUnit = convertionTable.get(key);
                values.put(key, getConvertedUnitValueFromString(rawUnit, value, false));
            }
        }
        return values;
    }

    /**
     * Lookups use "subMenu.key" but results are stored under the bare key. Example: subMenu
     * "hopper" with key "auger_capacity" hits GRAM, so "100" becomes 3.53 oz, is rounded to 0
     * decimals and is stored as "4.0". With a null context the XML import is skipped and only
     * units already in the table apply.
     */
    public Map<String, String> convertReadValues(Map<String, String> values, String subMenu, Context context) {
        if (!importetSetupFiles.contains(subMenu) && context != null) {
            importUnitsFromXMLFile(subMenu, context.getApplicationContext());
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (convertionTable.containsKey(subMenu + "." + key)) {
                int rawUnit = convertionTable.get(subMenu + "." + key);
                values.put(key, getConvertedUnitValueFromString(rawUnit, value, false));
            }
        }
        return values;
    }

    /**
     * Reverse direction: a US value the user entered goes back to metric. The text before the
     * first dot names the submenu to import, and context must be non-null when that submenu is not
     * yet loaded. Example: key "hopper.auger_capacity" with value "4" gives 4 / 0.0353 = 113.3,
     * stored as "113.0".
     */
    public String convertSetValues(String key, String value, Context context) {
        if (!importetSetupFiles.contains(key.split("\\.")[0])) {
            importUnitsFromXMLFile(key.split("\\.")[0], context.getApplicationContext());
        }
        if (convertionTable.containsKey(key)) {
            int rawUnit = convertionTable.get(key);
            value = getConvertedUnitValueFromString(rawUnit, value, true);
        }
        return value;
    }

    /**
     * Integer series IDs are turned into strings to match the numeric table keys, and each float
     * is converted in place with no rounding. Example: series 1 (DEGREE) at 20.0 becomes 68.0.
     */
    public HashMap<Integer, TreeMap<DateTime, Float>> convertGraphValues(HashMap<Integer, TreeMap<DateTime, Float>> dataMap) {
        for (Map.Entry<Integer, TreeMap<DateTime, Float>> entry : dataMap.entrySet()) {
            if (convertionTable.containsKey(entry.getKey().toString())) {
                int rawUnit = convertionTable.get(entry.getKey().toString());
                for (Map.Entry<DateTime, Float> entry2 : entry.getValue().entrySet()) {
                    entry2.setValue((float) getConvertedValue(rawUnit, entry2.getValue(), false));
                }
            }
        }
        return dataMap;
    }

    /**
     * Every entry is converted as kilograms to pounds, whatever its key. Each comma-separated item
     * is converted separately and the result keeps a trailing comma. Example: "10,20" becomes
     * "22.0,44.0,". Items that fail to parse are kept as they were.
     */
    public Map<String, String> convertConsumptionValues(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            //Input is in KG
            String[] consumptionvalues = entry.getValue().split(",");
            String newConsumptionValues = "";
            for (String s : consumptionvalues) {
                Logs.getInstance().createLog("Consumption value was " + s, TimeUtils.getNow());
                String consupmtion = String.valueOf(getConvertedUnitValueFromString(KILO, s, false));
                newConsumptionValues += consupmtion + ",";
                Logs.getInstance().createLog("Consumption value was " + s, TimeUtils.getNow());
                Logs.getInstance().createLog("Consumption converted value was " + consupmtion, TimeUtils.getNow());
            }
            entry.setValue(newConsumptionValues);
        }
        return values;
    }

    /**
     * Expects at least four comma-separated fields; fewer throw ArrayIndexOutOfBoundsException,
     * and the fourth field is copied unchanged. The first field is rounded up and the second down,
     * so the converted range never reaches outside the exact converted bounds. Example with GRAM:
     * "10" becomes 0.353 and rounds up to 1.0, while "100" becomes 3.53 and rounds down to 3.0.
     */
    public Map<String, String> convertMinMax(Map<String, String> values, String subMenuRaw) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = subMenuRaw + "." + entry.getKey();
            if (convertionTable.containsKey(key)) {
                int rawunit = convertionTable.get(key);
                String minMaxValues = entry.getValue();
                Logs.getInstance().createLog("Minmax for " + key + " was " + minMaxValues, TimeUtils.getNow());
                String[] minMaxValuesSplit = minMaxValues.split(",");
                minMaxValuesSplit[0] = getConvertedUnitValueFromString(rawunit, minMaxValuesSplit[0], false, RoundingMode.UP);
                minMaxValuesSplit[1] = getConvertedUnitValueFromString(rawunit, minMaxValuesSplit[1], false, RoundingMode.DOWN);
                minMaxValuesSplit[2] = getConvertedUnitValueFromString(rawunit, minMaxValuesSplit[2], false, RoundingMode.UP);
                String newMinMaxValues = minMaxValuesSplit[0] + "," + minMaxValuesSplit[1] + "," + minMaxValuesSplit[2] + "," + minMaxValuesSplit[3];
                Logs.getInstance().createLog("Minmax for " + key + " was " + newMinMaxValues + " after convertion", TimeUtils.getNow());
                entry.setValue(newMinMaxValues);
            }
        }
        return values;
    }

    /**
     * Registers each Parameter under both its map key and its wanted key, so lookups succeed under
     * either name.
     */
    private void addOperationValuesToTable() {

        for (Map.Entry<String, Parameter> values : Parameter.boiler.entrySet()) {
            checkUDPUnit(values.getKey(), values.getValue().getRawUnitLangRef());
            checkUDPUnit(values.getValue().getWantedKey(), values.getValue().getRawUnitLangRef());
        }

        for (Map.Entry<String, Parameter> values : Parameter.Hopper.entrySet()) {
            checkUDPUnit(values.getKey(), values.getValue().getRawUnitLangRef());
            checkUDPUnit(values.getValue().getWantedKey(), values.getValue().getRawUnitLangRef());
        }

        for (Map.Entry<String, Parameter> values : Parameter.weather.entrySet()) {
            checkUDPUnit(values.getKey(), values.getValue().getRawUnitLangRef());
            checkUDPUnit(values.getValue().getWantedKey(), values.getValue().getRawUnitLangRef());
        }

    }

    /**
     * Reads "<subMenu>.xml" and registers each field's Fieldudp with its unit. The submenu is
     * marked as imported only after the loop, so a failure part-way leaves it unmarked and it is
     * tried again on the next call.
     */
    private void importUnitsFromXMLFile(String subMenu, Context context) {
        List<SettingSubMenu> arr;
        arr = SettingMenu.getSettingsFromXml(context.getApplicationContext(), subMenu + ".xml").getArraySettingSubMenu();
        for (SettingSubMenu setting : arr) {
            for (SettingSubMenuField udp : setting.getSettingSubMenuFields()) {
                checkUDPUnit(udp.Fieldudp, udp.getRawUnitLangRef());
            }
        }
        importetSetupFiles.add(subMenu);
    }

    /**
     * The checks are independent ifs. An unrecognized unit leaves any existing entry untouched,
     * and a null unit throws. Both liter-per-hour and liter-per-pulse map to LITER, so they
     * convert with the gallon factor.
     */
    private void checkUDPUnit(String udp, String unit) {
        if (unit.equals(DEGREESTRING))
            convertionTable.put(udp, DEGREE);

        if (unit.equals(KILOSTRING))//kilo
            convertionTable.put(udp, KILO);

        if (unit.equals(GRAMSTRING))//gram
            convertionTable.put(udp, GRAM);

        if (unit.equals(LITERSTRING))//liter
            convertionTable.put(udp, LITER);

        if (unit.equals(CMSTRING))//cm
            convertionTable.put(udp, CM);

        if (unit.equals(METERSECONDSTRING))//meter per second
            convertionTable.put(udp, METERSECOND);

        if (unit.equals(LITERHOURSTRING))//liter per hour
            convertionTable.put(udp, LITER);

        if (unit.equals(LITERPULSSTRING)) {
            convertionTable.put(udp, LITER);
        }
        if (unit.equals(KWSTRING))
            convertionTable.put(udp, KW);


    }

    /**
     * Uses HALF_UP as the default rounding mode.
     */
    private String getConvertedUnitValueFromString(int rawUnit, String value, boolean reverseCalculation) {
        return getConvertedUnitValueFromString(rawUnit, value, reverseCalculation, RoundingMode.HALF_UP);
    }

    /**
     * Any exception, such as a non-numeric or null value, returns the original string unchanged,
     * so callers cannot tell a failed conversion from an unconverted one.
     */
    private String getConvertedUnitValueFromString(int rawUnit, String value,
                                                   boolean reverseCalculation, RoundingMode mode) {
        double rValue = 0.0;
        try {
            // Decimals are counted from the input text, so "12.50" gives 2 and the result is
            // rounded to 2 places.
            int numbOfDec = getNumberOfDecimals(value);
            rValue = Double.parseDouble(value);
            rValue = getConvertedValue(rawUnit, rValue, reverseCalculation);
            // String.valueOf(double) always prints a decimal part, so an input of "100" can come
            // back as "4.0".
            return String.valueOf(round(rValue, numbOfDec, mode));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Counts the characters after the first dot; input with no dot gives 0.
     */
    private int getNumberOfDecimals(String value) {
        String[] values = value.split("\\.");
        int decimals = 0;
        if (values.length > 1) {
            decimals = values[1].length();
        }
        return decimals;
    }

    /**
     * new BigDecimal(double) takes the exact binary value of the double, so rounding applies to
     * that value and not to its printed form. A negative places value throws
     * IllegalArgumentException, but getNumberOfDecimals never returns one.
     */
    private static double round(double value, int places, RoundingMode roundingMode) {
        if (places < 0)
            throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }

    /**
     * false converts metric to US for display and true converts US back to metric. Codes with no
     * case here (BAR, LITERHOUR, unknown) return the value unchanged.
     */
    private double getConvertedValue(int rawUnit, double rValue, boolean reverseCalculation) {
        if (reverseCalculation) {
            switch (rawUnit) {
                case DEGREE:
                    rValue = convertToCelcius(rValue);
                    break;
                case KILO:
                    rValue = convertToKilo(rValue);
                    break;
                case GRAM:
                    rValue = convertToGram(rValue);
                    break;
                case LITER:
                    rValue = convertToLiter(rValue);
                    break;
                case METERSECOND:
                    rValue = convertTometerSecond(rValue);
                    break;
                case CM:
                    rValue = convertToCm(rValue);
                    break;
                case KW:
                    rValue = convertTokW(rValue);
                    break;
                case METER:
                    rValue = convertToMeter(rValue);
                    break;
            }
        } else {
            switch (rawUnit) {
                case DEGREE:
                    rValue = convertToFahrenheit(rValue);
                    break;
                case KILO:
                    rValue = convertToPunds(rValue);
                    break;
                case GRAM:
                    rValue = convertToOunce(rValue);
                    break;
                case LITER:
                    rValue = convertToGallons(rValue);
                    break;
                case METERSECOND:
                    rValue = convertTomilesPerHour(rValue);
                    break;
                case CM:
                    rValue = convertToInch(rValue);
                    break;
                case KW:
                    rValue = convertToBtu(rValue);
                    break;
                case METER:
                    rValue = convertToFeet(rValue);
                    break;
            }
        }
        return rValue;
    }

    /**
     * 10 kW gives 10 × 3412.142 / 1000 = 34.12142.
     */
    private double convertToBtu(double value) {
        return value * 3412.142 / 1000;
    }

    /**
     * Inverse of convertToFahrenheit with no 999.9 pass-through: 212 gives 100.
     */
    private double convertToCelcius(double value) {
        return (value - 32) * (5.0 / 9);
    }

    /**
     * Inverse of convertToInch: 1 gives about 2.54.
     */
    private double convertToCm(double value) {
        return value / 0.3937;
    }

    private double convertToFahrenheit(double value) {
        //999.9 is passed through unconverted
        if (value == 999.9)
            return value;
        // 20 gives 9/5 × 20 + 32 = 68.
        return 9.0 / 5 * value + 32;
    }

    private double convertToFeet(double value) {
        // 10 gives 32.808.
        return value * 3.2808;
    }

    private double convertToGallons(double value) {
        // 100 gives 26.417.
        return value * 0.26417;
    }

    /**
     * Inverse of convertToOunce: 3.53 gives 100.
     */
    private double convertToGram(double value) {
        return value / 0.0353;
    }

    /**
     * 10 gives 3.937.
     */
    private double convertToInch(double value) {
        return value * 0.3937;
    }

    /**
     * Inverse of convertToPunds: 22 gives 10.
     */
    private double convertToKilo(double value) {
        return value / 2.2;
    }

    /**
     * Inverse of convertToGallons: 26.417 gives 100.
     */
    private double convertToLiter(double value) {
        return value / 0.26417;
    }

    /**
     * Inverse of convertToFeet: 32.808 gives 10.
     */
    private double convertToMeter(double value) {
        return value / 3.2808;
    }

    /**
     * 100 gives 3.53.
     */
    private double convertToOunce(double value) {
        return value * 0.0353;
    }

    /**
     * 10 gives 22.
     */
    private double convertToPunds(double value) {
        return value * 2.2;
    }

    /**
     * Inverse of convertToBtu: 34.12142 gives 10.
     */
    private double convertTokW(double value) {
        return value / 3412.142 * 1000;
    }

    /**
     * Inverse of convertTomilesPerHour: 22.36936 gives 10.
     */
    private double convertTometerSecond(double value) {
        return value / 2.236936;
    }

    /**
     * 10 gives 22.36936.
     */
    private double convertTomilesPerHour(double value) {
        return value * 2.236936;
    }

}
