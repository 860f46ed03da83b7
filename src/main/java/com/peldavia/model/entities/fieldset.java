/*
 * Named, typed group of FieldSetsFieldValues entries, held in a list that starts empty. The name
 * and type are public fields. The list getter returns the live list, so changes made through it
 * change this object.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

public class fieldset
{
    public String fieldsetName;
    public String fieldsetType;
    public ArrayList<FieldSetsFieldValues> arrayFieldSetsFieldValues = new ArrayList<FieldSetsFieldValues>();

    public ArrayList<FieldSetsFieldValues> getArrayFieldSetsFieldValues() {
        return arrayFieldSetsFieldValues;
    }

    public void setArrayFieldSetsFieldValues(ArrayList<FieldSetsFieldValues> arrayFieldSetsFieldValues) {
        this.arrayFieldSetsFieldValues = arrayFieldSetsFieldValues;
    }

    public String getfieldsetName() {
        return fieldsetName;
    }

    public void setfieldsetName(String fieldsetName) {
    }

    public String getfieldsetType() {
        return fieldsetType;
    }

    public void setfieldsetType(String fieldsetType) {
    }

}
