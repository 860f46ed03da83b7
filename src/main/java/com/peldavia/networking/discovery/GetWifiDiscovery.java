/*
 * Scans for Wi-Fi networks whose SSID starts with "RTB-" and reports each one as a controller
 * reachable over Wi-Fi. doInBackground starts a WifiScanner with this object as its ScanListener.
 * The serial in each scan result is taken from the SSID, sent through publishProgress, and handed
 * to the WifiDiscoveryListener on the main thread without leading zeroes. The end of the search is
 * reported by finished(), which onScanFinished schedules one second later, and not by
 * onPostExecute.
 */
package com.peldavia.networking.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.WifiTools.WifiScanner;

import java.util.ArrayList;
import java.util.List;

public class GetWifiDiscovery extends AsyncTask<Void, String, Void> implements WifiScanner.ScanListener {

    Context context;
    /**
     * Static, so shared by every instance; each constructor replaces it with a new empty list.
     */
    private static List<String> grillAccessPoints;
    WifiDiscoveryListener wifiDiscoveryListener;
    WifiManager man;

    public void setWifiDiscoveryListener(WifiDiscoveryListener wifiDiscoveryListener){
        this.wifiDiscoveryListener = wifiDiscoveryListener;
    }






    @Override
    public void onScanResult(String SSID, int level) {
        Logs.getInstance().createLog("Found SSID "+ SSID, TimeUtils.getNow());

        // Splits on dashes, so "RTB-0042" gives serial "0042"; an SSID with no dash throws below,
        // and that error is only logged.
        String[] splitted = SSID.split("\\-");

        try {

            String serial = splitted[1];
            publishProgress(serial, SSID);
        } catch (Exception e) {
            Logs.getInstance().createLog("Error publishing wifi network of controller -- " + e.toString(), TimeUtils.getNow());

        }

    }

    @Override
    public void onScanFinished() {
        // report the end of the search one second later, on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finished();
            }
        }, 1000);
    }

    public interface WifiDiscoveryListener {
        void OnControllerFoundOnWifi(String serial, String networkSSID);

        void onWifiSearchFinished();

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            Log.d("discovery_", "start wifi scan");

            // The scanner is set up here and nothing waits for its results, so the task's own
            // completion says nothing about the scan.
            WifiScanner scanner = new WifiScanner(context);
            scanner.setScanListener(this);
            scanner.setSsidPrefix("RTB-");
            scanner.startScanning();
        } catch (Exception e) {
            Logs.getInstance().createLog("An error happened in the wifi search -- " + e.toString(), TimeUtils.getNow());
        }

        return null;
    }

    public void finished() {
        if (wifiDiscoveryListener != null) {
            wifiDiscoveryListener.onWifiSearchFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (wifiDiscoveryListener != null) {
            // Without a listener the found network is dropped.
            wifiDiscoveryListener.OnControllerFoundOnWifi(ControllerConnectionAdmin.removePrefixedZeroes(values[0]), values[1]);
        }
    }

    public static List<String> getGrillAccessPoints() {
        return grillAccessPoints;
    }

    public GetWifiDiscovery(Context context){
        this.context = context;
        grillAccessPoints = new ArrayList<>();
    }

}
