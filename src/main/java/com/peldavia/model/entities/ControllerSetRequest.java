package com.peldavia.model.entities;

/**
 * One setting to write: its "ns.key" name and the new value.
 */
public class ControllerSetRequest {
    private String name;
    private String value;

    public ControllerSetRequest(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
