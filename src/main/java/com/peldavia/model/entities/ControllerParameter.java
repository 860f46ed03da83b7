/*
 * Base for a controller value that is keyed by a UDP name. It adds display helpers that turn a
 * missing or sentinel value into "N/A" and append a unit supplied by the subclass. A shared static
 * map links some keys to unit tokens.
 */
package com.peldavia.model.entities;

import java.util.HashMap;

public abstract class ControllerParameter {

    /**
     * Raw text of the value. getValue maps both null and "999.9" to "N/A".
     */
    protected String value;
    protected String udpValue;

    /**
     * Static, so every parameter instance shares the same key-to-unit-token map.
     */
    public static HashMap<String,String> UNIT_MAP = new HashMap<>();

    static {
        UNIT_MAP.put("outdoor_temp", "LNG_DEGREE");
        UNIT_MAP.put("forward_temp", "LNG_DEGREE");
        UNIT_MAP.put("forward_ref", "LNG_DEGREE");
        UNIT_MAP.put("house_valve_state", "LNG_PERCENT");
        UNIT_MAP.put("boiler_temp", "LNG_DEGREE");
        UNIT_MAP.put("dhw_temp", "LNG_DEGREE");
        UNIT_MAP.put("forward2_temp", "LNG_DEGREE");
        UNIT_MAP.put("forward2_ref", "LNG_DEGREE");
        UNIT_MAP.put("house2_valve_state", "LNG_PERCENT");

    }

    public ControllerParameter (String udpValue){
        this.udpValue = udpValue;
    }

    public String getUdpValue() {
        return udpValue;
    }

    public void setUdpValue(String udpValue) {
        this.udpValue = udpValue;
    }

    public abstract void updateValue() throws Exception;

    public abstract String getCurrentControllerValue() throws Exception;

    public abstract String getUnit();

    /**
     * For example, value "21.5" with unit U gives "21.5 U", and an unset value gives "N/A" with no
     * unit.
     */
    public synchronized String getValueAndUnit() {
        if(getValue().equals("N/A")){
            return "N/A";
        } else {
            return getValue() + " " + getUnit();
        }
    }

    public synchronized String getValue() {
        // This is an exact string match, so "999.90" passes through unchanged.
        if(value == null || value.equals("999.9")){
            return "N/A";
        } else {
            return value;
        }
    }
}
