package com.peldavia.v7pelletburner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.UDPService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionChecker {

	final String VERSION_URL =  "https://versions.example/appdownloadsite/v7version.php";
	final String VERSION_URL_GOOGLE = "https://versions.example/appdownloadsite/v7version.php";
	Context context;

	
	public VersionChecker(Context context)
	{
		this.context=context;
	}
	/**
	 * Gets the version of the app as a double, e.g 1.12 
	 * @return The version of this app
	 */
	public double getThisVersion() {
		PackageManager manager = this.context.getPackageManager();
		PackageInfo info = null;
		String currentVerString = "";
		try {
		    info = manager.getPackageInfo(
		        this.context.getPackageName(), 0);
            currentVerString = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logs.getInstance().createLog("Could not get currentPopup app version -- " + e);
		}
		// If the package lookup fails the string stays empty, and parseDouble then throws
		// NumberFormatException. A versionName with two dots, such as "1.12.3", also throws.
		return Double.parseDouble(currentVerString);
	}
	
	/**
	 * Gets the version of the app as a string, e.g "1.12" 
	 * @return The version of this app
	 */
	public String getAppVersion() {
		PackageManager manager = this.context.getPackageManager();
		PackageInfo info = null;
		String version = "";
		try {
			info = manager.getPackageInfo(
					this.context.getPackageName(), 0);
			version= info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logs.getInstance().createLog("Could not get currentPopup app version -- " + e);
		}
		// Returns the empty string when the lookup fails, where getThisVersion throws instead.
		return version;
	}
	
	/**
	 * Fetches the online version number from the download site.
	 * If downloading from unknown sources is enabled and a password for the
	 * stored controller exists (or encryption is disabled), the controller
	 * serial is appended to the URL as its query. A missing setting counts as disabled.
	 * @return The online version as a double, e.g 1.8
	 * @throws Exception If an error occurred fetching the version number.
	 */
	public double getOnlineVersion() throws Exception {
		OkHttpClient client = new OkHttpClient();
		//check if downloading from unknown sources is enabled
		//under the Security settings.
		boolean unknownSourcesEnabled = Settings.Secure.getInt(
				this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
		
		
		Request get = null;
		if(unknownSourcesEnabled) {
			String serial = SecurePreferences.getStringPreference(this.context, "controllerSerial");
			String url = VERSION_URL;
			if(!SecurePreferences.getStringPreference(this.context, "password_for_"+serial).equals("") 
					|| !UDPService.isEnableEncryption())
				url = VERSION_URL+"?"+serial;
			
			get = new Request.Builder().url(url).build();
			Logs.getInstance().createLog("checking online version with URL " + url);
		} else {
			get = new Request.Builder().url(VERSION_URL).build();
			Logs.getInstance().createLog("checking online version with URL " + VERSION_URL);
		}
		// execute() blocks until the response arrives. On Android, calling it on the main thread
		// raises NetworkOnMainThreadException.
		Response response = client.newCall(get).execute();
		Double onlineVersion = 0.0;
		// The whole body must be one number. parseDouble trims surrounding whitespace, so "1.8\n"
		// gives 1.8. Any other text, such as an error page, throws NumberFormatException.
		onlineVersion = Double.parseDouble(convertStreamToString(
				response.body().byteStream()));
		
		Logs.getInstance().createLog("Checked online version and it was " + onlineVersion);
		
		return onlineVersion;
	}
	
	/**
	 * Reads the stream to its end as UTF-8, 1024 chars at a time, and closes it even when a read
	 * fails. A null stream yields "0", which parses to 0.0.
	 */
	public static String convertStreamToString(InputStream is) throws IOException
	{
		int n = 0;
		if(is != null)
		{
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try
			{
				Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),1024);
				while((n=reader.read(buffer))!=-1)
				{
					writer.write(buffer,0,n);
				}
			}
			finally
			{
				is.close();
			}
			return writer.toString();
		}
		else
		{
			Logs.getInstance().createLog("And exception happened fetching the online version -- Writer stream was null");
			return "0";
		}
	}
}
