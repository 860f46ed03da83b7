/*
 * Gathers connection status for four nodes (the tablet's Wi-Fi, the router, the cloud URL and the
 * boiler controller) into one shared NetworkConnectionState and passes it to an optional listener.
 * Each refresh runs populateNetworkState on a background AsyncTask and hands the result to the
 * listener on the main thread. Refreshes are started by two sources: a Handler loop that reposts
 * itself every mInterval after an initial 5 s delay, and a connectivity-change broadcast receiver.
 * startListening registers both, and stopUpdating removes both, so the two must be called in that
 * order. The boiler check talks to UDPService, and the cloud check makes a blocking HTTP request.
 */
package com.peldavia.v7pelletburner.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ConnectionNodeState;
import com.peldavia.model.entities.NetworkConnectionState;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkDiagramController {
    /**
     * Called from onPostExecute, so on the main thread, once per finished refresh. It receives the
     * same NetworkConnectionState instance each time.
     */
    public interface NetworkStateChangedListener {
        void onStateChanged(NetworkConnectionState state);
    }

    public static final String TAG = "NetworkDiagramController";
    private final int UPDATE_INTERVAL = 30 * 1000;
    /**
     * Delay between the self-reposted runs of mStatusChecker, used after the first 5 s run from
     * startUpdatingTask.
     */
    private final int mInterval = 10 * 1000; // 10 seconds

    /**
     * A single instance that every populateNetworkState call updates in place and returns.
     * getBoilerState also writes the direct-connection flag into it.
     */
    private NetworkConnectionState networkConnectionState;
    private Context context;
    private Handler mHandler;
    private NetworkStateChangedListener mListener;
    private BroadcastReceiver networkChangedReciever;

    /**
     * Each run starts a fresh PopulateStatesTask and then reposts itself, so the loop continues
     * until stopUpdatingTask removes it. A task already running at that point can still finish and
     * notify the listener.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                new PopulateStatesTask().execute();
            } finally {
                Log.d(TAG, "Running network diagram task");
                // 100% guarantee scheduled again afterwards
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    public NetworkDiagramController(Context context) {
        init(context);
    }

    public void setStateChangedListener(NetworkStateChangedListener listener) {
        this.mListener = listener;
    }

    private void init(Context context) {
        this.context = context;
        // new Handler() binds to the Looper of the constructing thread, so the controller must be
        // created on a thread that has one, such as the main thread.
        mHandler = new Handler();
        networkConnectionState = new NetworkConnectionState();
        // Forces an immediate refresh on every connectivity broadcast, in addition to the timed
        // loop.
        networkChangedReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new PopulateStatesTask().execute();
            }
        };
    }

    private void startUpdatingTask() {
        mHandler.postDelayed(mStatusChecker, 5000L);
    }

    private void stopUpdatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    public void stopUpdating() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so call this only after startListening and only once per start.
        context.unregisterReceiver(networkChangedReciever);
        stopUpdatingTask();
    }

    /**
     * The first check runs 5 seconds after this call, then every mInterval (10 s), until
     * stopUpdating().
     */
    public void startListening() {
        registerReceiver();
        startUpdatingTask();
    }

    private void registerReceiver() {
        context.registerReceiver(networkChangedReciever, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Runs synchronously on the caller's thread, including the blocking cloud HTTP request, so it
     * must not be called from the main thread.
     */
    public NetworkConnectionState getState() {
        return populateNetworkState();
    }

    /**
     * Fills the nodes in the order tablet, router, cloud, boiler. A boiler read that fails,
     * including a malformed "router" record, is replaced by a disconnected node named with the
     * controller serial, so a complete state is still returned.
     */
    private NetworkConnectionState populateNetworkState() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        networkConnectionState.setTabletState(getTabletState(wifiManager));
        networkConnectionState.setRouterState(getRouterState(wifiManager));
        networkConnectionState.setCloudState(getCloudState(wifiManager));
        try {
            networkConnectionState.setBoilerState(getBoilerState(wifiManager));
        } catch (IOException | ParseException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
            ConnectionNodeState state = new ConnectionNodeState(UDPService.getInstance().getControllerSerial());
            state.setConnected(false);
            networkConnectionState.setBoilerState(state);
        }

        return networkConnectionState;
    }

    private ConnectionNodeState getTabletState(WifiManager wifiManager) {
        ConnectionNodeState state = new ConnectionNodeState(Build.MODEL);

        // Only WIFI_STATE_ENABLED reads connection details. ENABLING, UNKNOWN and the other states
        // fall to default and count as disconnected.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLED:
                state.setConnected(false);
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                state.setConnected(true);
                WifiInfo info = wifiManager.getConnectionInfo();
                state.setConnectionStrength(Utils.wifiSignalStrength(info));
                state.setRssi(info.getRssi());
                String ip = Utils.intToIp(info.getIpAddress());
                // getSSID returns the name in double quotes when it decodes as text, so the quotes
                // are stripped. For example, "\"Home\"" becomes Home.
                state.setSsid(info.getSSID().replace("\"",""));
                state.setIp(ip);
                state.setMac(Utils.getMACAddress("wlan0"));
                break;

            case WifiManager.WIFI_STATE_DISABLING:
                state.setConnected(false);
                break;

            default:
                state.setConnected(false);
                break;
        }

        return state;
    }

    private ConnectionNodeState getRouterState(WifiManager wifiManager) {
        ConnectionNodeState state = new ConnectionNodeState("Router");

        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();

            // A network id of -1 means Wi-Fi is on but not associated with any network.
            if (info.getNetworkId() == -1) {
                state.setConnected(false);
                return state;
            }

            String ip = Utils.intToIp(wifiManager.getDhcpInfo().gateway);
            if (ip.startsWith("192.168.4.")) {
                state.setConnected(false);
            } else {
                state.setConnected(true);
                state.setIp(ip);
                state.setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"",""));
                // Set signal strength
                state.setConnectionStrength(Utils.wifiSignalStrength(info));
            }
        } else {
            state.setConnected(false);
        }

        return state;
    }

    private ConnectionNodeState getCloudState(WifiManager wifiManager) {
        ConnectionNodeState state = new ConnectionNodeState(Constants.CLOUD_URL);

        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info.getNetworkId() == -1) {
                state.setConnected(false);
                return state;
            }
            // A new client is built on each check. Only status 200 sets connected to true; any
            // other code leaves the value the constructor gave, and an IOException sets it to
            // false.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
            .url(state.getName())
            .build();

            try {
                Response response = client.newCall(request).execute();

                int httpResponse = response.code();
                if (httpResponse == 200) {
                    state.setConnected(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                state.setConnected(false);
                return state;
            }
        } else {
            state.setConnected(false);
        }

        return state;
    }

    private ConnectionNodeState getBoilerState(WifiManager wifiManager)
            throws IOException, ParseException {
        ConnectionNodeState state = new ConnectionNodeState(
                UDPService.getInstance().getControllerSerial());

        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getNetworkId() == -1) {
                state.setConnected(false);
                return state;
            }

            // The boiler is queried only while UDPService reports a connection. Otherwise the node
            // is marked disconnected without a request.
            if (!UDPService.getInstance().isDisconnected()) {

                // The "router" value is a comma-separated record: index 0 is the SSID, 4 the IP, 6
                // the RSSI and 9 the MAC, which may be missing. Fewer than 7 fields throws
                // ArrayIndexOutOfBoundsException, and a non-numeric field 6 throws
                // NumberFormatException; populateNetworkState catches both.
                String[] array = UDPService.getInstance().readRequest("wifi.router").get("router").split(",");
                // Both branches fill the same fields from the same record. They differ only in the
                // shared direct-connection flag and in appRelay, which is set in the relayed
                // branch only.
                if (isConnectedDirectlyToBoiler(wifiManager)) {
                    state.setConnected(true);
                    networkConnectionState.setDirectConnection(true);
                    state.setIp(array[4]);
                    state.setSsid(array[0]);
                    state.setConnectionStrength(Utils.wifiSignalStrength(Integer.parseInt(array[6])));
                    state.setRssi(Integer.parseInt(array[6]));
                    state.setMac(array.length > 9 ? array[9] : "");
                } else {
                    // appRelay is true when the controller string returned by UDPService contains
                    // "app".
                    if (UDPService.getInstance().getController().contains("app")) {
                        state.setAppRelay(true);
                    } else {
                        state.setAppRelay(false);
                    }
                    state.setConnected(true);
                    networkConnectionState.setDirectConnection(false);
                    state.setIp(array[4]);
                    state.setSsid(array[0]);
                    state.setConnectionStrength(Utils.wifiSignalStrength(Integer.parseInt(array[6])));
                    state.setRssi(Integer.parseInt(array[6]));
                    state.setMac(array.length > 9 ? array[9] : "");
                }
            } else {
                state.setConnected(false);
            }
        } else {
            state.setConnected(false);
        }

        return state;
    }

    /**
     * doInBackground runs populateNetworkState on a worker thread, and onPostExecute delivers the
     * result on the main thread. The null check is there because setting a listener is optional.
     */
    private class PopulateStatesTask extends AsyncTask<Void, Void, NetworkConnectionState> {
        @Override
        protected NetworkConnectionState doInBackground(Void... params) {
            return populateNetworkState();
        }

        @Override
        protected void onPostExecute(NetworkConnectionState s) {
            super.onPostExecute(s);
            if (mListener != null) {
                mListener.onStateChanged(s);
            }
        }
    }

    /**
     * Direct means the tablet's current SSID contains "RTB-" followed by the controller serial.
     * For example, with serial 12345 the SSID "\"RTB-12345\"" matches. Wi-Fi that is off or not
     * associated returns false.
     */
    public boolean isConnectedDirectlyToBoiler(WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getNetworkId() == -1) {
                return false;
            }

            if (info.getSSID().contains("RTB-" + UDPService.getInstance().getControllerSerial())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
