package com.peldavia.networking.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.peldavia.common.utils.LanguageLoaderSingleton;

/**
 * Discovery is the class that triggers a controller discovery.
 * A discovery is initiated by calling the startDiscovery method.
 * The discovery class will together with the controllerListener callback all the available listeners.
 */
public class Discovery implements GetDiscovery.DiscoveryListener, GetWifiDiscovery.WifiDiscoveryListener {


    /**
     * These are kept so cancel() can stop whichever task is running.
     */
    GetDiscovery getDiscovery;
    GetWifiDiscovery getWifiDiscovery;


    /**
     * Interface to getting all found controllers.
     */
    public interface ControllerListener {

        public void onControllerFound(ControllerConnectionAdmin controllerConnectionAdmin);

        public void onDiscoveryFinished();

        public void onStart();
    }

    /**
     * Context pointer, passed in constructor
     */
    Context context;
    ControllerListener controllerListener;

    /**
     * Cancel the operation so that no more found controllers are reported.
     */
    boolean cancel;

    /**
     * Constructor
     */
    public Discovery(Context context) {
        this.context = context;
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    @Override
    public void onWifiSearchFinished() {

        if (controllerListener != null) {
            // This is the end of the whole discovery, because the wifi search always runs last,
            // after the local search.
            controllerListener.onDiscoveryFinished();

            // Check so wifi is active
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Only a hint for the user. Finishing the discovery above does not depend on wifi
            // being on.
            if (false == wifiManager.isWifiEnabled()) {

                Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_wifi_disabled"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void OnControllerFoundOnWifi(String ip, String name) {
        // Results are dropped once cancel() has set the flag, because a task can still report
        // after it has been cancelled.
        if(controllerListener != null && cancel == false) {

            ControllerConnectionAdmin admin = new WifiControllerConnectionAdmin(context,ip, name, "12345678");
            controllerListener.onControllerFound(admin);
        }
    }

    @Override
    public void OnControllerFound(String ip, String version) {
        if(controllerListener != null && cancel == false) {

            ControllerConnectionAdmin admin = new LocalConnectionAdmin(context,ip, version);

            controllerListener.onControllerFound(admin);
        }
    }

    /**
     * This is the GetDiscovery callback. The wifi search starts only after the local search ends,
     * so the two never run at the same time.
     */
    @Override
    public void onDiscoveryFinished() {

        Log.d("discovery_", "Discovery finished event | Start wifi Discovery");

        /**
         * Invoke the wifi discovery
         */
        getWifiDiscovery = new GetWifiDiscovery(context);
        getWifiDiscovery.setWifiDiscoveryListener(this);
        getWifiDiscovery.execute();
    }

    /**
     * Starts a Local discovery using GetDiscovery. When it is finished a controller discovery
     * using GetWifiDiscovery is initiated. Found controllers and the end of the discovery are
     * reported to the listener.
     *
     */
    public void startDiscovery() {

        // The flag is reset first, so a discovery started after cancel() reports its controllers
        // again.
        cancel = false;

        if (controllerListener != null) {
            controllerListener.onStart();
        }

        getDiscovery = new GetDiscovery(context);
        getDiscovery.setDiscoveryListener(this);
        getDiscovery.execute();
    }

    /**
     * Sets cancel flag, cancels all ongoing tasks, GetDiscovery and GetWifiDiscovery
     */
    public void cancel() {

        cancel = true;

        if (getDiscovery != null) {
            // cancel(true) may interrupt the background thread. The cancel flag also blocks any
            // callbacks that are already queued.
            getDiscovery.cancel(true);
        }

        if (getWifiDiscovery != null) {

            getWifiDiscovery.cancel(true);
        }
    }
}
