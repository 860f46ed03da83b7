package com.peldavia.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.model.entities.Language;

import java.util.List;

/**
 * The languages as flag and name; the language stored in the preferences is highlighted.
 */
public class LanguageArrayAdaptor extends ArrayAdapter<Language> {

    Context context;
    List<Language> list;

    public LanguageArrayAdaptor(Context context, int layoutResourceId, List<Language> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.list = list;
    }

    public List<Language> getList() {
        return list;
    }

    /**
     * The name of the stored language, e.g. "Deutsch" for "lang_de".
     */
    public String getCurrentLangHeader() {
        return Language.getCurrentLangHeader(context, getCurrentFile());
    }

    /**
     * Returns the language whose file is the given name, e.g. "lang_de", or null.
     */
    public Language getLangFileFromName(String name) {
        for (Language l : list) {
            if (l.getFile().equals(name)) {
                return l;
            }
        }
        return null;
    }

    private String getCurrentFile() {
        return SecurePreferences.getStringPreference(context, Constants.prefLanguage);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
        }
        Language language = list.get(position);
        row.setText(language.getName());
        row.setCompoundDrawablesWithIntrinsicBounds(null, language.getIcon(), null, null);
        row.setBackgroundColor(language.getFile().equals(getCurrentFile()) ? Color.LTGRAY : Color.TRANSPARENT);
        return row;
    }
}
