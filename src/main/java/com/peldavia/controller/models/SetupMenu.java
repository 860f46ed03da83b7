/*
 * Caches one setup menu's parameters, each tied to the menu prefix, and fetches them with a read
 * request scoped to that prefix.
 */
package com.peldavia.controller.models;

import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.model.SetupControllerParameter;

import java.util.HashMap;
import java.util.Map;

public class SetupMenu {

    String prefix;
    Map<String, SetupControllerParameter> params;
    UDPService service;


    public SetupMenu(UDPService service, String prefix){
        this.prefix = prefix;
        this.params = new HashMap<>();
        this.service = service;
    }

    public void updateData() throws Exception {
        // Appends ".*" to the prefix, so a prefix p requests "p.*".
        Map<String,String> valuesMap = service.readRequest(prefix + ".*");

        for(Map.Entry<String,String> entry : valuesMap.entrySet()){
            SetupControllerParameter param = params.get(entry.getKey());
            if(param == null){
                param = new SetupControllerParameter(prefix, entry.getKey());
                params.put(entry.getKey(),param);
            }
            // Existing objects are reused, and each one receives the whole response map.
            param.setValueFromMap(valuesMap);
        }
    }


    /**
     * Creates and stores a parameter on demand, so callers get a non-null object bound to this
     * prefix even before any fetch.
     */
    public SetupControllerParameter getParameter(String key){
        SetupControllerParameter param = params.get(key);
        if(param == null){
            param = new SetupControllerParameter(prefix,key);
            params.put(key,param);
        }
        return param;
    }

}
