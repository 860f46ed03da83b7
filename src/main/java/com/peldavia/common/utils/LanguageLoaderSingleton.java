/*
 * Holds translated strings and event mappings in two static key-to-value maps loaded from
 * line-based key=value text, and answers lookups from them. getInstance fills both maps. Language
 * text is layered as English, then extra entries, then the selected language, and later files
 * override earlier keys; mappings come from two bundled resources in the same way.
 * LanguageDownloader calls reset and then getInstance after replacing a file, so the maps are
 * rebuilt. Lookups fall back to the key itself when no value exists.
 */
package com.peldavia.common.utils;

import android.content.Context;

import com.peldavia.common.ApplicationGlobles;
import com.peldavia.common.Constants;
import com.peldavia.common.R;
import com.peldavia.common.logging.Logs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LanguageLoaderSingleton {
	private static final String TAG = "LanguageLoaderSingleton";

	private LanguageLoaderSingleton() {
	}

	// Singleton instance
	private static volatile LanguageLoaderSingleton instance;
	
	/**
	 * Replaces the instance with a fresh one; the maps stay as they are until the next getInstance
	 * reloads them.
	 */
	public synchronized static void reset() {
		instance = new LanguageLoaderSingleton();
	}

	public static LanguageLoaderSingleton getInstance(Context ctx) {
		if (instance == null) {
			// If the Hashmap is empty.
			if (languageHashMap.size() == 0)
				LoadLanguage(ctx);

			if (mappingsHashMap.size() == 0)
				LoadMappings(ctx);

			instance = new LanguageLoaderSingleton();
		}
		// Both maps are reloaded on every call, not just the first, so each getInstance rereads
		// all files. On the very first call with empty maps they are therefore loaded twice.
		LoadLanguage(ctx);
		LoadMappings(ctx);
		return instance;
	}

	/**
	 * Opens a file by name from private storage, or logs and returns null when it cannot be
	 * opened. Callers use null to fall back to bundled resources.
	 */
	public static InputStream getLanguageFile(Context context, String lang) {


		InputStream of = null;
		try {

			of = context.openFileInput(lang);
		} catch (Exception e) {
			Logs.getInstance().createLog("An error occured reading setup xml file " + lang, TimeUtils.getNow());
		}
		return of;
	}

	public static HashMap<String, String> languageHashMap = new HashMap<String, String>();

	private static void LoadLanguage(Context context) {


		// Clearing first means keys dropped from the files disappear instead of lingering from an
		// earlier load.
		languageHashMap.clear();
		BufferedReader br = null;
		try {

            InputStream englishStream = getLanguageFile(context, Constants.languageNameEnglise);

            if (englishStream != null) {

                Logs.getInstance().createLog("Found english lang file", TimeUtils.getNow());

                br = new BufferedReader(new InputStreamReader(englishStream));

            } else {
                //If the language is not downloaded, read the default one from the apk
                Logs.getInstance().createLog("English lang file did not exist, loading default", TimeUtils.getNow());

                br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.lang_uk), "utf-8"));
            }

			appendStreamToMap(br, languageHashMap);

            // Now append the extralang to the hashmap.
			br = new BufferedReader(new InputStreamReader(context
					.getResources().openRawResource(R.raw.extralang), "utf-8"));

            appendStreamToMap(br, languageHashMap);

            //Read in the currently select language.

            String currentLanguage = SecurePreferences.getStringPreference(context, Constants.prefLanguage);

            Logs.getInstance().createLog("Setting current language to " + currentLanguage, TimeUtils.getNow());

            Constants.setCurrentLang(currentLanguage);

            // A downloaded file named after the selected language wins over the bundled resource
            // of the same name.
            InputStream currentLangStream = LanguageLoaderSingleton.getLanguageFile(context, currentLanguage);

            if (currentLangStream != null) {

                br = new BufferedReader(new InputStreamReader(currentLangStream));

            } else {
                //If it is not downloaded, read it from our package.
                int id = context.getResources().getIdentifier(SecurePreferences.getStringPreference(context, Constants.prefLanguage), "raw", context.getPackageName());

                // With no matching raw resource, br still refers to the already exhausted
                // extralang reader, so the append below adds nothing and the English text stays.
                if (id != 0)
                    br = new BufferedReader(new InputStreamReader(context
                            .getResources().openRawResource(id), "utf-8"));
            }

            appendStreamToMap(br, languageHashMap);

		} catch (Exception e) {

			// Any failure leaves the map holding whatever layers were appended before it.
			System.out.println(e.getMessage());
		}
	}

	private static HashMap<String, String> mappingsHashMap = new HashMap<String, String>();

	private static void LoadMappings(Context context) {

		mappingsHashMap.clear();

		try {

			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(
							R.raw.event_mappings), "utf-8"));
			appendStreamToMap(br, mappingsHashMap);


            // Now append the extra mappings to the hashmap.
            br = new BufferedReader(new InputStreamReader(context
                    .getResources().openRawResource(R.raw.extra_mappings), "utf-8"));

            appendStreamToMap(br, mappingsHashMap);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private static void appendStreamToMap(BufferedReader bufferedReader,
			HashMap<String, String> hashmap) {

		String currentLine;
		try {
			while ((currentLine = bufferedReader.readLine()) != null) {

				// Only lines split into exactly two parts are kept. "a=b=c" gives three parts, and
				// "key=" gives one because split drops the trailing empty part, so both are
				// skipped. Keys and values are not trimmed.
				String[] split = currentLine.split("=");

				if (currentLine.startsWith("#")
						|| currentLine.trim().isEmpty() || split.length != 2) {
					continue;
				}
				hashmap.put(split[0], split[1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Line breaks written as <br> become real newlines here, while the one-argument overload turns
	 * them into spaces.
	 */
	public static String getStringFromLanguage(String key, boolean suppressLogging) {
		return getString(key, languageHashMap).replace("<br>", "\n");
	}

	/**
	 * Looks up the key in the given map; returns the key itself when no value is found,
	 * or "null" when the key is null or empty.
	 */
	private static String getString(String key, HashMap<String, String> hashMap) {
		if (ApplicationGlobles.isNullOrEmpty(key))
			key = "null";
		else if (!ApplicationGlobles.isNullOrEmpty(hashMap.get(key)))
				key = hashMap.get(key);

		return key;
	}

	public static String getStringFromLanguage(String s) {
		return getString(s, languageHashMap).replace("<br>", " ");
	}

	/**
	 * Mapping lookups use the same fallback rules but leave <br> untouched.
	 */
	public static String getMapping(String s) {
		return getString(s, mappingsHashMap);
	}

}
