package com.peldavia.networking.WifiTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Hands each finished Wi-Fi scan to its listener.
 */
public class WifiBroadcastReciver extends BroadcastReceiver {
    AvailableWifiNetworksListener availableWifiNetworksListener;

    public void setAvailableWifiNetworksListener(AvailableWifiNetworksListener listener) {
        this.availableWifiNetworksListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (availableWifiNetworksListener != null && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            availableWifiNetworksListener.onNetworksUpdated(wifiManager.getScanResults());
        }
    }

    public interface AvailableWifiNetworksListener {
        void onNetworksUpdated(List<ScanResult> results);
    }
}
