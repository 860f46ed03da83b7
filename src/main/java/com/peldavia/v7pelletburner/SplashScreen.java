/*
 * Routes the app at launch: on devices whose model name contains rk312 and whose hasRunBefore
 * preference is not 1, it starts a background task that calls RootUtil to grant a fixed list of
 * permissions. On a narrow screen it stores the phone layout choice once, then opens LanguageGuide
 * if no language has been chosen, or MainActivity otherwise. The permission task is started but
 * never awaited, so it keeps running while the next activity opens and this one finishes.
 */
package com.peldavia.v7pelletburner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;

public class SplashScreen extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The model check ignores case and matches any model name containing rk312, so names with
		// extra suffixes also qualify.
		if (android.os.Build.MODEL.toLowerCase().contains("rk312"))
		{
			if (SecurePreferences.getIntPreference(this, "hasRunBefore") != 1)
			{
				new setPermissionsTask().execute();
			}
		}

		// widthPixels counts raw pixels, not density-independent units. Setting layout_set to 1
		// makes this run only once, so later launches leave the stored tablet_layout value alone.
		if (getScreenWidth(this) < 600 && SecurePreferences.getIntPreference(this, "layout_set") == 0)
		{
			SecurePreferences.savePreferences(this, "tablet_layout", 0);
			SecurePreferences.savePreferences(this, "layout_set", 1);
		}

		// English is stored and the language singleton is rebuilt before the guide opens, so the
		// guide loads its text from a known language. Both branches call finish(), which keeps the
		// splash out of the back stack.
		if (SecurePreferences.getIntPreference(this, "lng_chosen") == 0)
		{
			SecurePreferences.savePreferences(this, Constants.prefLanguage, Constants.languageNameEnglise);
			LanguageLoaderSingleton.reset();
			LanguageLoaderSingleton.getInstance(getApplicationContext());

			Intent languageGuideIntent = new Intent(SplashScreen.this, LanguageGuide.class);
			languageGuideIntent.putExtra("main", true);//It's called from main
			startActivity(languageGuideIntent);
			finish();
		}
		else
		{
			startActivity(new Intent(SplashScreen.this, MainActivity.class));
			finish();
		}

	}

	private int getScreenWidth(Context ctx)
	{
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		return width;
	}

	private class setPermissionsTask extends AsyncTask<Void, Integer, AsyncTaskResult<Boolean>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected AsyncTaskResult<Boolean> doInBackground(Void... arg0)
		{

			RootUtil.setLocationPermission();
			RootUtil.setStoragePermission();
			RootUtil.setPermission("INTERNET");
			RootUtil.setPermission("ACCESS_NETWORK_STATE");
			RootUtil.setPermission("ACCESS_WIFI_STATE");
			RootUtil.setPermission("CHANGE_WIFI_STATE");
			RootUtil.setPermission("CHANGE_NETWORK_STATE");
			RootUtil.setPermission("CHANGE_WIFI_MULTICAST_STATE");
			RootUtil.setPermission("WAKE_LOCK");
			RootUtil.setPermission("RECEIVE_BOOT_COMPLETED");
			RootUtil.setPermission("READ_EXTERNAL_STORAGE");
			RootUtil.setPermission("READ_LOGS");
			RootUtil.setPermission("CHANGE_CONFIGURATION");
			RootUtil.setPermission("WRITE_SETTINGS");
			RootUtil.setPermission("INSTALL_PACKAGES");
			return new AsyncTaskResult<Boolean>(true);
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Boolean> result)
		{
			super.onPostExecute(result);
		}
	}

}
