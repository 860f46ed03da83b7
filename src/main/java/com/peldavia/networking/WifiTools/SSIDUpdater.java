/*
 * Keeps a list of newly seen SSIDs from wifi scans and notifies listeners in a list shared by all
 * instances when a scan adds to it. The constructor registers a receiver for scan-result
 * broadcasts, sets this instance as its listener, and posts a single scan after five seconds. Each
 * result batch in onNetworksUpdated first adds qualifying new SSIDs, then prunes vanished or
 * ignored ones. destroy unregisters the receiver and removes the pending scan.
 */
package com.peldavia.networking.WifiTools;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SSIDUpdater implements WifiBroadcastReciver.AvailableWifiNetworksListener {
    List<String> SSIDs = new ArrayList<>();
    Context context;

    /**
     * Static, so every instance notifies the same listeners; the list is created on the first add.
     */
    static List<WifiListUpdatedListener> wifiListUpdatedListener;
    WifiManager wifiManager;
    boolean listChanged;
    SSIDStatusManager ssidStatusManager;
    WifiBroadcastReciver wifiBroadcastReciver;
    Handler mHandler;
    Runnable mRunnable;

    public static synchronized void addWifiUpdatedListener(WifiListUpdatedListener listener) {
        if (wifiListUpdatedListener == null) {
            wifiListUpdatedListener = new ArrayList<>();
        }
        wifiListUpdatedListener.add(listener);
    }

    public static synchronized void removeWifiListener(WifiListUpdatedListener listener) {
        if (wifiListUpdatedListener != null && wifiListUpdatedListener.contains(listener)) {
            wifiListUpdatedListener.remove(listener);
        }
    }

    /**
     * Tracks the SSIDs found in wifi scans
     *
     * @param context
     */
    public SSIDUpdater(Context context) {

        this.context = context;
        ssidStatusManager = new SSIDStatusManager(context);
        // The receiver must exist before the next line sets its listener.
        setupWifiBroadcastReciver();
        wifiBroadcastReciver.setAvailableWifiNetworksListener(this);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        setUpHandler();


    }

    public void setUpHandler() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Logs.getInstance().createLog("Making a scan", TimeUtils.getNow());
                // Only this one scan is requested here; its results come back through the
                // registered broadcast receiver.
                wifiManager.startScan();
            }
        };
        int delay = 5000; // Delay in milliseconds
        mHandler.postDelayed(mRunnable, delay);
    }

    public void setupWifiBroadcastReciver() {
        wifiBroadcastReciver = new WifiBroadcastReciver();
        context.registerReceiver(wifiBroadcastReciver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    }


    @Override
    public void onNetworksUpdated(List<ScanResult> results) {
        Logs.getInstance().createLog("wifichange","Recieved scan list");
        // Reset per batch, so listeners hear only when this batch added at least one SSID;
        // removals alone trigger no notification.
        listChanged = false;
        try {
            for (ScanResult network : results) {
                Logs.getInstance().createLog("wifichange",network.toString());
                String SSID = network.SSID;

                // Skips ignored, already listed, empty and "RTB-" prefixed SSIDs and the one the
                // device is on, so a batch with "Home", "Home" and "" adds "Home" once.
                if (ssidStatusManager.checkIfShouldIgnore(SSID) || SSIDs.contains(SSID) || SSID.equals("") || SSID.startsWith("RTB-") || Utils.getCurrentSSID(context).equals(SSID)) {
                    continue;
                }
                listChanged = true;
                Logs.getInstance().createLog("wifichange","adding ssid to new wifi list " +SSID);
                SSIDs.add(SSID);

            }
        } catch (Exception ex) {
            // An exception stops adding the rest of the batch, but pruning and notification below
            // still run.
            Logs.getInstance().createLog(ex.toString(), TimeUtils.getNow());
        }
        // Pruning follows adding: with [A, B] listed and a scan of A and C, C is added, B removed,
        // giving [A, C].
        CheckForDissappearedNetworks(results, SSIDs);
        if (listChanged && wifiListUpdatedListener != null) {

            for (WifiListUpdatedListener listener : wifiListUpdatedListener) {
                // The cast holds because SSIDs is created as an ArrayList; listeners receive the
                // live list itself.
                listener.onWifiListUpdated((ArrayList<String>) SSIDs);
            }
        }
    }

    /**
     * Removes the SSIDs that are no longer present in the scan results, and those ignored since
     * they were listed
     *
     * @param results
     * @param SSIDs
     */
    public void CheckForDissappearedNetworks(List<ScanResult> results, List<String> SSIDs) {
        // Collected first and removed afterwards, since removing from SSIDs while iterating it
        // would throw ConcurrentModificationException.
        List<String> toDelete = new ArrayList<String>();

        for (String existingSSID : SSIDs) {
            boolean found = false;
            for (ScanResult result : results)
                if (result.SSID.equals(existingSSID))
                    found = true;
            if (!found || ssidStatusManager.checkIfShouldIgnore(existingSSID))
                toDelete.add(existingSSID);

        }
        for (String removeSSID : toDelete) {
            SSIDs.remove(removeSSID);
        }
    }

    public void destroy() {
        try {
            context.unregisterReceiver(wifiBroadcastReciver);
        } catch (Exception e) {
            Logs.getInstance().createLog("wifiBroadcastReciver could not be unregistered -- " + e.toString(), TimeUtils.getNow());
        }
        mHandler.removeCallbacks(mRunnable);
    }

    public interface WifiListUpdatedListener {
        public void onWifiListUpdated(ArrayList<String> ssids);
    }
}
