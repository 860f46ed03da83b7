package com.peldavia.v7pelletburner.model;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerParameter;
import com.peldavia.networking.core.UDPService;

import java.util.Map;

/**
 * A class representing a various controller paramter.
 */
public class SetupControllerParameter extends ControllerParameter {
    String prefix;
    boolean shouldUpdate;
    /**
     * Only read here, never set, so it stays false unless code elsewhere changes it.
     */
    boolean updatingValue;

    /**
     * Setter which indicates whether this value should be updated or not
     */
    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    /**
     * Sets the prefix of the parameter, e.g pellet, timer*
     * @param prefix to use
     */
    public synchronized void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public synchronized boolean isUpdatingValue() {
        return updatingValue;
    }

    public SetupControllerParameter(String prefix, String udpCommandValue) {
        super(udpCommandValue);
        this.prefix = prefix;
        this.shouldUpdate = true;
    }

    @Override
    public void updateValue() throws Exception {
        Map<String,String> sMap = UDPService.getInstance().readRequest(prefix+"."+udpValue);
        // The request uses the full "prefix.name" key and the reply is read under the bare name.
        value = sMap.get(udpValue);
    }

    @Override
    public String getCurrentControllerValue() throws Exception {
        // Reads the whole prefix group and picks this entry by its bare name.
        Map<String,String> sMap = UDPService.getInstance().readRequest(prefix+".*");
        return sMap.get(udpValue);
    }

    /**
     * Gets the units
     *
     * @return a string with the unit for this parameter.
     */
    @Override
    public String getUnit() {
        // Units are keyed by the full "prefix.name" form.
        String unit = UNIT_MAP.get(prefix+"."+udpValue);
        if (unit == null) return "";
        else return LanguageLoaderSingleton.getStringFromLanguage(unit);
    }

    /**
     * Sets a given value in the controller
     *
     * @param value The value to set the parameter to
     *
     * @return boolean indicating whether setting the parameter was succesfull
     */
    public boolean setValueInController(String value) throws Exception {
        // The local value is set before the request, so it stays changed even if setRequest fails
        // or throws.
        setValue(value);
        Logs.getInstance().createLog("setting parameter " + prefix+"."+udpValue + " to value " +value);

        return UDPService.getInstance().setRequest(prefix+"."+udpValue,value);
    }

    public void setValueFromMap(Map<String,String> map) {
        // When shouldUpdate is false, map values are ignored and only logged, which keeps a
        // pending edit from being overwritten.
        if (shouldUpdate) {
            value = map.get(udpValue);
        } else Logs.getInstance().createLog("Trying to set a vlue which should not be set -- " + udpValue);
    }

    public void setValue(String value) {
        this.value = value;
    }

}
