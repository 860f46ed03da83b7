/*
 * Scans for Wi-Fi networks whose SSID starts with ssidPrefix and reports each match to the
 * ScanListener with a signal quality value. startScanning asks WifiManager for a scan and
 * registers a one-shot BroadcastReceiver for the scan-results broadcast. That receiver walks the
 * results, reports each matching SSID once, then calls onScanFinished and unregisters itself.
 * Every exit path, including disabled Wi-Fi and setup errors, ends with onScanFinished when a
 * listener is set.
 */
package com.peldavia.networking.WifiTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * WifiScanner class searches for available wifi
 * networks that have a specific ssid prefix, and
 * delivers the results to the registered
 * ScanListener
 */
public class WifiScanner {
    /**
     * Rebuilt on every scan-results broadcast and used only to skip repeat SSIDs, so several
     * access points sharing one SSID give one callback per scan.
     */
    List<String> foundSSIDs;
    WifiManager man;
    ScanListener scanListener;
    /**
     * The empty default matches every network, because startsWith("") is always true.
     */
    public String ssidPrefix = "";
    Context context;

    public void setSsidPrefix(String prefix) {
        this.ssidPrefix = prefix;
    }

    public WifiScanner(Context c) {
        context = c;
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public void startScanning() {
        try {
            // A wifi state of 1 is WifiManager.WIFI_STATE_DISABLED; in that case no scan is
            // started and no receiver is registered.
            man = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //check if wifi is disabled
            if (man.getWifiState() == 1) {
                //if so cancel scan and ensure listener is updated.
                if (scanListener != null) {
                    scanListener.onScanFinished();
                    Logs.getInstance().createLog("Wifi state was disabled or app not visible. Canceling wifi discovery");
                }
                return;
            }
            //Start wifi scan
            man.startScan();

            //register for on scan finished
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    //cache all matching wifi's

                    try {
                        // A fresh list per broadcast means an SSID found in an earlier scan is
                        // reported again in a later one.
                        foundSSIDs = new ArrayList<>();
                        for (ScanResult res : man.getScanResults()) {
                            Logs.getInstance().createLog("scanresult", "found scan result" + res.toString());
                            if (res.SSID.startsWith(ssidPrefix) && !foundSSIDs.contains(res.SSID)) {
                                foundSSIDs.add(res.SSID);
                                if (scanListener != null) {
                                    // The raw level from the ScanResult is converted together with
                                    // the argument 5 before it is handed to the listener as
                                    // quality.
                                    int level = Utils.calculateSignalLevel(res.level, 5);
                                    scanListener.onScanResult(res.SSID, level);
                                }

                            }
                        }
                    } catch (Exception e) {
                        Logs.getInstance().createLog(e.toString());
                    }
                    // Runs even if the result loop threw, so the listener always gets a finish
                    // call once the broadcast arrives.
                    if (scanListener != null) {
                        scanListener.onScanFinished();
                    }

                    //unregister receiver from future events
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            // Failures here, such as registerReceiver throwing, still end with onScanFinished so a
            // caller waiting for completion is not left hanging.
            Logs.getInstance().createLog("An error happened in the wifi search -- " + e.toString());
            if (scanListener != null) {
                scanListener.onScanFinished();
            }
        }
    }

    /**
     * onScanResult may fire zero or more times for one scan, then onScanFinished follows.
     */
    public interface ScanListener {
        public void onScanResult(String result, int quality);

        public void onScanFinished();
    }
}
