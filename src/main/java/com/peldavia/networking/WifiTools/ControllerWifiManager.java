package com.peldavia.networking.WifiTools;

import android.content.Context;
import android.os.Handler;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.model.entities.WifiNetworkAdaptorItem;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.networking.discovery.WifiControllerConnectionAdmin;

/**
 * This is the controller that handles the flow to change the wifi SSID on the
 * the controller and connect to that SSID after finding the controller in that
 * network via UDP discovery
 */
public class ControllerWifiManager implements
        ControllerWifiStatusChecker.OnWifiCheckedListener,
        ControllerConnectionAdmin.OnConnectedListener,
        SetupWifiInControllerTask.OnControllerWifiSetTaskListener {

    /**
     * Every callback calls this listener without a null check, so it must be set before
     * connectControllerAndAppToSSID runs.
     */
    OnControllerWifiManagerListener onControllerWifiSetupListener;

    protected WifiNetworkAdaptorItem item;
    protected String currentSerial;
    protected Context context;

    protected WifiControllerConnectionAdmin currentNetworkAdmin;
    protected WifiControllerConnectionAdmin newNetworkAdmin;

    protected SetupWifiInControllerTask setupWifiInController;
    protected ControllerWifiStatusChecker wifiChecker;
    protected boolean checkControllerStatusOnInit;

    EstablishConnectionTask.PasswordValidationListener passwordValidationListener;

    public static final int ERROR_SETTNG_WIFI_VALUES = 1;
    public static final int ERROR_SETTNG_WIFI_UDP = 2;
    public static final int ERROR_REVERTING_CONNECTION_FAIL = 3;
    public static final int ERROR_ADMIN_DISCOVER_FAIL = 4;
    public static final int ERROR_ADMIN_CONNECTING = 5;
    /**
     * Records how far the new-network connection got: ERROR_ADMIN_CONNECTING once the admin
     * starts, ERROR_ADMIN_DISCOVER_FAIL once the app has joined the new wifi. It stays 0 if the
     * admin never started, and onReverted passes it to the UI.
     */
    int errorStatus = 0;
    /**
     * Never reset here, and the check is revertRetries < 1, so one manager retries the whole flow
     * at most once.
     */
    int revertRetries = 0;//how many times the app retries this configuration until it gives up

    /**
     * Static, so every instance shares it and it keeps its value until overwritten. The getter
     * maps null to "".
     */
    public static String CurrentControllerNetwork;

    /**
     * We keep the current controller network in a static variable so it can reused

     * @param ssid - the SSID of the controller wifi. Usually means that the controller is connected with the given SSID
     */
    public static void setCurrentControllerNetwork(String ssid) {
        CurrentControllerNetwork = ssid;
    }

    /**
     * retrieves current controller network SSID
     *
     * @return the SSID of the controller
     */
    public static String getCurrentControllerNetwork() {
        if (CurrentControllerNetwork == null)
            return "";
        return CurrentControllerNetwork;
    }


    /**
     * With this we provide information to prompt the user about the password
     *
     * @param passwordValidationListener
     */
    public void setPasswordValidationListener(EstablishConnectionTask.PasswordValidationListener passwordValidationListener) {
        // The listener is handed to newNetworkAdmin inside connectControllerAndAppToSSID, so it
        // must be set before that call to reach the new admin.
        this.passwordValidationListener = passwordValidationListener;

    }

    /**
     * This setups our listener to advance the flow with the UI
     *
     * @param onControllerWifiSetupListener
     */
    public void setOnControllerWifiSetupListener(OnControllerWifiManagerListener onControllerWifiSetupListener) {
        this.onControllerWifiSetupListener = onControllerWifiSetupListener;
    }

    /**
     * This is the entry point for the process to move the controller to the selected SSID
     *
     * @param item - the network adaptor selected
     */
    public ControllerWifiManager(WifiNetworkAdaptorItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    /**
     * Both admins are built before the setup task starts. The task's callbacks connect through
     * newNetworkAdmin, and a failure reverts through currentNetworkAdmin. ReverterListener calls
     * this again on a retry, which rebuilds both admins with checkControllerStatusOnInit set to
     * true.
     */
    public void connectControllerAndAppToSSID(boolean checkControllerStatusOnInit) {
        this.checkControllerStatusOnInit = checkControllerStatusOnInit;

        //we setup the initial admin to go back to the controller
        //if the setup fails, this will allow the process to return to it and reestablish connection
        currentSerial = UDPService.getInstance().getControllerSerial();
        currentNetworkAdmin = WifiControllerConnectionAdmin.MakeControllerAccessPointAdmin(context, currentSerial);
        currentNetworkAdmin.setPassword(UDPService.getInstance().getPassword());

        //we create the new admin to discover the controller
        //which we will use if we succeed in the configuration
        newNetworkAdmin = new WifiControllerConnectionAdmin(context, currentSerial, item.getSSID(), item.getPassword());
        newNetworkAdmin.setPassword(UDPService.getInstance().getPassword());
        newNetworkAdmin.setOnConnectedListener(this);
        newNetworkAdmin.setPasswordValidationListener(passwordValidationListener);

        //We start the controller modification in a background task
        setupWifiInController = new SetupWifiInControllerTask(item.getSSID(), item.getPassword(), context, this);
        setupWifiInController.execute();
    }

    @Override
    public void onControllerWifiSetFail(int errorCode) {
        // The task's errorCode is not forwarded. The UI always receives ERROR_SETTNG_WIFI_UDP.
        Logs.getInstance().createLog("Failed setting the controller wifi", TimeUtils.getNow());
        onControllerWifiSetupListener.onControllerWifiSetFail(ERROR_SETTNG_WIFI_UDP);
    }

    @Override
    public void onControllerWifiSetSuccess() {
        Logs.getInstance().createLog("Success setting the controller wifi", TimeUtils.getNow());
        // init(true) bypasses polling and reports success at once. Both branches therefore end in
        // onControllerWifiSetSuccess followed by newNetworkAdmin.connect().
        if (checkControllerStatusOnInit) {
            wifiChecker = new ControllerWifiStatusChecker(this.item.getSSID());
            wifiChecker.setOnWifiCheckedListener(this);
            wifiChecker.init(true);
        } else {
            onControllerWifiSetupListener.onControllerWifiSetSuccess();
            newNetworkAdmin.connect();

        }
    }


    /* onConnectedListener -- this is the connection admin of the controller */
    @Override
    public void onStarted() {
        errorStatus = ERROR_ADMIN_CONNECTING;
    }

    @Override
    public void onControllerAdminSuccess() {
        Logs.getInstance().createLog("The controller connection admin was successful", TimeUtils.getNow());
        onControllerWifiSetupListener.onControllerWifiManagerFinished(true);
    }

    @Override
    public void onConnectionAdminFailed() {
        Logs.getInstance().createLog("The controller connection admin failed", TimeUtils.getNow());
        // The revert runs after a 3 s delay, so onRevertingBackToController reaches the UI before
        // the reconnect starts.
        revertToOldControllerAccessPoint();
        onControllerWifiSetupListener.onRevertingBackToController();

    }

    @Override
    public void onConnectionAdminWifiConnected() {
        Logs.getInstance().createLog("Connected to the new wifi network", TimeUtils.getNow());
        onControllerWifiSetupListener.onAppWifiConnected(true);
        errorStatus = ERROR_ADMIN_DISCOVER_FAIL;
    }

    @Override
    public void onControllerWifiCheckerNetworkSuccess() {
        Logs.getInstance().createLog("Succes on connecting to new network in controller", TimeUtils.getNow());
        onControllerWifiSetupListener.onControllerWifiSetSuccess();
        newNetworkAdmin.connect();
    }

    @Override
    public void onControllerWifiCheckerNetworkError(int errorCode) {
        Logs.getInstance().createLog("Error on connecting to new network in controller", TimeUtils.getNow());
        onControllerWifiSetupListener.onControllerWifiSetFail(ERROR_SETTNG_WIFI_VALUES);
    }

    public void revertToOldControllerAccessPoint() {
        Logs.getInstance().createLog("Reverting to access point", TimeUtils.getNow());

        //Give Android time to change networks before reconnecting
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentNetworkAdmin.connect();
                currentNetworkAdmin.setPasswordValidationListener(passwordValidationListener);
                currentNetworkAdmin.setOnConnectedListener(new ReverterListener());
            }
        }, 3000L);


    }

    /**
     * Our Listener to receive the response of the connection to the controller
     * and checking if the controller is again in wifi mode
     */
    public class ReverterListener implements ControllerConnectionAdmin.OnConnectedListener, ControllerWifiStatusChecker.OnWifiCheckedListener {


        @Override
        public void onStarted() {

        }

        /**
         * The old access point is reachable again. The controller's wifi status is now polled for
         * real (init(false)), and the result comes back to this listener.
         */
        @Override
        public void onControllerAdminSuccess() {
            Logs.getInstance().createLog("Success in the reverter admin", TimeUtils.getNow());
            onControllerWifiSetupListener.onWifiChecked(true);
            wifiChecker = new ControllerWifiStatusChecker(item.getSSID());
            wifiChecker.setOnWifiCheckedListener(this);
            wifiChecker.init(false);
        }

        @Override
        public void onConnectionAdminWifiConnected() {

        }

        @Override
        public void onConnectionAdminFailed() {
            Logs.getInstance().createLog("the reverter failed", TimeUtils.getNow());
            // UDPService is flagged as disconnected before the UI is told the revert failed.
            UDPService.getInstance().setDisconnected(true);
            onControllerWifiSetupListener.onRevertFail(ERROR_REVERTING_CONNECTION_FAIL);
        }


        @Override
        public void onControllerWifiCheckerNetworkSuccess() {
            //sometimes Android, exits the wifi connection with the controller.
            //if the error happens it tries again. If it fail twice it will report as an error;
            if (revertRetries < 1) {
                // The retry rebuilds both admins and the setup task through
                // connectControllerAndAppToSSID(true).
                revertRetries++;
                Logs.getInstance().createLog("the wifi checker in the reverter reported success. Retrying the process..", TimeUtils.getNow());
                connectControllerAndAppToSSID(true);
            } else {
                Logs.getInstance().createLog("the wifi checker in the reverter reported success. Reporting as error", TimeUtils.getNow());
                onControllerWifiSetupListener.onReverted(errorStatus);
            }
        }

        @Override
        public void onControllerWifiCheckerNetworkError(int errorCode) {
            Logs.getInstance().createLog("the wifi checker in the reverter reported an error with status code " + errorCode, TimeUtils.getNow());
            // Any read failure or non-positive status is reported as ERROR_SETTNG_WIFI_VALUES,
            // whatever errorCode was.
            onControllerWifiSetupListener.onReverted(ERROR_SETTNG_WIFI_VALUES);
        }
    }


    /**
     * Because we could get hanging tasks, we need to cancel everything this controller just in case
     */
    public void cancel() {
        // The task and the checker may not exist yet, so they are null-checked. The admins are
        // only assigned in connectControllerAndAppToSSID, so cancel must not run before that call.
        if (setupWifiInController != null)
            setupWifiInController.cancel(true);

        if (wifiChecker != null)
            wifiChecker.cancel();
        currentNetworkAdmin.setOnConnectedListener(null);
        currentNetworkAdmin.setPasswordValidationListener(null);
        newNetworkAdmin.setOnConnectedListener(null);
        newNetworkAdmin.setPasswordValidationListener(null);
    }

    /**
     * The listener to advance on the flow to change the controller's wifi
     */
    public static interface OnControllerWifiManagerListener {
        void onControllerWifiSetSuccess();

        void onControllerWifiSetFail(int errorCode);

        void onRevertingBackToController();

        /**
         * errorStatus is one of the ERROR_ constants, or 0.
         */
        void onReverted(int errorStatus);

        void onControllerWifiManagerFinished(boolean b);

        void onRevertFail(int errorRevertingConnectionFail);

        void onWifiChecked(boolean b);

        void onAppWifiConnected(boolean b);
    }
}
