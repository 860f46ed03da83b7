/*
 * Keeps the parent lock state in SecurePreferences: whether the lock is configured and enabled,
 * the password, the lock length in minutes, and an expiry timestamp stored as text.
 * makeParentLockWarning asks for a numeric code of up to three characters, and checkPassword
 * either does first-time setup or compares the entry with the saved password; on success it renews
 * the expiry and runs the caller's action. getTimeout reports the lock as expired once the current
 * time passes the stored expiry, and on first use it writes default values and reports it as
 * expired.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * A common source of parentlock properties and user information.
 * Timout is a pattern represented by a date, after which it can be timed out by analyzing the date contained in the timeoutPref preference.
 */
public class ParentLock {
    /**
     * Day, month, four-digit year, a space, then hours, minutes and seconds, each zero-padded,
     * giving 15 characters with whole-second precision and no time zone.
     */
    public static final String timePattern = "ddMMyyyy HHmmss";

    /**
     * Key for the lock length in whole minutes, stored as an int.
     */
    public static final String timeoutLengthPref = "parentlockinterval";
    public static final String timeoutPref = "parentlockTimeout";

    public static final String timeoutEnabledPref = "parentlockenabled";
    public static final String hasBeenConfigeuredPref = "parentlockConfigured";

    public static final String passwordPref = "parentlockpassword";
    public static final String standardPassword = "911";//Read only

    /**
     * Ignores the context and returns the constant.
     */
    public static String getDefaultPassword(Context context) {
        return standardPassword;
    }

    /**
     * Resets the timeout.
     */
    public static void resetTimeout(Context context) {
        // Expiry is the current time plus the stored length, so with a length of 5 and the time at
        // 10:00:00 the stored expiry is 10:05:00; a length of 0 makes the lock expire as soon as
        // the time moves on.
        DateTime plusMinutes = new DateTime().plusMinutes(getTimeoutLength(context));

        String format = plusMinutes.toString(DateTimeFormat.forPattern(timePattern));
        SecurePreferences.savePreferences(context, timeoutPref, format);
        Logs.getInstance().createLog("reset timeout");
    }

    public static void setTimeputToNow(Context context) {
        // An expiry of the current time means any later getTimeout call reports the lock as
        // expired.
        DateTime plusMinutes = new DateTime();

        String format = plusMinutes.toString(DateTimeFormat.forPattern(timePattern));
        SecurePreferences.savePreferences(context, timeoutPref, format);
        Logs.getInstance().createLog("timeout set to now");
    }

    /**
     * Returns true if the timeout expired and false otherwise.
     */
    public static boolean getTimeout(Context context) {
        DateTime now = new DateTime();

        //Check timeout
        String timoutString = SecurePreferences.getStringPreference(context, timeoutPref);
        DateTime timeout = null;

        if (getHasBeenConfigured(context)) {
            // The stored string is parsed only after configuration, because checkPassword writes
            // the expiry whenever it marks the lock configured with it enabled.
            timeout = DateTime.parse(timoutString, DateTimeFormat.forPattern(timePattern));
            boolean isafter = now.isAfter(timeout);

            if (isafter) {
                Logs.getInstance().createLog("parent lock timed out");
                return true;
            } else {
                Logs.getInstance().createLog("parent lock was not timed out");
                return false;
            }
        } else {
            //Not yet configured.
            //Set default parent lock length to 5 minutes
            setTimeputToNow(context);
            // Index 2 of getTimeoutLengths is "5". Returning true sends first-time callers through
            // the prompt, which then shows the first-time message.
            saveTimeoutLength(context, Integer.parseInt(getTimeoutLengths()[2]));
            return true;
        }


    }

    public static String[] getTimeoutLengths() {
        // Selectable lengths in minutes, as strings; a new array is built on each call.
        String[] lengths = new String[]{"0", "1", "5", "10", "15", "30"};
        return lengths;
    }

    public static int getTimeoutLength(Context context) {
        return SecurePreferences.getIntPreference(context, timeoutLengthPref);
    }

    public static void saveTimeoutLength(Context context, int len) {
        SecurePreferences.savePreferences(context, timeoutLengthPref, len);
    }

    public static void savePassword(Context context, String psw) {
        SecurePreferences.savePreferences(context, passwordPref, psw);
    }

    public static boolean getEnabled(Context context) {
        // Stored as an int; only 1 counts as enabled.
        return SecurePreferences.getIntPreference(context, timeoutEnabledPref) == 1;
    }

    public static void setEnabled(Context context, boolean val) {
        SecurePreferences.savePreferences(context, timeoutEnabledPref, val ? 1 : 0);
    }

    public static String getPassword(Context context) {
        return SecurePreferences.getStringPreference(context, passwordPref);
    }

    public static boolean getHasBeenConfigured(Context context) {
        return SecurePreferences.getIntPreference(context, hasBeenConfigeuredPref) == 1;
    }

    public static void setHasBeenConfigured(Context context, boolean val) {
        SecurePreferences.savePreferences(context, hasBeenConfigeuredPref, val ? 1 : 0);
    }


    /**
     * Will create a warning dialog informing the user why a password is needed.
     */
    public static void makeParentLockWarning(final Context context, final Runnable runnable) {
        // The input is numeric and limited to three characters, and the message depends on whether
        // the lock is configured yet. Cancel closes the dialog without running the runnable.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // Set an EditText view to get user input
        final EditText edt = new EditText(context);
        edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        if (!ParentLock.getHasBeenConfigured(context))
            alert.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lang_parent_lock_firsttime"));
        else
            alert.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_parentlockWarning"));

        alert.setView(edt);
        alert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = edt.getText().toString();
                checkPassword(context, runnable, value);
            }
        });

        //Dont care for negative button to close.
        alert.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);

        alert.show();

    }


    /**
     * On first use, an empty entry configures the lock with a fixed default code and leaves it
     * disabled without starting a timeout, while a non-empty entry becomes the password, enables
     * the lock and starts the timeout; both cases run the runnable. After that, only an exact
     * string match renews the timeout and runs the runnable, and a mismatch just shows the
     * invalid-password message.
     */
    private static void checkPassword(Context context, Runnable runnable, String psw) {
        Logs.getInstance().createLog("Parentlock password was entered");

        if (!ParentLock.getHasBeenConfigured(context)) {//First time, its ok

            if (psw.equals("")) {
                ParentLock.setHasBeenConfigured(context, true);
                ParentLock.savePassword(context, "000");
                ParentLock.setEnabled(context, false);
                runnable.run();
            } else {
                ParentLock.setHasBeenConfigured(context, true);
                ParentLock.savePassword(context, psw);
                ParentLock.setEnabled(context, true);
                ParentLock.resetTimeout(context);
                runnable.run();
            }
        } else {
            String pswToCompare = getPassword(context);

            // The null check covers a password that was never saved, which is treated as a
            // mismatch.
            if (pswToCompare != null && psw.equals(pswToCompare)) {
                Logs.getInstance().createLog("Parentlock password was correct");
                resetTimeout(context);
                runnable.run();
            } else {

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_Invalid_Password"));
                alert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null);
                alert.show();
            }
        }
    }

}
