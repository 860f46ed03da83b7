package com.peldavia.networking.WifiTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.peldavia.common.utils.Utils;

/**
 * Joins the phone to a WPA network and reports when it is on it, or that it did not get there in
 * time.
 */
public class WifiConnector {
    public static final int REASON_TIMEOUT = 1;
    private static final int CONNECT_TIMEOUT = 30000;

    String SSID;
    String password;
    Context context;
    OnWifiConnectedListener onWifiConnectedListener;
    Handler timeoutHandler = new Handler();

    public WifiConnector(String SSID, String password, Context context) {
        this.SSID = SSID;
        this.password = password;
        this.context = context.getApplicationContext();
    }

    public void setOnWifiConnectedListener(OnWifiConnectedListener listener) {
        this.onWifiConnectedListener = listener;
    }

    /**
     * @throws Exception when the network cannot be added to the phone
     */
    public void connectToNetwork() throws Exception {
        if (Utils.getCurrentSSID(context).equals(SSID)) {
            onWifiConnectedListener.onWifiConnectSuccess();
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + SSID + "\"";
        configuration.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1)
            throw new Exception("Could not add network " + SSID);

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected() && Utils.getCurrentSSID(context).equals(SSID)) {
                    finish(this);
                    onWifiConnectedListener.onWifiConnectSuccess();
                }
            }
        };
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(receiver);
                onWifiConnectedListener.onWifiConnectFailed(REASON_TIMEOUT);
            }
        }, CONNECT_TIMEOUT);
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    private void finish(BroadcastReceiver receiver) {
        timeoutHandler.removeCallbacksAndMessages(null);
        context.unregisterReceiver(receiver);
    }

    public interface OnWifiConnectedListener {
        void onWifiConnectSuccess();

        void onWifiConnectFailed(int reasonCode);
    }
}
