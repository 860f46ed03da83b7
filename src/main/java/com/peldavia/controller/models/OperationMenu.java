/*
 * Caches the controller's operation parameters, one OperationControllerParameter per key. The
 * cache is refreshed by a wildcard request to either the operation or the advanced request of
 * UDPService.
 */
package com.peldavia.controller.models;

import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.model.OperationControllerParameter;

import java.util.HashMap;
import java.util.Map;

public class OperationMenu {

    Map<String, OperationControllerParameter> params = new HashMap<>();
    UDPService service;
    boolean advanced;

    public OperationMenu(UDPService service, boolean advanced){
        this.service = service;
        this.advanced = advanced;
    }

    /**
     * Merges rather than replaces: keys in the response reuse or create a parameter object, and
     * keys absent from a later response keep their earlier object.
     */
    public void updateData() throws Exception {
        Map<String,String> valuesMap;
        // The advanced flag picks advancedRequest and otherwise operationRequest.
        if(advanced){
            valuesMap = service.advancedRequest("*");
        } else {
            valuesMap = service.operationRequest("*");
        }

        for(Map.Entry<String,String> entry : valuesMap.entrySet()){
            OperationControllerParameter param = params.get(entry.getKey());
            if(param == null){
                param = new OperationControllerParameter(entry.getKey());
                params.put(entry.getKey(),param);
            }
            // Each parameter receives the whole response map, not only its own entry.
            param.setValueFromMap(valuesMap);
        }
    }

    /**
     * Creates an empty parameter for an unknown key, so containsParameter then returns true for it
     * even if the controller never reported that key.
     */
    public OperationControllerParameter getParameter(String key){
        if(!params.containsKey(key)){
            params.put(key, new OperationControllerParameter(key));
        }
        return params.get(key);
    }

    public boolean containsParameter(String key){
        return params.containsKey(key);
    }


}
