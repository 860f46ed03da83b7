package com.peldavia.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.DropDownfieldsetsFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The choices of a dropdown setting. For output and input choices the setting screen stores the
 * controller's current mappings here first; each choice then names, in brackets, the functions
 * already using it, except the row of the field's own current choice.
 */
public class DropDownArrayAdaptor extends ArrayAdapter<DropDownfieldsetsFields> {

    /**
     * Index of the field's current choice in the list of the dropdown being shown.
     */
    public static int currentSelection;
    /**
     * Output number to the language key of the function using it.
     */
    public static Map<String, String> outputMappings;
    /**
     * Input number to the language keys of the functions using it.
     */
    public static Map<String, List<String>> inputMappings;

    Context context;
    int layoutResourceId;

    public DropDownArrayAdaptor(Context context, int layoutResourceId, ArrayList<DropDownfieldsetsFields> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * True when a choice with this value is in the list.
     */
    public boolean getPosition(String value) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getDropDownfieldsetsFieldsvalue().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        DropDownfieldsetsFields item = getItem(position);
        String text = LanguageLoaderSingleton.getStringFromLanguage(item.getDropDownfieldsetsFieldstxtid());
        String value = item.getDropDownfieldsetsFieldsvalue();

        if (position != currentSelection) {
            if (outputMappings != null && outputMappings.get(value) != null) {
                text += " (" + LanguageLoaderSingleton.getStringFromLanguage(outputMappings.get(value)) + ")";
            }
            if (inputMappings != null && inputMappings.get(value) != null) {
                StringBuilder used = new StringBuilder();
                for (String key : inputMappings.get(value)) {
                    if (used.length() > 0) {
                        used.append(", ");
                    }
                    used.append(LanguageLoaderSingleton.getStringFromLanguage(key));
                }
                text += " (" + used + ")";
            }
        }
        row.setText(text);
        return row;
    }
}
