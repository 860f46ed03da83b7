/*
 * A GridView that shows the solar-related status entries on the right side, backed by a
 * RightMenuGridAdaptor. Every constructor calls init, which creates two fixed items, a pump entry
 * and an additional-heat valve entry, and sets a new adaptor. updateItems receives a map of
 * controller values, empties the adaptor and adds back whichever of the two items the map enables,
 * filling their rows from the map and from Parameter.DHW, then notifies the adaptor. The same two
 * item objects are reused on every update.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.peldavia.adaptors.RightMenuGridAdaptor;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Parameter;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RightSideGridView extends GridView {

	Context context;
	ArrayList<RightMenuGridItem> items;
	RightMenuGridItem item1;
    RightMenuGridItem item2;

	public RightSideGridView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RightSideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RightSideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * The titles given to the items are strings that are already translated; getTitle runs them
	 * through the language loader again when it reads them.
	 */
	public void init(){
		items = new ArrayList<RightMenuGridItem>();
		
		item1 = new RightMenuGridItem(context,LanguageLoaderSingleton.getStringFromLanguage("LNG_SETUP_UDGANG_SOLFANGERPUMPE"),false);
		item1.setIconImage(R.drawable.output_sun_pump_selector);
        item2 = new RightMenuGridItem(context,LanguageLoaderSingleton.getStringFromLanguage("lng_output_sun_addheat"),false);
        item2.setIconImage(R.drawable.output_sun_valve_selector);

		setAdapter(new RightMenuGridAdaptor(context));
	}
    /**
     * Removes all items from the current adaptor and returns it, so updateItems can add the
     * current set.
     */
    public RightMenuGridAdaptor clear(){
        RightMenuGridAdaptor adaptor = (RightMenuGridAdaptor) getAdapter();
        adaptor.clearItems();
        return adaptor;
    }

    /**
     * Neither entry is shown unless "output_pump" is present and not "0". For example, output_pump
     * "3" with sun_pump_state "1" gives the pump entry the translated "On" text, a first row "L3"
     * and four sensor rows. The valve entry is added only when "output_excess" is also not "0". A
     * NullPointerException inside the try is logged, and the adaptor, already cleared, is then not
     * notified.
     */
    public void updateItems(HashMap<String,String> vals) {
        RightMenuGridAdaptor adaptor = clear();

        String pump = vals.get("output_pump");
        String pumpState = vals.get("sun_pump_state");
        String excess = vals.get("output_excess");
        String excessState = vals.get("sun_surplus_state");
        // These four lookups run before the try block, so an exception thrown here is not caught
        // by the handler below.
        String sunTemp = Parameter.DHW.get("sun_temp").getValueAndUnit();
        String sunTemp2 = Parameter.DHW.get("sun2_temp").getValueAndUnit();
        String sunDHW = Parameter.DHW.get("sun_dhw_temp").getValueAndUnit();
        String one = Parameter.DHW.get("sun_pumpspeed").getValueAndUnit();
        try {
            if(pump!=null && !pump.equals("0")) {
                if (!pump.equals("0")) {
                    // Old rows are cleared first so that repeated updates do not pile up rows on
                    // the reused item.
                    item1.clearOutputs();
                    item1.setOutputText(pumpState.equals("0") ? (LanguageLoaderSingleton.getStringFromLanguage("lng_Off")) : (LanguageLoaderSingleton.getStringFromLanguage("lng_On")));
                    item1.addOutput("L" + pump, LanguageLoaderSingleton.getStringFromLanguage("LNG_SETUP_UDGANG_PUMPE"));
                    item1.addOutput(sunTemp, LanguageLoaderSingleton.getStringFromLanguage("drift_sunpanel1"));
                    item1.addOutput(sunTemp2, LanguageLoaderSingleton.getStringFromLanguage("drift_sunpanel2"));
                    item1.addOutput(sunDHW, LanguageLoaderSingleton.getStringFromLanguage("lng_dhw_8"));
                    item1.addOutput(one, LanguageLoaderSingleton.getStringFromLanguage("lng_dhw_11"));
                    adaptor.addItem(item1);
                }
                if (!excess.equals("0")) {
                    item2.clearOutputs();
                    item2.setOutputText(excessState.equals("0") ? (LanguageLoaderSingleton.getStringFromLanguage("lng_Off")) : (LanguageLoaderSingleton.getStringFromLanguage("lng_On")));
                    item2.addOutput("L" + excess, LanguageLoaderSingleton.getStringFromLanguage("LNG_SETUP_UDGANG_OVERSKUDSVARME"));
                    adaptor.addItem(item2);

                }
            }
            adaptor.notifyDataSetChanged();
        }catch(NullPointerException e){
				Logs.getInstance().createLog("An error happened updating the right gridview -- "+e.toString());
			}
	}
}
