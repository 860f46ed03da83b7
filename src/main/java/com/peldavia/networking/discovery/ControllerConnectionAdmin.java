package com.peldavia.networking.discovery;

import android.content.Context;

import com.peldavia.common.logging.Logs;

/**
 * Base for one way of reaching a controller. The serial, password, read-only flag and listeners
 * are set here, and subclasses use them when connect() runs.
 */
public abstract class ControllerConnectionAdmin {

    /**
     * The serial of the controller. Controller serial number is needed always to connect to controller.
     * The IP & serial is checked and must be correct.
     */
    String serial;

    /**
     * The password of the user
     */
    String password = "";

    /**
     * If the user connects as read only.
     */
    boolean readOnly;

    /**
     * Context passed in the constructor.
     */
    Context context;

    /**
     * Listens for password validation
     */
    EstablishConnectionTask.PasswordValidationListener passwordValidationListener;

    /**
     * Listener to be triggered when current admin has connected. The listeners contians a success
     * method and a fail method
     */
    OnConnectedListener onConnectedListener;

    /**
     * Listener to retrieve messages from the connection task, related to firmware upgrade or if
     * this controller is not allowed
     */
    EstablishConnectionTask.ConnectionMessageListener connectionMessageListener;

    public ControllerConnectionAdmin(Context context, String serial) {

        this.context = context;
        // Parsing as an int drops leading zeroes, so "00123" is stored as "123". A serial that
        // does not parse, or is above Integer.MAX_VALUE, is stored as given.
        this.serial = removePrefixedZeroes(serial);
    }

    public String getSerial() {
        return serial;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReadOnly(boolean status) {
        this.readOnly = status;
    }


    public void setPasswordValidationListener(EstablishConnectionTask.PasswordValidationListener listener) {
        this.passwordValidationListener = listener;
    }

    public void setConnectionMessageListener(EstablishConnectionTask.ConnectionMessageListener listener) {
        this.connectionMessageListener = listener;
    }

    public void setOnConnectedListener(OnConnectedListener listener) {
        this.onConnectedListener = listener;
    }

    /**
     * Remove prefixed zeroes from a string
     * @param serial String with zeroes as prefix
     * @return String without zeroes as prefix. Returns the original if parsing goes wrong.
     */
    public static String removePrefixedZeroes(String serial) {
        try {
            // Integer.parseInt throws on null, on an empty string, on non-digits and on overflow.
            // All of these are caught below, and the input is returned unchanged.
            Integer withoutZeroes = Integer.parseInt(serial);
            return String.valueOf(withoutZeroes);
        } catch (Exception e) {
            Logs.getInstance().createLog("Could not parse the string as number -- " + e.toString());
        }
        return serial;
    }

    /**
     * Connect to controller.
     */
    public abstract void connect();

    /**
     * Returns a string identifying this admin.
     */
    public abstract String getIdentifier();

    /**
     * Used to notify listeners for success or failure of connecting.
     */
    public interface OnConnectedListener {

        public void onControllerAdminSuccess();

        public void onConnectionAdminFailed();

        public void onConnectionAdminWifiConnected();

        public void onStarted();
    }
}
