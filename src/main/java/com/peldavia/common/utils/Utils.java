package com.peldavia.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peldavia.common.Constants;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;

import org.joda.time.DateTime;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    /**
     * The first address of an interface that is up and not loopback, or "" when there is none.
     * The context is not needed and may be null. The "local.ip" system property gives the address
     * for runs on a machine without the phone's network.
     */
    public static String getIPAddress(boolean useIPv4, Context context) {
        if (System.getProperty("local.ip") != null)
            return System.getProperty("local.ip");
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLinkLocalAddress() || (address instanceof Inet4Address) != useIPv4)
                        continue;
                    return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The SSID the phone is on, without quotes, or "" when there is none.
     */
    public static String getCurrentSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID))
            return "";
        return info.getSSID().replace("\"", "");
    }

    public static boolean isConnectedOnRTB_AP(Context context) {
        return getCurrentSSID(context).startsWith(Constants.SSID_PREFIX);
    }

    /**
     * "RTB-001234" gives "1234".
     */
    public static String SSIDToSerial(String SSID) {
        return ControllerConnectionAdmin.removePrefixedZeroes(SSID.replace(Constants.SSID_PREFIX, ""));
    }

    public static boolean isBetween(double value, double min, double max) {
        return value >= min && value <= max;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Spreads the RSSI between Constants.MIN_RSSI and MAX_RSSI over numLevels levels, 0 to
     * numLevels - 1.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= Constants.MIN_RSSI)
            return 0;
        if (rssi >= Constants.MAX_RSSI)
            return numLevels - 1;
        return (rssi - Constants.MIN_RSSI) * (numLevels - 1) / (Constants.MAX_RSSI - Constants.MIN_RSSI);
    }

    /**
     * Signal bars, 0..4.
     */
    public static int wifiSignalStrength(WifiInfo info) {
        return wifiSignalStrength(info.getRssi());
    }

    public static int wifiSignalStrength(int rssi) {
        return calculateSignalLevel(rssi, 5);
    }

    /**
     * An address as Android keeps it (first octet in the low byte) in dotted form.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * The hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or null when it has none.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null)
                return null;
            StringBuilder builder = new StringBuilder();
            for (byte b : mac)
                builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Milliseconds between two System.nanoTime() readings.
     */
    public static long logTimeSpan(String tag, long startNanos, long endNanos) {
        return (endNanos - startNanos) / 1000000;
    }

    /**
     * 3725 gives "01:02:05".
     */
    public static String secondsToTimeString(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * 90061 gives "1 days 01:01:01" when days is "days".
     */
    public static String secondsToDayString(int seconds, String days) {
        return (seconds / 86400) + " " + days + " " + secondsToTimeString(seconds % 86400);
    }

    public static String getDate(long millis, String format) {
        return new DateTime(millis).toString(format);
    }

    /**
     * The layout the user chose; tablet unless the phone layout was chosen.
     */
    public static boolean isTabletLayout(Context context) {
        return context.getSharedPreferences("appData", 0).getInt("tablet_layout", 1) == 1;
    }

    /**
     * Whether the cloud home page answers 200. Blocks; never throws.
     */
    public static boolean checkStokerCloudConnection() {
        try {
            Request request = new Request.Builder().url(Constants.CLOUD_URL).build();
            Response response = new OkHttpClient().newCall(request).execute();
            response.close();
            return response.code() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public static String bytesToUTFString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
