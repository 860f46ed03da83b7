package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.peldavia.common.logging.Logs;

import java.util.List;

/**
 * Acts only when the active network is neither Ethernet nor Wi-Fi and the app is visible. It then
 * looks for SSID in the scan results and joins it.
 */
public class WiFiListener extends BroadcastReceiver {
	
	public static final String SSID = "NBE-AUTOTEST-9350";
	public static final String NETWORK_PASS = "YOUR_NETWORK_PASSWORD";
	public  boolean onLan;
	public  boolean lowWifi;
	public static boolean dialogShowing;
	WifiManager man;
	/**
	 * Shared by all instances and overwritten on every broadcast without locking. getResults
	 * returns whichever list was stored last.
	 */
	static List <ScanResult> results;
	static Object locker = new Object();
	static Object locker2 = new Object();
	public static boolean loadingWiFiSettings;
	
	private AlertDialog noWifiPopup = null;
	private AlertDialog lowWifiPopup = null;
	private boolean showLowWifi = true;
	private boolean showNoWifi = true;

	@Override
	public void onReceive(final Context context, Intent intent) {
		try{
		this.man = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);		
		results = man.getScanResults();
		
		Logs.getInstance().createLog("Checking connection status");
		ConnectivityManager netMan = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checked before the Wi-Fi test, so a device on Ethernet never tries to switch networks.
		if(netMan.getActiveNetworkInfo() != null && netMan.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			Logs.getInstance().createLog("Detected a LAN connection. Cancelling WIFI check");
			return;
			
		}
		
		NetworkInfo networkInfo = netMan.getActiveNetworkInfo();
		
		if(networkInfo != null 
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				)
		{
			Logs.getInstance().createLog("wifi connected");
			return;
		}
	
		if(!App.isAppVisible()) {
			Logs.getInstance().createLog("App is not visible");
			return;
		}

			Logs.getInstance().createLog("Not connected to wifi, Finding RTB network..");
			results = man.getScanResults();
			Logs.getInstance().createLog("Recived the wifi list: " + results);
			for(ScanResult result : results)
			{
				if(result.SSID.equals(SSID))
				{
					Logs.getInstance().createLog("Found RTB network, connecting...");
					try{
						connectToNetwork(SSID, NETWORK_PASS, this.man);
						}
					catch (Exception e)
					{
						Logs.getInstance().createLog("An error happened connecting to the RTB network " + e.toString());
					}
					// Returns after the first matching SSID, so each broadcast makes at most one
					// connect attempt, even if that attempt threw.
					return;
				}
			}
			Logs.getInstance().createLog("No RTB network found");
			
		}		
		 catch(Exception e) {
			Logs.getInstance().createLog(e.toString());
		}
	}
	
	/**
	 * Connects the device to a network
	 * @param networkSSID The SSID of the network to connect to
	 * @param password The password to the network
	 * @param man The WifiManager instance to use for this operation
	 */
	public static void connectToNetwork(String networkSSID, String password,
			WifiManager man) {
		//A configured network by that SSID exists, so try to use it
		for( WifiConfiguration i : man.getConfiguredNetworks() ) {
			// WifiConfiguration.SSID holds the name wrapped in double quotes. Both sides must
			// carry the quotes to match.
			if(String.format("\"%s\"", networkSSID).equals(i.SSID)) {
				// enableNetwork with true disables the other configured networks, so reconnect can
				// only pick this one.
				man.disconnect();
				man.enableNetwork(i.networkId, true);
				man.reconnect();
				return;
			}
		}
		 
		//If we can't find a configured network by that SSID, create it and add it
		WifiConfiguration wifiConfig = new WifiConfiguration(); 
		wifiConfig.SSID = String.format("\"%s\"", networkSSID); 
		// A quoted preSharedKey is taken as an ASCII passphrase rather than a hex key.
		wifiConfig.preSharedKey = String.format("\"%s\"", password);
		man.startScan();
		man.addNetwork(wifiConfig);
		 
		//Find the newly added network in the updated list of configured networks and connect to it 
		List<WifiConfiguration> list = man.getConfiguredNetworks(); 
		if(list != null)
			for( WifiConfiguration i : list ) {
				// Every matching entry is enabled in turn. With duplicates, the last one enabled
				// is the one left in use.
				if(i.SSID != null && i.SSID.equals(String.format("\"%s\"", networkSSID))) {
	
					man.disconnect();
					man.enableNetwork(i.networkId, true);
					man.reconnect();
					Logs.getInstance().createLog("BackgroundChecker -- Connected to " + networkSSID);
				}
			}
	}
	
	public static boolean isLoadingWiFiSettings(){
		// loadingWiFiSettings and dialogShowing use separate locks, so reading one flag never
		// waits on the other.
		synchronized (locker) {
			return loadingWiFiSettings;
		}	
		}
	
	public static List<ScanResult> getResults(){
		return results;
	}


	public static void setLoadingWiFiSettings(boolean loadingSettings) {
		synchronized (locker) {
			WiFiListener.loadingWiFiSettings = loadingSettings;
		}
	}
	
	/**
	* Gets whether the wifi dialog is showing.
	* @return true if the dialog is showing
	*/
	public static boolean isDialogShowing() {
		synchronized (locker2) {
			return dialogShowing;
		}
	}

	public static void setDialogShowing(boolean showing) {
		synchronized (locker2) {
			dialogShowing = showing;
		}
	}
}
