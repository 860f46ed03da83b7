/*
 * Lists nearby Wi-Fi networks in a selection dialog, asks for a password for the chosen one, and
 * connects to it. show() must run first: it fills resultsStrings from the latest scan, and
 * onDataSelected later uses the picked index into that array. The context must be a BaseActivity,
 * because show() casts it to get the fragment manager. The listener is called after connecting
 * without a null check, so setListener must be called before the user confirms.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.utils.CustomPasswordEditText;

import java.util.List;

public class NetworkList implements DataListDialogFragment.DataDialogListener{
	
	Context context;
	NetworkListListener listener;
	String [] resultsStrings;

	public void setListener(NetworkListListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDataSelected(final int result) {
		// Fetched from the application context, not the passed-in context.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		final EditText passwText = new CustomPasswordEditText(context);
		
		AlertDialog.Builder enterPassword = new AlertDialog.Builder(context);
		enterPassword.setView(passwText);
		enterPassword.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// result is an index into the array that the last show() built.
				WiFiListener.connectToNetwork(resultsStrings[result], passwText.getText().toString(), wifi);
				
				// notify the listener that a network was selected
				listener.OnSelectedNetwork();
			}
		});
		
		enterPassword.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_password"));
		enterPassword.show();
		
		
	}
	
	public NetworkList(Context context){
		this.context = context;
	}
	
	
	public void show(){
		List<ScanResult> results = WiFiListener.getResults();
		if (results != null && !results.isEmpty()) {
			// With no scan results, or a null list, the dialog gets a single "no networks" entry.
			resultsStrings = new String[results.size()];
		} else {
			resultsStrings = new String[] {
							"no networks" };
		}

		// The null check keeps the loop from touching a null list; an empty list skips it
		// entirely.
		for (int i = 0; results != null && i < results.size(); i++) {
			resultsStrings[i] = results.get(i).SSID;
		}

		final FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
		DataListDialogFragment countryDialogFragment = new DataListDialogFragment();
		countryDialogFragment.setDataDialogListener(this);
		
		Bundle args = new Bundle();
		args.putStringArray("data", resultsStrings);
		args.putString("title", LanguageLoaderSingleton.getStringFromLanguage("lng_available_networks"));
		// The first entry is passed as the current value.
		args.putString("currentValue", resultsStrings[0]);
		args.putString("currentValueWithHeader", "");
		
		countryDialogFragment.setArguments(args);
		
		countryDialogFragment.show(fm, "fragment_country_list");
	}
	
	
	public interface NetworkListListener{
		public void OnSelectedNetwork();
	}
	
}
