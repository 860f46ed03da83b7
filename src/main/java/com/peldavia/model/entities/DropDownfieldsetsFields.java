package com.peldavia.model.entities;

/**
 * One choice of a drop-down fieldset: its text, its value and the controller type it is for.
 */
public class DropDownfieldsetsFields
{
    public String DropDownfieldsetsFieldstxtid;
    public String DropDownfieldsetsFieldsvalue;
    // "" means every controller type.
    private String type = "";
    private boolean isEnabled = true;

    public String getDropDownfieldsetsFieldstxtid() {
        return DropDownfieldsetsFieldstxtid;
    }

    public void setDropDownfieldsetsFieldstxtid(String dropDownfieldsetsFieldstxtid) {
        DropDownfieldsetsFieldstxtid = dropDownfieldsetsFieldstxtid;
    }

    public String getDropDownfieldsetsFieldsvalue() {
        return DropDownfieldsetsFieldsvalue;
    }

    public void setDropDownfieldsetsFieldsvalue(String dropDownfieldsetsFieldsvalue) {
        DropDownfieldsetsFieldsvalue = dropDownfieldsetsFieldsvalue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
