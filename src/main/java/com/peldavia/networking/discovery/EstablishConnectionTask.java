/*
 * Performs the connection handshake with a controller through the shared UDPService singleton. In
 * the background it pads the stored password to ten characters, sends a discovery request and
 * syncs the controller clock. It then verifies the serial, records version, type and build on
 * ControllerVersionManager, checks the password and decides whether a firmware or PIC install is
 * due. Outcomes travel to onPostExecute through instance fields, and there serial, type and
 * password are persisted, read-only mode is set on UDPService, listeners are called and bus events
 * are posted. The controller address, serial and password must already be set on UDPService before
 * execute.
 */
package com.peldavia.networking.discovery;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.events.ConnectedOnStokerCloudEvent;
import com.peldavia.common.events.ControllerConnectedEvent;
import com.peldavia.common.events.DeleteMinMaxCacheEvent;
import com.peldavia.common.events.VersionNotAllowedEvent;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.core.ControllerClock;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;

public class EstablishConnectionTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {

    PasswordValidationListener passwordValidationListener;
    ConnectionMessageListener connectionMessageListener;
    ControllerVersionManager controllerVersionManager;
    Context context;
    /**
     * Written in doInBackground and read in onPostExecute; success, not the returned value,
     * decides whether the connection worked.
     */
    boolean validPassword, success;
    boolean newController;
    boolean newControllerType;
    boolean shouldInstallControllerVersion;
    boolean shouldInstallPic;
    boolean toOldForPush, makingAPush;
    boolean readOnly;
    /**
     * The password before padding, which is what gets saved on a successful full-access
     * connection.
     */
    String originalPassword;

    /**
     * Key prefix: the controller serial is appended, and the stored value is 1 for read-only and 0
     * for full access.
     */
    public static String readOnlyPref = "readOnly";
    /**
     * Static, so it spans all task instances; it is true from onPreExecute until onPostExecute or
     * onCancelled.
     */
    static boolean conencting;

    /**
     * get the udpService to handle the udp calls for the establishing connection
     */
    UDPService udpService = UDPService.getInstance();

    /**
     * The clock of the controller
     */
    ControllerClock controllerClock = UDPService.getInstance().getControllerClock();

    /**
     * Checks if a connection is still being established
     */
    public synchronized static boolean isConencting() {
        return conencting;
    }

    public synchronized static void setConencting(boolean conencting) {
        EstablishConnectionTask.conencting = conencting;
    }

    /**
     * onStartedConnecting is called from onPreExecute with this task; OnPasswordChecked is called
     * from onPostExecute on both failure and success.
     */
    public interface PasswordValidationListener {
        void OnPasswordChecked(boolean success, boolean validPassword, boolean hasMadeAPush);

        void onStartedConnecting(EstablishConnectionTask task);
    }

    /**
     * readOnly stays false with this constructor.
     */
    public EstablishConnectionTask(Context context, ConnectionMessageListener connectionMessageListener) {
        this.context = context;
        this.connectionMessageListener = connectionMessageListener;
    }

    public EstablishConnectionTask(Context context, ConnectionMessageListener connectionMessageListener, boolean readOnly) {
        this.context = context;
        this.connectionMessageListener = connectionMessageListener;
        this.readOnly = readOnly;
    }

    /**
     * Always returns exactly ten characters: shorter input is left-padded with '0', longer input
     * is cut to its first ten. For example, "1234" gains six zeros to become "0000001234", and an
     * empty password becomes "0000000000". A null password throws on length() and ends in
     * doInBackground's generic catch as a failure.
     */
    private String makePasswordFitInPackage(String password) {
        originalPassword = password;
        if (password.length() == 10) {
            return password;
        } else if (password.length() < 10) {
            int lengthDiff = password.length();
            for (int index = lengthDiff; index < 10; index++) {
                password = "0" + password;
            }
        } else {
            password = password.substring(0, 10);
        }
        return password;
    }

    /**
     * Returns true without asking the controller when encryption is off or the connection is
     * read-only. The padded forms of ten spaces and ten zeros are rejected outright; ten zeros is
     * what an empty password pads to. Any exception during the check yields false.
     */
    private boolean passwordCheck(String version) throws Exception {
        if (UDPService.isEnableEncryption() == false) {
            return true;
        } else if (readOnly) {
            return true;
        } else if (udpService.getPassword().equals("          ")) {
            return false;
        } else if (udpService.getPassword().equals("0000000000")) {
            Logs.getInstance().createLog("password was 10 zeroes", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return false;
        }
        boolean validPassword = false;
        try {
            // When versionHigherThan(version, 30) is false, keys are exchanged without validation.
            // The password is then proven by reading boiler.temp and writing the same value back,
            // so the setting is left unchanged. Otherwise the key exchange's own result is used.
            // Version may be null here if fetching it failed earlier.
            if (!new ControllerVersionManager(context.getApplicationContext()).versionHigherThan(version, 30)) {
                udpService.exchangeKeys(false);
                String temp = udpService.readRequest("boiler.temp").get("temp");
                validPassword = udpService.setRequest("boiler.temp", temp, "*");
                Logs.getInstance().createLog("The controller was older than 31. Checked password with keep alive", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            } else {
                validPassword = udpService.exchangeKeys(true);
                Logs.getInstance().createLog("Keys was exchanged", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            }

            Logs.getInstance().createLog("Password success status was - " + validPassword, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return validPassword;
        } catch (Exception e) {
            Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return false;
        }
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
        String localIP;
        String[] discoveryResponse;

        try {
            // May be null when no local address is found, and it is stored on the service as is.
            localIP = getLocalIpAddress();
            udpService.setLocalIp(localIP);

            // The service holds the ten-character form from here on; makePasswordFitInPackage
            // keeps the unpadded value in originalPassword.
            String fittedPassword = makePasswordFitInPackage(udpService.getPassword());
            udpService.setPassword(fittedPassword);
            Logs.getInstance().createLog("checking connection with ip:" + udpService.getLocalIp() + " controller ip: " + udpService.getController() + " Controller serial:" + udpService.getControllerSerial(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            discoveryResponse = udpService.discoveryRequest();

            // The clock set from this reply supplies the timestamps of the later log entries.
            String timeResponse = udpService.operationRequest("time").get("time");

            // Set the controller clock to the time received from the controller
            controllerClock.setTime(timeResponse);

        } catch (IOException e) {
            success = false;
            Logs.getInstance().createLog(Log.getStackTraceString(e), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return null;
        } catch (ParseException e) {
            success = false;
            Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return null;
        } catch (Exception e) {
            success = false;
            Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return null;
        }

        // -----------------------------------------------------------------------------------
        // Using the discovery response, validate that it really was a discovery response
        // -----------------------------------------------------------------------------------

        if (discoveryResponse != null) {
            //check if we got a response
            try {
                // Set once a response exists; a serial mismatch or a short response resets it to
                // false below.
                success = true;
                // Normalised the same way as the admin serials, so "000123" from the controller
                // compares equal to "123". A response with fewer than three fields throws here and
                // is caught at the end.
                String controllerSerial = ControllerConnectionAdmin.removePrefixedZeroes(discoveryResponse[1]);

                // Controller Type (v7xxx)
                String controllerType = discoveryResponse[2];

                // Check if its the v13
                if( controllerType.equals("v13") ) {
                    // Return, no further checking needed here.
                    return new AsyncTaskResult<>(true);
                }

                // Check if its the v13std
                if( controllerType.equals("v13std") ) {
                    // Return, no further checking needed here.
                    return new AsyncTaskResult<>(true);
                }

                // Version nr
                String controllerVersionNr;
                // Reached only for types other than v13 and v13std; those return a non-null
                // result, which onPostExecute reports as not allowed. Version and build are
                // optional trailing fields: a three-field response leaves the version null, to be
                // fetched below, and the build 0.
                if (discoveryResponse.length > 3 && discoveryResponse[3] != null)
                    controllerVersionNr = discoveryResponse[3];
                else
                    controllerVersionNr = null;

                // Build
                int build;
                if (discoveryResponse.length > 4 && discoveryResponse[4] != null)
                    build = Integer.parseInt(discoveryResponse[4]);
                else
                    build = 0;

                // A reply from a different controller at this address ends the attempt as a
                // failure.
                if (!controllerSerial.equals(udpService.getControllerSerial()))//check if correct serial
                {
                    success = false;
                    return null;
                }

                // A failure here is only logged, and the password check still runs, possibly with
                // a null version.
                try {
                    if (controllerVersionNr == null) {
                        controllerVersionNr = udpService.advancedRequest("program_version").get("program_version");
                    }

                    // These are static setters, so the values live on ControllerVersionManager
                    // rather than on this task; onPostExecute reads the type back through getType.
                    ControllerVersionManager.setVer(controllerVersionNr);
                    ControllerVersionManager.setType(controllerType);
                    ControllerVersionManager.setBuild(build);
                    controllerVersionManager = new ControllerVersionManager(context);
                    controllerVersionManager.checkForSpecialTypeProperties();
                } catch (Exception e) {
                    Logs.getInstance().createLog("Could not fetch the controller version", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                }

                try {
                    validPassword = passwordCheck(controllerVersionNr);
                } catch (Exception e) {
                    Logs.getInstance().createLog("Error checking password", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    validPassword = false;
                }

                Logs.getInstance().createLog("Assigned new serial " + controllerSerial, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

                // The serial now equals the service's serial, per the check above, but it is
                // stored in its normalised form.
                udpService.setControllerSerial(controllerSerial);

                // -----------------------------------------------------------------------------------
                // Get the stored properties of the connected controller
                // -----------------------------------------------------------------------------------
                String storedControllerSerial = SecurePreferences.getStringPreference(context, "controllerSerial");
                // Read before onPostExecute overwrites both keys, so the comparisons below are
                // against the previous connection.
                String storedControllerType = SecurePreferences.getStringPreference(context, "controllerType");
                controllerVersionManager = new ControllerVersionManager(context);

                // Install checks run only for full-access connections with a valid password whose
                // controller address is not the cloud address. A pending PIC push for the same
                // serial as last time wins. Otherwise the firmware check runs, so at most one of
                // the two flags becomes true.
                if (readOnly == false && validPassword && (!udpService.getController().equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion())))) {
                    if (controllerVersionManager.getShouldPushPic() && controllerSerial.equals(storedControllerSerial)) {
                        shouldInstallPic = true;
                    } else {
                        shouldInstallPic = false;
                        shouldInstallControllerVersion = controllerVersionManager.checkIfShouldInstallControllerVersion(controllerSerial, true);
                    }
                }
                // Computed on every connection; it decides between offering a push and reporting
                // the controller as too old.
                toOldForPush = controllerVersionManager.toOldForPush();
                // Check if this controller is a new one
                newController = false;
                newControllerType = false;
                // A serial differing from the stored one marks a new controller; in onPostExecute
                // this only adds a log entry.
                if (!controllerSerial.equals(storedControllerSerial)) {
                    newController = true;
                }

                // A type change triggers the min/max cache deletion event in onPostExecute.
                if (!controllerType.equals(storedControllerType)) {
                    newControllerType = true;
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                // A discovery reply with fewer fields than expected counts as no connection.
                success = false;
                Logs.getInstance().createLog(e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                return null;
            }
        } else {
            success = false;
            Logs.getInstance().createLog("Discovery request was null. Setting status to no connection", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            return null;
        }
        // The normal path also returns null; only the rejected types produce a non-null result.
        return null;
    }

    /**
     * Runs on the main thread before doInBackground, so the listener gets the task before any
     * network work starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setConencting(true);
        if (passwordValidationListener != null) {
            passwordValidationListener.onStartedConnecting(this);
        }
    }

    /**
     * The connecting flag is cleared first so that every exit path below leaves it false.
     */
    @Override
    protected void onPostExecute(AsyncTaskResult<Boolean> result) {
        super.onPostExecute(result);
        setConencting(false);

        // A result is only returned for controller types not allowed in this app
        if (result != null) {
            BusProvider.getInstance().post(new VersionNotAllowedEvent());

            if (connectionMessageListener != null)
                connectionMessageListener.notV7Controller();
            return;
        }

        // On failure, makingAPush is still false because a PIC install is only started further
        // down.
        if (!success) {
            if (passwordValidationListener != null)
                passwordValidationListener.OnPasswordChecked(false, validPassword, makingAPush);
            return;
        }



        // With a valid password, a full-access connection saves the unpadded password under
        // "password_for_" plus serial with read-only flag 0. A read-only connection saves only
        // flag 1, and an invalid password saves nothing.
        if (validPassword && !readOnly) {
            SecurePreferences.savePreferences(context, "password_for_" + udpService.getControllerSerial(), originalPassword);
            SecurePreferences.savePreferences(context, readOnlyPref + udpService.getControllerSerial(), 0);
        } else if (validPassword && readOnly) {
            SecurePreferences.savePreferences(context, readOnlyPref + udpService.getControllerSerial(), 1);
        }

        // A pending firmware install either prompts a push through the manager or, when the
        // controller is too old for pushing, reports that instead.
        if (shouldInstallControllerVersion) {
            if (connectionMessageListener != null) {
                if (toOldForPush)
                    connectionMessageListener.onControllerToOld();
                else
                    connectionMessageListener.onControllerShouldPush(controllerVersionManager);
            }
        }

        // A PIC install starts right away unless the controller is too old, and makingAPush tells
        // the listener about it.
        if (shouldInstallPic && !toOldForPush) {
            controllerVersionManager.installPic();
            makingAPush = true;
        }

        Logs.getInstance().createLog("MakingApush: " + makingAPush, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        Logs.getInstance().createLog("Password Status:", "Valid Password");

        if (newController) {
            Logs.getInstance().createLog("MainActivity -- validatePassword -- New controller, deleting cache", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        }

        if (newControllerType) {
            BusProvider.getInstance().post(new DeleteMinMaxCacheEvent());
            Logs.getInstance().createLog("Updating Min-Max values for new controller type. New type: " + ControllerVersionManager.getType());
        }

        // Saved after the comparisons in doInBackground, so the next connection is compared
        // against this controller.
        SecurePreferences.savePreferences(context, "controllerSerial", udpService.getControllerSerial());
        SecurePreferences.savePreferences(context, "controllerType", ControllerVersionManager.getType());

        Logs.getInstance().createLog("Connected to ip " + udpService.getController() + ", with serial " + udpService.getControllerSerial(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        // A wrong password still connects, but UDPService is switched to read-only.
        if (readOnly || !validPassword) {
            Logs.getInstance().createLog("Setting as read only", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            UDPService.setReadOnly(true);
        } else {
            UDPService.setReadOnly(false);
        }

        if (passwordValidationListener != null) {
            passwordValidationListener.OnPasswordChecked(true, validPassword, makingAPush);
        }

        // The main version is refreshed after the listener call, and the cloud-address comparison
        // below uses the new value.
        ControllerVersionManager manager = new ControllerVersionManager(context);
        String controllerMainVersion = manager.getFullControllerVersionString();
        UDPService.getInstance().setControllerMainVersion(controllerMainVersion);

        // The cloud event is posted only when the controller address equals the cloud address;
        // ControllerConnectedEvent is posted on every successful path.
        if (udpService.getController().equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion()))) {
            BusProvider.getInstance().post(new ConnectedOnStokerCloudEvent());
        }
        BusProvider.getInstance().post(new ControllerConnectedEvent());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        setConencting(false);
    }

    /**
     * Must be set before execute to receive onStartedConnecting.
     */
    public void setPasswordValidationListener(PasswordValidationListener listener) {
        passwordValidationListener = listener;
    }

    /**
     * Gets the local ip address, or null if none was found
     *
     * @return ip address
     */
    public String getLocalIpAddress() {
        // Tries the true variant first and falls back to false; an empty string from both means no
        // address, which is returned as null.
        String localIP = Utils.getIPAddress(true, context.getApplicationContext());
        if (localIP.equals(""))
            localIP = Utils.getIPAddress(false, context.getApplicationContext());
        if (localIP.equals("")) {
            return null;
        }
        Logs.getInstance().createLog("The found local ip was " + localIP, TimeUtils.getNow());
        return localIP;
    }

    /**
     * The interface is used to notify the listener that the controller either needs to be updated
     * or that the controller version currently used is not allowed in this version of the app.
     */
    public interface ConnectionMessageListener {
        public void onControllerShouldPush(ControllerVersionManager manager);

        public void onControllerToOld();

        public void notV7Controller();
    }
}
