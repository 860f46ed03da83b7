/*
 * Sets up a weather-compensation settings screen. It picks a settings XML by controller version,
 * reads a chill value over UDP, and builds a table of reference, wanted-temperature and max-power
 * cells plus a graph of the same values. LoadCustomView inserts the table and the graph, and the
 * table walk binds each tagged view to its field value, help tip or unit text. Saving a field
 * stores it in settingValues, re-chains the min/max bounds of the reference fields, then rebuilds
 * the graph series and limit line. makeGraph has to run before a save, because saving redraws
 * through the setupGraphMaker it creates.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.FieldMinMax;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.SetupGraphMaker;
import com.peldavia.v7pelletburner.views.CustomTextViewRegularSans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WeatherSetupActivity2 reuses all of this screen's table, graph and save logic, changing only the
 * settings files and the chill key.
 */
public class WeatherSetupActivity extends SetupBaseActivity {

    /**
     * Chill value as text. It falls back to "1.0" when the read fails or returns null, and is
     * parsed as a float to place the graph's limit line.
     */
    String chillValue;

    /**
     * Button that opens the zone-2 weather screen.
     */
    RelativeLayout weather2;
    TextView weather2Text;
    //GRAPH VALUES

    List<String> chillLabelEmpty;
    /**
     * The seven values ref_1 to ref_7 in order. calcChillX searches neighbouring pairs of these
     * for the one that brackets the chill value.
     */
    List<String> tempYvalues;
    List<String> wantedTempYvalues;
    List<String> maxpowYValues;
    /**
     * Graph series in the order: chill placeholder, references, wanted temperatures, max power.
     * They match colors and labels index by index.
     */
    List<List<String>> yVals;
    List<String> xVals;
    List<String> labels;
    List<Integer> colors;
    SetupGraphMaker setupGraphMaker;
    /**
     * Used both for the limit line and as the first series colour, so the chill placeholder series
     * and the line share a colour.
     */
    int limitlineColor = Color.WHITE;


    @Override
    protected void initialize() {
        //Choose the correct xml file for the current controller version;
        boolean isMinVersion = false;
        // Without a known controller version no settings file can be chosen, so the screen closes.
        String ver = ControllerVersionManager.getVer();
        if (ver == null) {
            finish();
            return;
        }
        // The min.90 file is used when the characters after the first one read 89 or more, e.g. a
        // version whose tail is "90", or when the whole string reads 999 or more.
        if (Integer.parseInt(ver.substring(1)) >= 89 || Integer.parseInt(ver) >= 999) {
            isMinVersion = true;
        }
        if (!isMinVersion) {
            settingsXmlFile = "weather.xml";
        } else {
            settingsXmlFile = "weather.min.90.xml";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weather2 = (RelativeLayout) findViewById(R.id.Weather2);
        weather2Text = (TextView) findViewById(R.id.Weather2Text);
        weather2Text.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_weather2"));
        // Opens the zone-2 screen on top of this one.
        weather2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateView(view);
                Intent i = new Intent(WeatherSetupActivity.this, WeatherSetupActivity2.class);
                startActivity(i);
            }
        });
        weather2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void getValuesForFields() {
        super.getValuesForFields();
        try {
            // Any exception or missing chill_out key leaves the default 1.0, so the later
            // Float.parseFloat calls on chillValue have a number to parse.
            chillValue = UDPService.getInstance().operationRequest("chill_out").get("chill_out");
            if (chillValue == null) {
                chillValue = "1.0";
            }
        } catch (Exception e) {
            chillValue = "1.0";
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }

    @Override
    public void saveValues(SettingSubMenuField item) {
        // The map key is the part of the UDP name after the first dot, e.g. a name "x.ref_3"
        // updates "ref_3", which assignGraphValues then reads back.
        settingValues.put(item.getFieldudp().split("\\.")[1], item.getFieldValue());
        saveTask = new SaveSettingTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs before the task's background work. Bounds are re-chained first, then every
                // series is rebuilt from settingValues, so the graph and limit line show the new
                // value straight away.
                updateMinMaxWeatherTable();
                assignGraphValues();
                setupGraphMaker.updateGraphData(xVals, yVals, colors, labels);
                setupGraphMaker.setLimilineX(calcChillX(Float.parseFloat(chillValue)), limitlineColor);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                aBoolean.booleanValue();
            }
        };
        saveTask.execute(item);
    }

    @Override
    public void LoadCustomView(SettingSubMenuField item, int position) {
        super.LoadCustomView(item, position);
        // A field type of weather_table or graph gets its custom view appended below the standard
        // fields.
        if (item.getFieldstype().equals("weather_table")) {
            lvSubmenuFields.addView(makeWeatherTable());
        }
        if (item.getFieldstype().equals("graph")) {

            lvSubmenuFields.addView(makeGraph());
        }

    }


    /**
     * Creates a new graph maker on each call and keeps it in setupGraphMaker, which saveValues
     * reuses to redraw.
     */
    public View makeGraph() {
        assignGraphValues();
        setupGraphMaker = new SetupGraphMaker(this, showTabletLayout());
        setupGraphMaker.updateGraphData(xVals, yVals, colors, labels);
        setupGraphMaker.setLimilineX(calcChillX(Float.parseFloat(chillValue)), limitlineColor);
        return setupGraphMaker.GetGraphView();
    }
    /*
        The OAT limit line is located where OAT is between two referance points,
        to check its position, the chilloat value is compared to the referance values,
        when the compare values from the referance values is found, we calculate a percentage
        of the distance between the referance values and calculte x coordinates part of the index
     */

    public float calcChillX(float chillValue) {
        // The default x of 6 is the last point. It is returned unchanged when no neighbouring pair
        // brackets the chill value.
        int x = 6;
        float percentdiff = 0;
        // Each pair (i, i+1) is tested with the first value as the upper bound, so references are
        // read as falling from ref_1 to ref_7. The last index is compared with itself, and a later
        // matching pair overwrites an earlier one.
        for (int i = 0; i < tempYvalues.size(); i++) {
            int compareTo = i + 1;
            if (compareTo > tempYvalues.size() - 1) {
                compareTo = i;
            }
            float currentRef = Float.parseFloat(tempYvalues.get(i));
            float compareRef = Float.parseFloat(tempYvalues.get(compareTo));
            if (chillValue <= currentRef && chillValue >= compareRef) {
                x = compareTo;
                // Example: the pair at indices 2 and 3 holds 10 and 0, and the chill value is 4.
                // The leftover is 4 and the span is 10, giving a fraction of 0.4. The result is 3
                // - 0.4 = 2.6, which is 40% of the way back from point 3 toward point 2.
                float leftOverRef = chillValue - compareRef;
                float compareRefDiff = currentRef - compareRef;
                percentdiff = leftOverRef / compareRefDiff;
            }
        }
        return x - percentdiff;
    }

    /**
     * Replaces every list with a new one filled from settingValues, so each call reflects the
     * latest saved values.
     */
    public void assignGraphValues() {
        tempYvalues = new ArrayList<>();
        wantedTempYvalues = new ArrayList<>();
        maxpowYValues = new ArrayList<>();
        chillLabelEmpty = new ArrayList<>();
        yVals = new ArrayList<>();
        xVals = new ArrayList<>();
        colors = new ArrayList<>();
        labels = new ArrayList<>();
        //Add X values
        xVals.add("1");
        xVals.add("2");
        xVals.add("3");
        xVals.add("4");
        xVals.add("5");
        xVals.add("6");
        xVals.add("7");
        //add Y Values
        //for refs
        tempYvalues.add(settingValues.get("ref_1"));
        tempYvalues.add(settingValues.get("ref_2"));
        tempYvalues.add(settingValues.get("ref_3"));
        tempYvalues.add(settingValues.get("ref_4"));
        tempYvalues.add(settingValues.get("ref_5"));
        tempYvalues.add(settingValues.get("ref_6"));
        tempYvalues.add(settingValues.get("ref_7"));
        //for GT
        wantedTempYvalues.add(settingValues.get("temp_1"));
        wantedTempYvalues.add(settingValues.get("temp_2"));
        wantedTempYvalues.add(settingValues.get("temp_3"));
        wantedTempYvalues.add(settingValues.get("temp_4"));
        wantedTempYvalues.add(settingValues.get("temp_5"));
        wantedTempYvalues.add(settingValues.get("temp_6"));
        wantedTempYvalues.add(settingValues.get("temp_7"));
        //for MAXPOW

        maxpowYValues.add(settingValues.get("pow_1"));
        maxpowYValues.add(settingValues.get("pow_2"));
        maxpowYValues.add(settingValues.get("pow_3"));
        maxpowYValues.add(settingValues.get("pow_4"));
        maxpowYValues.add(settingValues.get("pow_5"));
        maxpowYValues.add(settingValues.get("pow_6"));
        maxpowYValues.add(settingValues.get("pow_7"));
        // A one-point series holding only the first reference value. It is coloured like the limit
        // line and labelled with the chill text.
        chillLabelEmpty.add(tempYvalues.get(0));
        yVals.add(chillLabelEmpty);
        yVals.add(tempYvalues);
        yVals.add(wantedTempYvalues);
        yVals.add(maxpowYValues);
        //add colors

        colors.add(limitlineColor);
        colors.add(Color.RED);
        colors.add(Color.BLUE);
        colors.add((Color.MAGENTA));
        // Keeps only the label text before its first "(".
        labels.add(LanguageLoaderSingleton.getStringFromLanguage("lng_weather_8").split("\\(")[0]);
        labels.add(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_MAALT_TEMPERATUR"));
        labels.add(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_FREMLOEBSMAALER"));
        labels.add(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_MAXEFFECT"));
    }

    public View makeWeatherTable() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the tablet or phone layout depending on showTabletLayout().
        View view = inflater.inflate(showTabletLayout() ? com.peldavia.v7pelletburner.R.layout.tablet_weather_table_layout : com.peldavia.v7pelletburner.R.layout.weather_table_layout, null);
        TextView tempHeader = (TextView) view.findViewById(R.id.temp_header);
        TextView wantedHeader = (TextView) view.findViewById(R.id.wanted_header);
        TextView maxHeader = (TextView) view.findViewById(R.id.max_header);
        tempHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_MAALT_TEMPERATUR"));
        wantedHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_FREMLOEBSMAALER"));
        maxHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("LNG_SUBMENU_MAXEFFECT"));
        TableLayout tv = (TableLayout) view.findViewById(R.id.weather_table);
        // Binding runs before the bounds are set, and it stores each cell's current value on its
        // field through setFieldValue.
        iterateViewChilds(tv);
        updateMinMaxWeatherTable();
        return view;
    }

    /**
     * Walks the layout depth-first, descending into table rows and linear layouts.
     * CustomTextViewRegularSans is tested before TextView, so those cells get values while other
     * TextViews get unit text.
     */
    public void iterateViewChilds(ViewGroup tableRow) {
        View v;
        for (int i = 0; i < tableRow.getChildCount(); i++) {
            v = tableRow.getChildAt(i);
            if (v instanceof TableRow) {
                iterateViewChilds((ViewGroup) v);
            } else if (v instanceof LinearLayout) {
                iterateViewChilds((ViewGroup) v);
            } else if (v instanceof CustomTextViewRegularSans) {
                assignUdpValuesToTableField((CustomTextViewRegularSans) v);
            } else if (v instanceof TextView) {
                assignCorrectUnit((TextView) v);
            } else if (v instanceof ImageView) {
                assignHelpBox((ImageView) v);
            }
        }
    }

    public void assignHelpBox(ImageView help) {
        // The tag is the field id. It is looked up in the file named by settingsXmlFile up to its
        // first dot, e.g. "weather" for both "weather.xml" and "weather.min.90.xml".
        String id = help.getTag().toString();
        final SettingSubMenuField field = findField(settingsXmlFile.split("\\.")[0], id);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTip(field.getFieldsTxtId(), field.getFieldshelptxtid());
            }
        });
    }

    public void assignCorrectUnit(TextView tv) {

        if (tv.getTag() != null) {
            String id = tv.getTag().toString();
            // The tag names a language string, and its parentheses are stripped, so "(%)" would
            // show as "%".
            String unit = LanguageLoaderSingleton.getStringFromLanguage(id).replace("(", "").replace(")", "");
            tv.setText(unit);

        }
    }

    public void assignUdpValuesToTableField(CustomTextViewRegularSans field) {
        final SettingSubMenuField item = findField(settingsXmlFile.split("\\.")[0], field.getTag().toString());

        try {
            String currentValue = settingValues.get(field.getTag().toString());

            Integer decimals = item.getMinMax().getDecimals();
            // Fields with decimals are formatted to that many places, and the rest must parse as
            // an integer. A null value or non-integer text is only logged, so the screen keeps
            // running.
            if (decimals > 0) {
                field.setText(getStringWithDecimals(currentValue, decimals));
            } else {
                field.setText(String.valueOf(Integer.parseInt(currentValue)));
            }
            field.invalidate();
            item.setFieldValue(String.valueOf(currentValue));
        } catch (NullPointerException e) {
            Logs.getInstance().createLog("SettingsActivity -- Null exception reading from " + item.getFieldudp());
        } catch (NumberFormatException e) {
            Logs.getInstance().createLog("SettingsActivity -- NumberFormatException exception reading from " + item.getFieldudp());
        }

        // Only editable connections open the editor on tap. Read-only ones get the read-only
        // background instead.
        if (!UDPService.isReadOnly()) {
            field.setOnClickListener(new OnEditTextTouched(item, field));
        } else {
            setNewDrawable(field, com.peldavia.v7pelletburner.R.drawable.spinner_readonly2);
        }

        // Sets the cell to the field's stored value, replacing the formatted text written above.
        field.setText(item.getFieldValue());
    }

    /*
    When updating a weatherref value, the min / max values of the next and previous ref value must also be updated
     */
    public void updateMinMaxWeatherTable() {
        SettingSubMenuField item;
        SettingSubMenuField nextItem;
        SettingSubMenuField prevItem = null;
        // The list comes reversed from menu order, so index 0 is the last weather_ref in the menu.
        List<SettingSubMenuField> tableFields = getWeatherTableRefFields();
        if (tableFields.size() != 0) {
            for (int i = 0; i < tableFields.size(); i++) {
                item = tableFields.get(i);
                // Example with reversed values 5, 10, 20: the first field gets max 10, the second
                // gets min 5 and max 20, and the last gets min 10.
                if (i + 1 < tableFields.size()) {
                    nextItem = tableFields.get(i + 1);
                } else {
                    nextItem = null;
                }
                if (i > 0) {
                    prevItem = tableFields.get(i - 1);
                }

                setNewWeatherTableMinMax(item, prevItem, nextItem);
            }
        }
    }

    /*
    Collects the weather reference fields in reverse order of the data list
    */
    private List<SettingSubMenuField> getWeatherTableRefFields() {
        List<SettingSubMenuField> tableFields = new ArrayList<>();
        // Scans every submenu's fields in menu order, keeping only those of type weather_ref.
        for (SettingSubMenu f : settingMenu.getArraySettingSubMenu()) {
            for (SettingSubMenuField i : f.getSettingSubMenuFields()) {
                if (i.getFieldstype().equals("weather_ref")) {
                    tableFields.add(i);
                }
            }
        }
        Collections.reverse(tableFields);
        return tableFields;

    }

    /**
     * Bounds a reference by its neighbours' current values. The min comes from prevItem and the
     * max from nextItem, and a field at either end of the list gets only one side.
     */
    public void setNewWeatherTableMinMax(SettingSubMenuField item, SettingSubMenuField prevItem, SettingSubMenuField nextItem) {
        FieldMinMax field = item.getMinMax();

        if (null == nextItem) {
            field.setMin(Double.parseDouble(prevItem.getFieldValue()));
        } else if (null == prevItem) {
            field.setMax(Double.parseDouble(nextItem.getFieldValue()));
        } else {
            field.setMin(Double.parseDouble(prevItem.getFieldValue()));
            field.setMax(Double.parseDouble(nextItem.getFieldValue()));
        }
    }


}
