/*
 * One settings submenu: a display name, a text id and its list of fields. The field list starts
 * empty and is exposed directly, so callers add to it in place; setSettingSubMenuFields swaps in a
 * different list instead.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

public class SettingSubMenu
{
    public String Name;
    public String TxtId ;
    public ArrayList<SettingSubMenuField>  settingSubMenuFields = new ArrayList<SettingSubMenuField>(0);

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTxtId() {
        return TxtId;
    }

    public void setTxtId(String txtId) {
        TxtId = txtId;
    }

    public ArrayList<SettingSubMenuField> getSettingSubMenuFields() {
        return settingSubMenuFields;
    }

    public void setSettingSubMenuFields(ArrayList<SettingSubMenuField> settingSubMenuFields) {
        this.settingSubMenuFields = settingSubMenuFields;
    }
}
