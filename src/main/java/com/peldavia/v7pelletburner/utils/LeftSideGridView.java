package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.peldavia.adaptors.RightMenuGridAdaptor;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Output;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LeftSideGridView extends GridView{

    Context context;
    RightMenuGridItem item1, item2, item3, item4, item5, item6, item7, item8,item9;
    ArrayList<RightMenuGridItem> items;
    String degreeString = LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE");
    String percentString = LanguageLoaderSingleton.getStringFromLanguage("LNG_PERCENT");
    String kiloString = LanguageLoaderSingleton.getStringFromLanguage("LNG_KG");

    public LeftSideGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LeftSideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LeftSideGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @SuppressWarnings("SpellCheckingInspection")
	public void init() {
        items = new ArrayList<>();

        item1 = new RightMenuGridItem(context, "lng_output_vvb_valve", true);
        item1.setIconImage(R.drawable.output_4_motor_value_1_selector);
        items.add(item1);

        item2 = new RightMenuGridItem(context, "lng_output_pump", true);
        item2.setIconImage(R.drawable.output_1_pump_boiler_selector);
        items.add(item2);

        item3 = new RightMenuGridItem(context, "lng_output_weathervalve_position_corrected", true);
        item3.setIconImage(R.drawable.output_2_moter_value_house_selector);
        items.add(item3);

        item4 = new RightMenuGridItem(context, "lng_output_weather_pump", true);
        item4.setIconImage(R.drawable.output_3_pump_house_selector);
        items.add(item4);

        item5 = new RightMenuGridItem(context, "LNG_SETUP_ROGSUGER_EFFEKT_EL", true);
        item5.setIconImage(R.drawable.output_9_smoke_fan_selector);
        items.add(item5);

        item6 = new RightMenuGridItem(context, "lng_output_ash_auger", true);
        item6.setIconImage(R.drawable.output_6_ashauger_selector);
        items.add(item6);

        item7 = new RightMenuGridItem(context, "LNG_SUBMENU_KOMPRESSOR_RENS", true);
        item7.setIconImage(R.drawable.output_8_cleaning_selector);
        items.add(item7);

        item8 = new RightMenuGridItem(context, "lng_output_weathervalve_position_corrected2", true);
        item8.setIconImage(R.drawable.output_2_moter_value_house_selector_2);
        items.add(item8);

        item9 = new RightMenuGridItem(context, "lng_output_weather_pump2", true);
        item9.setIconImage(R.drawable.output_3_pump_house_selector_2);
        items.add(item9);

        setAdapter(new RightMenuGridAdaptor(context));
    }

    public RightMenuGridAdaptor clear() {
        RightMenuGridAdaptor adaptor = (RightMenuGridAdaptor) getAdapter();
        adaptor.clearItems();
        return adaptor;

    }

    public void updateItems(HashMap<String, String> lastChangedHash) {

        degreeString = LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", "");
        percentString = LanguageLoaderSingleton.getStringFromLanguage("LNG_PERCENT").replace("(", "").replace(")", "");
        kiloString =LanguageLoaderSingleton.getStringFromLanguage("LNG_KG").replace("(", "").replace(")", "");

        RightMenuGridAdaptor adaptor = clear();
        String buffer = "";
        try {
            if(lastChangedHash.get("DHWdata6") != null && !lastChangedHash.get("DHWdata6").equals("0")) {
                item1.clearOutputs();
                buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_"+lastChangedHash.get("DHWdata6"));
                item1.addOutput(buffer, "lng_dhw_6");
                item1.addOutput(lastChangedHash.get("DHWdata2") + degreeString, "lng_dhw_2");
                item1.addOutput(lastChangedHash.get("DHWdata3") + degreeString, "lng_dhw_3");

                buffer = lastChangedHash.get("DHWTimerActive").equals("0") ? LanguageLoaderSingleton.getStringFromLanguage("lng_Off")  : LanguageLoaderSingleton.getStringFromLanguage("lng_On");
                item1.addOutput(buffer, "LNG_SETUP_UR_VARME_AKTIV");
                
                if(lastChangedHash.get("dhw_valve_state").equals("0")) {
                    item1.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_Off"));
                } else {
                    item1.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_On"));
                }
                adaptor.addItem(item1);
            }

            if(lastChangedHash.containsKey("pump_output") && !lastChangedHash.get("pump_output").equals("0")) {
                item2.clearOutputs();
                item2.addOutput(LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("pump_output")), "LNG_SETUP_UDGANG_PUMPE");
                item2.addOutput(lastChangedHash.get("pumpStart") + degreeString, "LNG_SETUP_PUMPE_START");
                item2.addOutput(lastChangedHash.get("pumpStop") + degreeString, "LNG_SETUP_PUMPE_STOP");

                if(lastChangedHash.get("boiler_pump_state").equals("0")) {
                    item2.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_Off"));
                } else {
                    item2.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_On"));
                }

                adaptor.addItem(item2);
            }

            if(lastChangedHash.containsKey("weather_active") && !lastChangedHash.get("weather_active").equals("0")) {
                item3.clearOutputs();

                buffer = lastChangedHash.get("house_valve_state") + percentString;
                item3.setOutputText(buffer);

                if(!lastChangedHash.get("output_up").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_up"));
                    item3.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_VENTIL_1");
                }
                if(!lastChangedHash.get("output_down").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_down"));
                    item3.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_VENTIL_2");
                }
                adaptor.addItem(item3);
            }

            if(lastChangedHash.containsKey("weather_out_pump") && !lastChangedHash.get("weather_out_pump").equals("0")) {
                item4.clearOutputs();

                buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("weather_out_pump"));
                item4.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_PUMPE");

                if(lastChangedHash.get("house_pump_state").equals("0")) {
                    item4.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_Off"));
                } else {
                    item4.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_On"));
                }
                adaptor.addItem(item4);
            }

            if(lastChangedHash.containsKey("exhaust_fan") && !lastChangedHash.get("exhaust_fan").equals("0")) {
                item5.clearOutputs();

                buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("exhaust_fan"));
                item5.addOutput(buffer, "LNG_SETUP_ROGSUGER_UDGANG");
                item5.addOutput(lastChangedHash.get("exhaust10"), "LNG_SETUP_ROGSUGER_EFFEKT_LAV");
                item5.addOutput(lastChangedHash.get("exhaust50"), "LNG_SETUP_ROGSUGER_EFFEKT_MIDT");
                item5.addOutput(lastChangedHash.get("exhaust100"), "LNG_SETUP_ROGSUGER_EFFEKT_HOEJ");

                buffer = lastChangedHash.get("exhaust_speed") + percentString;
                item5.setOutputText(buffer);

                adaptor.addItem(item5);
            }

            if(lastChangedHash.containsKey("output_ash") && !lastChangedHash.get("output_ash").equals("0")) {
                item6.clearOutputs();

                buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_ash"));
                item6.addOutput(buffer, "LNG_SETUP_RENS_UDGANG_ASKESNEGL");

                buffer = lastChangedHash.get("ash_clean")+ kiloString;
                item6.setOutputText(buffer);

                adaptor.addItem(item6);
            }

            if(lastChangedHash.containsKey("output_burner") && (!lastChangedHash.get("output_burner").equals("0") || !lastChangedHash.get("output_boiler1").equals("0") || !lastChangedHash.get("output_boiler2").equals("0"))) {
                item7.clearOutputs();

                if(!lastChangedHash.get("output_burner").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_burner"));
                    item7.addOutput(buffer, "LNG_SETUP_UDGANG_KOMPRESSOR");
                }
                if(!lastChangedHash.get("output_boiler1").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_boiler1"));
                    item7.addOutput(buffer, "LNG_SETUP_KOMP_RENS_VENTIL1");
                }
                if(!lastChangedHash.get("output_boiler2").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_boiler2"));
                    item7.addOutput(buffer, "LNG_SETUP_KOMP_RENS_VENTIL2"); }

                buffer = lastChangedHash.get("pressure_t7").equals("0") ? LanguageLoaderSingleton.getStringFromLanguage("lng_Off")  : LanguageLoaderSingleton.getStringFromLanguage("lng_On");
                item7.addOutput(buffer, "LNG_MAALING_AF_TRYKLUFT_T7");

                buffer = lastChangedHash.get("compressor_clean") + " kg";
                item7.setOutputText(buffer);

                adaptor.addItem(item7);
            }

            if(lastChangedHash.containsKey("weather_active2") && !lastChangedHash.get("weather_active2").equals("0")) {
                item8.clearOutputs();

                buffer = lastChangedHash.get("house2_valve_state") + percentString;
                item8.setOutputText(buffer);

                if(!lastChangedHash.get("output_up2").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_up2"));
                    item8.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_VENTIL_1_2");
                }
                if(!lastChangedHash.get("output_down2").equals("0")) {
                    buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("output_down2"));
                    item8.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_VENTIL_2_2");
                }
                adaptor.addItem(item8);
            }

            if(lastChangedHash.containsKey("weather_out_pump2") && !lastChangedHash.get("weather_out_pump2").equals("0")) {
                item9.clearOutputs();

                buffer = LanguageLoaderSingleton.getStringFromLanguage("lng_grid_output_" + lastChangedHash.get("weather_out_pump2"));
                item9.addOutput(buffer, "LNG_SETUP_VEJR_UDGANG_PUMPE_2");

                if(lastChangedHash.get("house2_pump_state").equals("0")) {
                    item9.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_Off"));
                } else {
                    item9.setOutputText(LanguageLoaderSingleton.getStringFromLanguage("lng_On"));
                }
                adaptor.addItem(item9);
            }
            checkForNA();

            adaptor.notifyDataSetChanged();
        } catch(NullPointerException ex) {
            Logs.getInstance().createLog("An error happened updating the right gridview -- " + ex.toString());
        }

    }
    private void checkForNA() {
        for(RightMenuGridItem c : items) {
            for(Output o : c.getOutputs()) {
                if(o.getOutputNumber().equals("999.9°C")) {
                    o.setOutputNumber("N/A");
                }
            }
        }
    }
}
