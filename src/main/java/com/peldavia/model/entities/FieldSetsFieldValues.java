/*
 * Pairs a text id with a string value. It is the element type of a fieldset's list of field
 * values.
 */
package com.peldavia.model.entities;

public class FieldSetsFieldValues
{
    public String Txtid;
    public String value;

    public String getTxtid() {
        return Txtid;
    }

    public void setTxtid(String txtid) {
        Txtid = txtid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
