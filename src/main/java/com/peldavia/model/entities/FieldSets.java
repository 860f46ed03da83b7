/*
 * Wraps a list of fieldset objects that starts empty. The setter replaces the whole list rather
 * than copying into it.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

public class FieldSets
{
   public ArrayList<fieldset> arrayFieldset = new ArrayList<fieldset>();

    public ArrayList<fieldset> getArrayFieldset() {
        return arrayFieldset;
    }

    public void setArrayFieldset(ArrayList<fieldset> arrayFieldset) {
        this.arrayFieldset = arrayFieldset;
    }
}
