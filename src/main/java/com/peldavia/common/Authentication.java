/*
 * Holds one app-wide access level that is set from an entered password and lapses ten minutes
 * after the last reset. A correct password sets the level and restarts the timer.
 * getCurrentAuthLevel drops the level to NONE once the deadline has passed, at the moment it is
 * read, and resetAuthTimeout lets callers extend the session.
 */
package com.peldavia.common;

import org.joda.time.DateTime;

public class Authentication {

    public static final String NONE = "";
    public static final String NBE = "nbe";
    public static final String SMITH = "smith";

    private static final int TIMEOUT_INTERVAL = 10;

    private static final String SMITH_PASSWORD = "911";
    private static final String NBE_PASSWORD = "nbe911";


    private static Authentication ourInstance = new Authentication();
    private String currentAuthLevel;
    private DateTime timeout;

    private Authentication() {
        currentAuthLevel = NONE;
        resetAuthTimeout();
    }

    public static Authentication getInstance() {
        return ourInstance;
    }

    public String getCurrentAuthLevel() {
        // Expiry is applied at read time; nothing clears the level in the background.
        if(timeout != null && DateTime.now().isAfter(timeout)) {
            currentAuthLevel = NONE;
        }

        return currentAuthLevel;
    }

    public boolean setPassword(String password) {
        if(password.equals(SMITH_PASSWORD)) {
            currentAuthLevel = SMITH;
            resetAuthTimeout();
            return true;
        } else if(password.equals(NBE_PASSWORD)) {
            currentAuthLevel = NBE;
            resetAuthTimeout();
            return true;
        } else {
            // A wrong password drops any current level at once and leaves the deadline unchanged.
            currentAuthLevel = NONE;
            return false;
        }
    }

    public void resetAuthTimeout() {
        timeout = DateTime.now().plusMinutes(TIMEOUT_INTERVAL);
    }
}
