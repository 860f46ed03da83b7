/*
 * Describes each selectable UI language: display name, flag drawable, raw resource name and short
 * tag. getLanguages builds a fixed list of sixteen entries, with new drawables, on every call.
 * getCurrentLangHeader searches that list by resource name. checkExistens resolves the raw
 * resource id at runtime and stores it for getLangRawId. getLocale chooses the Locale for a tag
 * depending on the device.
 */
package com.peldavia.model.entities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.peldavia.model.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Language
{
    String name;
    Drawable icon;
    String file;
    public Boolean getExists() {  return exists;  }
    int LangRawId ;
    Boolean exists;
    /**
     * Kept so checkExistens can reach Resources and the package name after construction.
     */
    Context context;
    public String langShort;

    public String getName()
    {
        return name;
    }
    public Drawable getIcon()
    {
        return icon;
    }
    public String getFile()
    {

        return file;
    }
    public String getLangShort() { return  langShort;}

    public int getLangRawId()  {  return  LangRawId;      }

    public void setLangRawId(int id) { this.LangRawId = id;   }

    /**
     * langStort fills langShort. file must be a raw resource name without extension, or
     * checkExistens cannot find it.
     */
    public Language(Context context, String name, Drawable icon, String file,  String langStort)
    {
        this.name = name;
        this.icon = icon;
        this.file= file;
        this.context = context;
        this.langShort = langStort;
    }

    public boolean checkExistens()
    {
        Resources resources = this.context.getResources();
        // getIdentifier returns 0 when no raw resource with that name exists in this package, so
        // the id doubles as the existence test. For example, "lang_dk" resolves only if the raw
        // resources contain lang_dk.
        int id= resources.getIdentifier(file, "raw", this.context.getPackageName());
        // Stored even when it is 0, so getLangRawId reports 0 for a missing file.
        setLangRawId(id);
        return id > 0 ? true : false;
    }


    public static List<Language> getLanguages(Context context)
    {
        // Capacity is 15 but sixteen entries follow; ArrayList grows as needed.
        List<Language> list = new ArrayList<Language>(15);
       list.add(new Language(context,"Dansk", context.getResources().getDrawable(R.drawable.denmark),"lang_dk",  "da"));
       list.add(new Language(context,"English(UK)", context.getResources().getDrawable(R.drawable.uk),"lang_uk","en"));
       list.add(new Language(context,"English(US)", context.getResources().getDrawable(R.drawable.usa),"lang_us","us"));
       list.add(new Language(context,"Deutsch", context.getResources().getDrawable(R.drawable.germany),"lang_de","de"));
       list.add(new Language(context,"Svenska", context.getResources().getDrawable(R.drawable.sweden),"lang_se","se"));

       list.add(new Language(context,"Espanol", context.getResources().getDrawable(R.drawable.spain),"lang_es","es"));
       list.add(new Language(context,"Français", context.getResources().getDrawable(R.drawable.france),"lang_fr","fr"));
       list.add(new Language(context,"Italiano", context.getResources().getDrawable(R.drawable.italy),"lang_it","it"));
       list.add(new Language(context,"polski", context.getResources().getDrawable(R.drawable.poland),"lang_pl","pl"));
       list.add(new Language(context,"Nederlands", context.getResources().getDrawable(R.drawable.netherlands),"lang_nl","nl"));

       list.add(new Language(context,"русский ", context.getResources().getDrawable(R.drawable.russian),"lang_ru","ru"));
       list.add(new Language(context,"lietuvių ", context.getResources().getDrawable(R.drawable.lithuania),"lang_lt","lt"));
       list.add(new Language(context,"latviešu ", context.getResources().getDrawable(R.drawable.latvia),"lang_lv","lv"));
       list.add(new Language(context,"suomi", context.getResources().getDrawable(R.drawable.finland),"lang_fi","fi"));
       list.add(new Language(context,"eesti" , context.getResources().getDrawable(R.drawable.estonia),"lang_ee","ee"));
       list.add(new Language(context,"български", context.getResources().getDrawable(R.drawable.bulgarian),"lang_bg","bg"));

        return list;


    }

    public static String getCurrentLangHeader( Context context, String lang) {

        List<Language> langs =  Language.getLanguages(context);
        String result = "";
        for (Language l :langs) {
            // Matches on the raw file name, not the short tag. "lang_dk" yields "Dansk", while
            // "da" matches nothing and the method returns "". Some names, such as "русский ", are
            // returned with their trailing space.
            if(l.getFile().equals(lang))
            {
                result = l.getName();
                break;
            }
        }
        return result;
    }

    /**
     * returns the locale for the given tag on rk312 devices with Android 5+, English otherwise
     * @param lang e.g. "da"
     */
    public static Locale getLocale(String lang) {
        Locale locale = Locale.ENGLISH;
        if(  Build.VERSION.SDK_INT >= 21) {
            if(  Build.MODEL.toLowerCase().contains("rk312")) {
                // forLanguageTag is a static method, called here through the variable.
                locale = locale.forLanguageTag(lang);
            }
        }
        return locale;
    }
}
