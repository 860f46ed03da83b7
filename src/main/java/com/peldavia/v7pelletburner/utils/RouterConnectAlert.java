/*
 * A dialog builder that asks for a Wi-Fi network name and password and sends them to the
 * controller. init sets the translated title and labels, uses router_dialog as the content and
 * wires the OK button to start a SetSSIDTask with the two field values. The task shows a progress
 * dialog on the UI thread, sends a "wifi.router" request through UDPService in the background, and
 * dismisses the dialog when it finishes.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.R;

import java.io.IOException;

public class RouterConnectAlert extends AlertDialog.Builder {
	TextView ssidtxt;
	EditText ssid;
	TextView passwordtxt;
	EditText password;
	public RouterConnectAlert(Context context) {
		super(context);
		init();
	}
	
	void init(){
		
		setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_connect_to_router_title"));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.router_dialog, null);	
		ssid = (EditText)view.findViewById(R.id.ssidedt);
		password = (EditText)view.findViewById(R.id.passwordedt);
		ssidtxt = (TextView)view.findViewById(R.id.ssidtxt);
		passwordtxt = (TextView)view.findViewById(R.id.passwordtxt);
		ssidtxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_ssid_edt"));
		passwordtxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_password_ssid_edt"));
		setView(view);
		setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				SetSSIDTask task = new SetSSIDTask();
				// The order matters: doInBackground reads index 0 as the network name and index 1
				// as the password.
				task.execute(ssid.getText().toString(),password.getText().toString());

				
			}
		});
	}
	
	public class SetSSIDTask extends AsyncTask<String, Void, Void>{
		ProgressDialog diag;
		@Override
		protected Void doInBackground(String... values) {
		
			try {
				// The two values are joined with a single comma and no escaping, so the name
				// "home" and the password "abc" are sent as "home,abc".
				UDPService.getInstance().setRequest("wifi.router", values[0]+","+values[1]);
			} catch (ParseException e) {
				Logs.getInstance().createLog(e.toString());
			} catch (IOException e) {
				Logs.getInstance().createLog(e.toString());
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getContext is the outer builder's context, so the progress dialog opens over the
			// same screen as the form.
			diag = new ProgressDialog(getContext());
			diag.show();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			diag.dismiss();
		}
		
	}

}
