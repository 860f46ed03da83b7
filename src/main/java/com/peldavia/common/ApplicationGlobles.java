/*
 * Static helpers used across the app that share no state. They cover null-or-empty checks,
 * connectivity lookup with a toast fallback, font loading, JPEG-to-Base64 encoding, mm:ss
 * formatting, reading a stream into one string, hiding the keyboard, title-casing and mapping a
 * short date to a localized weekday name. Each method works on its own arguments only.
 */
package com.peldavia.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.peldavia.common.utils.LanguageLoaderSingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ApplicationGlobles {

	public static final int CAMERA_REQUEST_CODE = 2222;
	public static final int MemCard_REQUEST_CODE = 222;
	public static String NoReadingError = "No Reading Available";

	public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as not empty; only null and "" return true.
        return str == null || "".equals(str);
	}

	/**
	 * Returns true if any network the system reports is CONNECTED. The toast is shown only when no
	 * ConnectivityManager is available; when the manager exists but nothing is connected, it
	 * returns false silently.
	 */
	public static boolean isConnectingToInternet(Activity Context) {
		ConnectivityManager connectivity = (ConnectivityManager) Context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		Boolean network = false;
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.e("Network is: ", "Connected");
						network = true;
					}

		} else {
			Log.e("Network is: ", "Not Connected");
			Toast.makeText(Context.getApplicationContext(),
					"Please Check Your  internet connection", Toast.LENGTH_LONG)
					.show();
		}

		return network;
	}

	public static boolean compareString(String str1, String str2) {
		Boolean aBoolean = false;
		// The copies throw NullPointerException for a null argument, so both strings must be
		// non-null.
		String string1 = new String(str1);
		String string2 = new String(str2);

		aBoolean = string1.equals(string2);
		return aBoolean;

	}

	public static Typeface loadFontAusumn(Context Context) {
		Typeface font = Typeface.createFromAsset(Context.getAssets(),
				"fontawesome-webfont.ttf");
		return font;
	}

	public static String BitmapTobase64(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes at full JPEG quality; flag 0 is Base64.DEFAULT, whose output wraps into lines.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] encode = baos.toByteArray();
		String base64String = Base64.encodeToString(encode, 0);
		return base64String;
	}

    /**
     * Keeps only minutes within the hour and seconds within the minute, so hours are dropped; for
     * example, 3,725,000 ms (1 h 2 min 5 s) gives "02:05".
     */
    public static String convertMiliSecondToFormatedElapsedTime(long timeInMili) {
        long second = TimeUnit.MILLISECONDS.toSeconds(timeInMili)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMili));
        long minute = TimeUnit.MILLISECONDS.toMinutes(timeInMili)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMili));

        String time = String.format("%02d:%02d", minute, second);
        return time;
    }

	public static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			// readLine strips line terminators and nothing is appended between lines, so the lines
			// are joined directly. After an IOException, the text read so far is still returned.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	public static void hideKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Return a titlecase version of the specified <tt>String</tt>.
	 * <P>
	 * Words are taken to be certain consecutive delimited units of text. This
	 * method uses the following criteria for words :
	 * <P>
	 * Title case capitalizes the first non-space character that follows either
	 * 1) white space or 2) start of the <tt>String</tt>.
	 */
	public static String toTitleCase(String aText) {
		final StringBuilder result = new StringBuilder();
		boolean capitalizeNext = true;
		// isSpaceChar matches Unicode space separators but not tabs or newlines. Only the first
		// character after a space is changed and the others keep their case, so "hello  wORLD"
		// becomes "Hello  WORLD".
		for (char c : aText.toCharArray()) {
			if (Character.isSpaceChar(c)) {
				capitalizeNext = true;
			} else if (capitalizeNext) {
				c = Character.toTitleCase(c);
				capitalizeNext = false;
			}
			result.append(c);
		}
		return result.toString();
	}

	public static String getDayNameFromDateString(String dateToCheck) {
		// Expects a two-digit year; Joda numbers weekdays 1 for Monday through 7 for Sunday, so
		// the lookup key runs from lng_weekday_1 to lng_weekday_7.
		DateTime tempDate = DateTime.parse(dateToCheck, DateTimeFormat.forPattern("yy-MM-dd"));

		return LanguageLoaderSingleton.getStringFromLanguage("lng_weekday_" + tempDate.getDayOfWeek());
	}
}
