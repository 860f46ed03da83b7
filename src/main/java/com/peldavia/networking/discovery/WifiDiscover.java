/*
 * Runs one UDP discovery of controllers as an AsyncTask and reports the outcome as a
 * DiscoveryResult. initWifi switches Wi-Fi on if it is off. startDiscoveryTask logs the addresses
 * of the device's active non-loopback interfaces, then returns a new DiscoverTask that has not
 * been executed yet. The task sends a single discovery with a 1500 ms timeout from the local IP
 * held by UDPService and publishes each controller it finds. When it finishes, it counts down the
 * outer instance's signal latch so a waiting thread can continue.
 */
package com.peldavia.networking.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.peldavia.common.utils.GsonHelper;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.model.entities.DiscoveryResult;
import com.peldavia.networking.core.ControllerResponse;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;


public class

WifiDiscover {

    /**
     * Has a count of one, so the first DiscoverTask to finish opens it for good; a CountDownLatch
     * cannot be reset, so a fresh wait needs a new WifiDiscover.
     */
    final CountDownLatch signal = new CountDownLatch(1);

    private static final String TAG = "WifiDiscover";

    private WifiManager wifi;

    public void initWifi(Context context) {
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }
    }

    public DiscoverTask startDiscoveryTask() throws SocketException  {
        // The gathered addresses go only to the debug log; DiscoverTask reads its local IP from
        // UDPService instead.
        List<InetAddress> addresses = new ArrayList<>();
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            if (!intf.isLoopback() && intf.isUp()) {
                // Takes every address of each interface that is up and not loopback, IPv4 and IPv6
                // alike.
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    addresses.add(enumIpAddr.nextElement());
                }
            }
        }

        Log.d(TAG, GsonHelper.getInstance().toJson(addresses));

        // The caller must call execute; as an inner class, the task counts down this instance's
        // signal.
        return new DiscoverTask();
    }

    private void initBroadcastReceiver() {



    }

    public class DiscoverTask extends AsyncTask<Void, ControllerIp, DiscoveryResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DiscoveryResult doInBackground(Void... params) {
            ArrayList<ControllerIp> result = new ArrayList<>();
            NBEControllerClient client = UDPService.getInstance().getClient();
            String appId = UDPService.getInstance().getAppid();
            // UDPService must already hold the local IP.
            String localIp = UDPService.getInstance().getLocalIp();

            try {
                InetAddress localAddr = InetAddress.getByName(localIp);
                Log.d(TAG, "Starting discovery. Local Ip: " + localAddr.getHostName() + ", App Id: " + appId);
                // A single round with no retry, unlike GetDiscovery.
                List<ControllerResponse> responses = client.discoverControllers(localAddr, 1500, appId);

                for (ControllerResponse response : responses) {
                    String[] discoveredValues = response.getDiscoveryValues();
                    // The serial is kept as received, leading zeroes included.
                    String controllerSerial = discoveredValues[1];
                    String controllerIp = response.getSenderIp();

                    ControllerIp controller = new ControllerIp(controllerSerial, controllerIp);
                    publishProgress(controller);
                    result.add(controller);
                }

            } catch (UnknownHostException e) {
                // UnknownHostException is an IOException, so it is caught before IOException to
                // get its own status 3; each failure result keeps the controllers collected so
                // far.
                e.printStackTrace();
                return DiscoveryResult.fail(result, 3, e.getMessage());
            } catch (ParseException e) {
                e.printStackTrace();
                return DiscoveryResult.fail(result, 4, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                return DiscoveryResult.fail(result, 2, e.getMessage());
            }



            return DiscoveryResult.success(result);
        }

        @Override
        protected void onProgressUpdate(ControllerIp... values) {
            super.onProgressUpdate(values);
            // Found controllers are only logged here.
            Log.d(TAG, GsonHelper.getInstance().toJson(values));
        }

        @Override
        protected void onPostExecute(DiscoveryResult discoveryResult) {
            super.onPostExecute(discoveryResult);
            Log.d(TAG, GsonHelper.getInstance().toJson(discoveryResult));
            // The latch is released before the status check, so a waiter is released even when
            // discovery fails.
            signal.countDown();
            if (discoveryResult.getStatus() != 0) {
                Log.e(TAG, "Discovery failed with status " + discoveryResult.getStatus());
            }
        }
    }
}
