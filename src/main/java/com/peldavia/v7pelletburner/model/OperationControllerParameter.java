package com.peldavia.v7pelletburner.model;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerParameter;
import com.peldavia.networking.core.UDPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OperationControllerParameter extends ControllerParameter {

    /**
     * A list of the parameters whose units should be surrounded with parenthetheses
     */
    public static List<String> parenthetheseParameters;

    public OperationControllerParameter(String udpCommandValue) {
        super(udpCommandValue);
    }

    static {
        parenthetheseParameters = new ArrayList<String>();
        // The list holds only an empty string.
        parenthetheseParameters.add("");
    }

    @Override
    public void updateValue() throws Exception {
        Map<String,String> sMap = UDPService.getInstance().operationRequest(udpValue);
        // The operation request is made with this parameter's own key, and the value is read back
        // under the same key.
        value = sMap.get(udpValue);
    }

    @Override
    public String getCurrentControllerValue() throws Exception {
        // "*" requests every operation value, and only this parameter's entry is returned.
        Map<String,String> sMap = UDPService.getInstance().operationRequest("*");
        return sMap.get(udpValue);
    }

    /**
     * Gets the unit of this parameter.
     * @return String, the language string for the unit without parentheses, or an empty string if there is no unit
     */
    @Override
    public String getUnit() {
        String unit = UNIT_MAP.get(udpValue);
        if (unit == null) return "";
        else {
            String unitStr = LanguageLoaderSingleton.getStringFromLanguage(unit);
            // Brackets are removed from the translated unit, so "(kW)" becomes "kW".
            unitStr = unitStr.replace("(","");
            unitStr = unitStr.replace(")", "");
            return unitStr;
        }
    }

    public void setValueFromMap(Map<String,String> map) {
        value = map.get(udpValue);
    }

}
