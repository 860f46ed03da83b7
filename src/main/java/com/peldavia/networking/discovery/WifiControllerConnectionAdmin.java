/*
 * Connects to a controller by first joining its Wi-Fi network and then finding it there by serial.
 * connect hands the SSID and password to a WifiConnector with this object as its callback.
 * onWifiConnectSuccess then pauses UDPService communication and runs a DiscoverControllerTask for
 * this serial. That task's result either fills UDPService with the controller's IP, password and
 * serial and starts an EstablishConnectionTask, or reports failure. The GetDiscovery callbacks
 * form a second search path that shares foundOnDiscovery and retryCoount: OnControllerFound
 * connects on a matching serial and cancels the run, and onDiscoveryFinished starts a new run
 * until the retries are used up.
 */
package com.peldavia.networking.discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.networking.WifiTools.WifiConnector;
import com.peldavia.networking.core.UDPService;

/**
 * Joins a Wi-Fi network, then looks for the controller with this serial on it, and reports
 * success or failure through onConnectedListener.
 */
public class WifiControllerConnectionAdmin extends ControllerConnectionAdmin implements WifiConnector.OnWifiConnectedListener, GetDiscovery.DiscoveryListener {
    String SSID;
    String SSIDPassword;
    /**
     * Set only by onDiscoveryFinished; OnControllerFound cancels it, so it must be non-null when a
     * matching serial arrives there.
     */
    GetDiscovery getDiscovery;
    /**
     * Starts at zero and is only ever increased, so one admin allows at most MAX_RETRIES extra
     * GetDiscovery runs over its lifetime.
     */
    int retryCoount;
    final int MAX_RETRIES = 3;
    /**
     * Set by both search paths; onDiscoveryFinished reads it to decide whether to retry.
     */
    boolean foundOnDiscovery;

    public WifiControllerConnectionAdmin(Context context, String serial, String SSID, String SSIDPassword) {
        super(context, serial);
        this.SSID = SSID;
        this.SSIDPassword = SSIDPassword;
    }


    /**
     * Builds the admin for a controller's own access point: serial "0042" gives SSID "RTB-0042",
     * with the fixed passphrase given here.
     */
    public static WifiControllerConnectionAdmin MakeControllerAccessPointAdmin(Context context, String serial) {
        return new WifiControllerConnectionAdmin(context, serial, "RTB-" + serial, "12345678");
    }

    @Override
    public void connect() {
        if (this.onConnectedListener != null) {
            this.onConnectedListener.onStarted();
        }

        WifiConnector wc = new WifiConnector(SSID, SSIDPassword, context);
        wc.setOnWifiConnectedListener(this);
        try {
            // The outcome arrives through onWifiConnectSuccess or onWifiConnectFailed; only an
            // exception thrown right here is turned into a failure by this method.
            wc.connectToNetwork();
            Logs.getInstance().createLog("Connecting to " + SSID, TimeUtils.getNow());
        } catch (Exception e) {
            Logs.getInstance().createLog(e.toString(), TimeUtils.getNow());
            if (this.onConnectedListener != null) {
                Logs.getInstance().createLog("The WifiConnectionAdmin failed due to excetion in connecting to network", TimeUtils.getNow());

                this.onConnectedListener.onConnectionAdminFailed();
            }
        }

    }

    @Override
    public String getIdentifier() {
        // Same label rule as LocalConnectionAdmin, but it uses the target SSID instead of the
        // currently joined one.
        String networkName = SSID.startsWith("RTB-") ? LanguageLoaderSingleton.getStringFromLanguage("lng_access_point") : SSID;
        return "(" + networkName + ")";
    }

    @Override
    public void onWifiConnectSuccess() {
        if (this.onConnectedListener != null) {
            this.onConnectedListener.onConnectionAdminWifiConnected();
        }


        Logs.getInstance().createLog("Wifi connected to network " + SSID, TimeUtils.getNow());
        Logs.getInstance().createLog("Network available - " + isNetworkAvailable(), TimeUtils.getNow());

        // Read after the join, so UDPService gets this device's address on the joined network.
        UDPService.getInstance().setLocalIp(Utils.getIPAddress(true,context));

        Logs.getInstance().createLog("Starting discovery now with ip " + UDPService.getInstance().getLocalIp(), TimeUtils.getNow());
        // Communication stays paused only until onCompleted, which lifts the pause first on both
        // outcomes.
        UDPService.getInstance().pauseCommunication.set(true);
        // Looks for this admin's own serial, using a 3000 ms timeout.
        new DiscoverControllerTask(serial,UDPService.getInstance().getLocalIp(),UDPService.getInstance().getAppid(),3000,UDPService.getInstance().getClient(),new DiscoverControllerTask.TaskListener() {
            @Override
            public void onCompleted(AsyncTaskResult<ControllerIp> result) {
                UDPService.getInstance().pauseCommunication.set(false);
                // A null error is taken as success, and the found IP becomes the controller
                // address.
                if(result.getError() == null){
                    foundOnDiscovery = true;
                    //connect to controller
                    UDPService.getInstance().setController(result.getResult().getIp());
                    UDPService.getInstance().setPassword(password);
                    UDPService.getInstance().setControllerSerial(serial);
                    EstablishConnectionTask establishConnectionTask = new EstablishConnectionTask(context, connectionMessageListener, readOnly);
                    establishConnectionTask.setPasswordValidationListener(passwordValidationListener);
                    establishConnectionTask.execute();

                    // The network is remembered as the controller network only when the controller
                    // was found.
                    ControllerWifiManager.setCurrentControllerNetwork(SSID);

                    Logs.getInstance().createLog("Success connecting from discovery", TimeUtils.getNow());
                    if (onConnectedListener != null) {
                        onConnectedListener.onControllerAdminSuccess();
                    }

                }else {
                    if (onConnectedListener != null) {
                        onConnectedListener.onConnectionAdminFailed();
                    }
                    foundOnDiscovery = false;
                }
            }
        }).execute();
    }

    /**
     * True only when there is an active network and it reports being connected; used here only for
     * logging.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void OnControllerFound(String controllerSerial, String controllerIp) {
        Logs.getInstance().createLog("found serial" + controllerSerial + " and this serial" + serial, TimeUtils.getNow());
        // Exact string match; GetDiscovery delivers serials without leading zeroes, so serial must
        // be in that form to match.
        if (controllerSerial.equals(serial)) {

            foundOnDiscovery = true;

            UDPService.getInstance().setController(controllerIp);
            UDPService.getInstance().setPassword(password);
            UDPService.getInstance().setControllerSerial(controllerSerial);
            // foundOnDiscovery is set before cancelling, so when onCancelled calls
            // onDiscoveryFinished, that method does nothing instead of starting a retry.
            getDiscovery.cancel(true);

            EstablishConnectionTask establishConnectionTask = new EstablishConnectionTask(context, connectionMessageListener, readOnly);
            establishConnectionTask.setPasswordValidationListener(passwordValidationListener);
            establishConnectionTask.execute();

            if (this.onConnectedListener != null) {
                ControllerWifiManager.setCurrentControllerNetwork(SSID);

                Logs.getInstance().createLog("Success connecting from discovery", TimeUtils.getNow());
                this.onConnectedListener.onControllerAdminSuccess();
            }
        }
    }

    @Override
    public void onDiscoveryFinished() { //retry if needed
        if (!foundOnDiscovery) {

            Logs.getInstance().createLog("Could not find controller in discovery.. Retrying", TimeUtils.getNow());
            // With MAX_RETRIES at 3, retryCoount goes 0, 1, 2 with a new run each time; the fourth
            // finish with nothing found reports failure.
            if (retryCoount < MAX_RETRIES) {
                retryCoount++;

                try {
                    // Waits 2000 ms on the thread that delivered the callback before starting the
                    // next run.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A new task each time, because an AsyncTask instance can run only once.
                getDiscovery = new GetDiscovery(context);
                getDiscovery.setDiscoveryListener(this);
                getDiscovery.execute();
            } else {

                Logs.getInstance().createLog("The WifiConnectionAdmin failed due to discovery finishing", TimeUtils.getNow());

                if (!foundOnDiscovery) {
                    if (this.onConnectedListener != null) {
                        this.onConnectedListener.onConnectionAdminFailed();
                    }
                }
            }

        }
    }

    @Override
    public void onWifiConnectFailed(int reasonCode) {
        if (this.onConnectedListener != null) {
            Logs.getInstance().createLog("The WifiConnectionAdmin failed due to unsuccessful wifi connect, with reason " + reasonCode, TimeUtils.getNow());

            this.onConnectedListener.onConnectionAdminFailed();
        }
    }
}
