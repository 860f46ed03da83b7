/*
 * Holds a named, typed set of drop-down fields whose public fields also have setters.
 * getFieldFromValue finds an entry by its stored value.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

public class DropDownfieldsets {
    public String DropDownfieldsetsName;
    public String DropDownfieldsetsType;
    public ArrayList<DropDownfieldsetsFields> dropDownfieldsetsFields;

    public String getDropDownfieldsetsName() {
        return DropDownfieldsetsName;
    }

    public void setDropDownfieldsetsName(String dropDownfieldsetsName) {
        DropDownfieldsetsName = dropDownfieldsetsName;
    }

    public String getDropDownfieldsetsType() {
        return DropDownfieldsetsType;
    }

    public void setDropDownfieldsetsType(String dropDownfieldsetsType) {
        DropDownfieldsetsType = dropDownfieldsetsType;
    }

    public ArrayList<DropDownfieldsetsFields> getDropDownfieldsetsFields() {
        return dropDownfieldsetsFields;
    }

    public void setDropDownfieldsetsFields(ArrayList<DropDownfieldsetsFields> dropDownfieldsetsFields) {
        this.dropDownfieldsetsFields = dropDownfieldsetsFields;
    }

    /**
     * Linear search that returns the first field whose value equals the argument, or null if none
     * matches. It throws NullPointerException if the field list was never set.
     */
    public DropDownfieldsetsFields getFieldFromValue(String value){
        for(DropDownfieldsetsFields field:dropDownfieldsetsFields){
            if(field.getDropDownfieldsetsFieldsvalue().equals(value)){
                return field;
            }
        }
        return null;
    }
}
