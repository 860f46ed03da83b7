/*
 * Static helpers that read and write strings, booleans and ints in Android SharedPreferences,
 * mostly in the file named "appData", with overloads that take another file name. Writes use
 * apply, which commits in memory and persists in the background. Reads fall back to "" for
 * strings, 0 for ints and false for booleans when a key is absent.
 */
package com.peldavia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class SecurePreferences implements ISecurePreferences  {
	public final static String KEY_HAS_SET_BP_ALARMS="bp_alarms_set_default";


	public static void savePreferences(String PREFS_NAME, Context ctx, String key, String value) {

		SharedPreferences settings;
		Editor editor;

		// Mode 0 is Context.MODE_PRIVATE.
		settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static void savePreferences(Context ctx, String key, String value) {

		SharedPreferences settings;
		Editor editor;

		settings = ctx.getSharedPreferences("appData", 0);
		editor = settings.edit();

		try{
			// Encoding to UTF-8 and decoding back yields the same text, so the value is stored as
			// given. A null value throws here, the exception is printed, and nothing is written.
			byte[] utf8 = value.getBytes("UTF-8");

			String cryptoEncodedSavedValue = new String(utf8, "UTF-8");
			editor.putString(key, cryptoEncodedSavedValue);
			editor.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void savePreferences(Context ctx, String key, boolean value) {

		SharedPreferences settings;
		Editor editor;

		settings = ctx.getSharedPreferences("appData", 0);
		editor = settings.edit();

		try{
			editor.putBoolean(key, value);
			editor.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	public static void savePreferences(Context ctx, String key, int value) {

		SharedPreferences settings;
		Editor editor;

		settings = ctx.getSharedPreferences("appData", 0);
		editor = settings.edit();

		try{
			editor.putInt(key, value);
			editor.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	public static int getIntPreference(Context ctx, String key) {

		SharedPreferences settings = ctx.getSharedPreferences("appData", 0);
		int temp = settings.getInt(key, 0);
		return temp;
	}

	public static String getStringPreference(String PREFS_NAME, Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);

		String s=settings.getString(key, "");
		return s;
	}

	public static String getStringPreference(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences("appData", 0);
		String s=settings.getString(key, "");
		return s;
	}

	public static boolean getBooleanPreference(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences("appData", 0);

		boolean b= settings.getBoolean(key, false);

		return b;
	}

	/**
	 * Each entry is split at its first "=", so "a=b=c" stores key "a" with value "b=c". An entry
	 * with no "=" makes substring throw; it is skipped, and the rest are still written in a single
	 * apply.
	 */
	public static void savePreferences(String PREFS_NAME, Context ctx,ArrayList<String> params) {

		SharedPreferences settings;
		Editor editor = null;
		int index_equalsign;
		String key;
		String value;
		settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();

		// each entry has the form key=value
		for (int i = 0; i <params.size(); i++){
			try {
				index_equalsign = params.get(i).indexOf("=");
				key = params.get(i).substring(0,index_equalsign);
				value= params.get(i).substring(index_equalsign+1, params.get(i).length());
				byte[] utf8 = value.getBytes("UTF-8");
				value = new String(utf8, "UTF-8");

				editor.putString(key, value);

			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (editor != null) {
			editor.apply();
		}
	}

	/**
	 * Keys match when they contain the prefix anywhere, so prefix "kedel" also removes "xkedel".
	 * Each removal uses its own editor and apply.
	 */
	public static void removeAllWithKeyPrefix(Context ctx, String prefix) {

		SharedPreferences prefs = ctx.getSharedPreferences("appData", 0); ;
		Set<String> keysToBeDeleted = prefs.getAll().keySet();

		Iterator<String> preferenceIterator = keysToBeDeleted.iterator();
		while (preferenceIterator.hasNext()) {
			String key = preferenceIterator.next();
			if (key.contains(prefix)) {
				prefs.edit().remove(key).apply();
			}
		}

	}


}
