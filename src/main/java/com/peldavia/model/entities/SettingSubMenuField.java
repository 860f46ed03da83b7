/*
 * Carries the description and current state of one setting field: text ids, type, value, the
 * Fieldudp string, min/max limits, a dependency on another value, URL, auth, read-only flag,
 * interval and info. It also holds UI state, namely the TextView that shows the value and an
 * app-clicked flag, so one object links the data to its on-screen widget. Every member is a plain
 * field, getter or setter with no validation, and most strings stay null until set.
 */
package com.peldavia.model.entities;

import android.widget.TextView;

public class SettingSubMenuField
{
    public String FieldsTxtId;
    private String Fieldset;
    public String FieldValue;
    public String Fieldstype;
    public String Fieldudp;
    public String parent;
    /**
     * Null until setMinMax is called; callers reading limits must handle that case.
     */
    private FieldMinMax MinMax;
    public String url;
    private String udpDependency;
    public String udpDependencyValue;
    /**
     * Defaults to "" rather than null, so reading it before setAuth gives an empty string.
     */
    private String auth = "";
    private String ReadOnly;
    /**
     * Null until a view is bound with setEdt or directly, so callers must check it before writing
     * text into it.
     */
    public TextView edt = null;

    /**
     * False until setDependencySatisfied is called. It is public, so code can also write it
     * directly and bypass the setter.
     */
    public boolean dependencySatisfied;
    private String interval;
    private String info;
    private String Fieldshelptxtid;

    public boolean isAppClicked() {
        return appClicked;
    }

    public void setAppClicked(boolean appClicked) {
        this.appClicked = appClicked;
    }

    /**
     * Defaults to false until setAppClicked is called.
     */
    private boolean appClicked;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    /**
     * Defaults to ";" rather than null or "", so an unset field returns that one-character string.
     */
    private String rawUnitLangRef= ";";

    public String getFieldsTxtId() {
        return FieldsTxtId;
    }

    public void setFieldsTxtId(String fieldsTxtId) {
        FieldsTxtId = fieldsTxtId;
    }
    public String getFieldshelptxtid() {
        return Fieldshelptxtid;
    }

    public void setFieldshelptxtid(String fieldshelptxtid) {
        Fieldshelptxtid = fieldshelptxtid;
    }

    public String getFieldstype() {
        return Fieldstype;
    }

    public void setFieldstype(String fieldstype) {
        Fieldstype = fieldstype;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public TextView getEdt() {
        return edt;
    }

    public void setEdt(TextView edt) {
        this.edt = edt;
    }
    public String getRawUnitLangRef() {
        return rawUnitLangRef;
    }

    public void setRawUnitLangRef(String rawUnitLangRef) {
        this.rawUnitLangRef = rawUnitLangRef;
    }

    public String getUdpDependency() {
        return udpDependency;
    }

    public void setUdpDependency(String udpDependency) {
        this.udpDependency = udpDependency;

    }


    public void setUdpDependencyValue(String udpDependencyValue) {
        this.udpDependencyValue = udpDependencyValue;
    }

    public String getUdpDependencyValue() {
        return  udpDependencyValue;

    }
    public String getFieldValue() {
        return FieldValue;
    }

    public void setFieldValue(String fieldValue) {
        FieldValue = fieldValue;
    }

    public String getFieldset() {
        return Fieldset;
    }

    public void setFieldset(String fieldset) {
        Fieldset = fieldset;
    }

    public String getFieldUnitTxt() {
        return FieldUnitTxt;
    }

    public void setFieldUnitTxt(String fieldUnitTxt) {
        FieldUnitTxt = fieldUnitTxt;
    }

    /**
     * Defaults to "" so an unset unit text can be shown without a null check.
     */
    private String FieldUnitTxt = "";

    public String getFieldudp() {
        return Fieldudp;
    }

    public void setFieldudp(String fieldudp) {
        Fieldudp = fieldudp;
    }

    public FieldMinMax getMinMax() {
        return MinMax;
    }

    public void setMinMax(FieldMinMax minMax) {
        MinMax = minMax;
    }

    public String getReadOnly() {
        return ReadOnly;
    }

    public void setDependencySatisfied(boolean att) {
        this.dependencySatisfied = att;
    }



    public boolean isDependencySatisfied() {
        return this.dependencySatisfied;
    }


    public void setReadOnly(String readOnly) {
        ReadOnly = readOnly;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
