/*
 * Lets the user pick a language from a grid, preview it by reloading the app's strings at once,
 * and then confirm or roll back. Tapping a language stores it as the language preference and
 * rebuilds the language singleton. Cancel restores the preference read in onCreate. Save, after a
 * warning dialog, clears min/max data, downloads English and the chosen language in the
 * background, may switch the system locale, notifies the static listener and finishes. When opened
 * with the "main" extra, Cancel is hidden, saving opens MainActivity, and onStart polls for an
 * update while the device is on one fixed Wi-Fi network; onStop cancels the tasks and the polling.
 */
package com.peldavia.v7pelletburner;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.adaptors.LanguageArrayAdaptor;
import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageDownloader;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.Language;
import com.peldavia.v7pelletburner.controllers.MinMaxController;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;

import java.util.Locale;

public class LanguageGuide extends BaseActivity {

	CustomButtonRegularSans btnSave;
	CustomButtonRegularSans btnCancel;

	/**
	 * Background task started by Save, kept in a field so onStop can cancel it.
	 */
	AsyncTask<Void, Void, Void> languageDownloader;

	TextView header;
	GridView list;
	Language selectedLang;
	/**
	 * Language preference value as it was when the screen opened; Cancel writes it back to undo
	 * the previews made by item taps.
	 */
	String orgLang;
	/**
	 * True when started with the boolean extra "main"; it hides Cancel, makes Save return to
	 * MainActivity and enables the update polling in onStart.
	 */
	boolean fromMainActivity;
	TextView versionNumber;
	/**
	 * Static, so it outlives this activity instance; it is called after the language download
	 * finishes in onPostExecute, and only if it was set.
	 */
	private static LanguageChangedListener listener;

	public static void setListener(LanguageChangedListener listener) {
		LanguageGuide.listener = listener;
	}

	// helpers for network check
	AsyncTask<Void, Void, Void> onlineVersionTask;
	/**
	 * mHandler and mRunner are set only in onStart when fromMainActivity, so onStop checks
	 * mHandler for null before removing callbacks.
	 */
	Handler mHandler;
	Runnable mRunner;
	WiFiListener wifiListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fromMainActivity = getIntent().getBooleanExtra("main", false);

		// Read before any tap changes the preference, so Cancel can restore it.
		orgLang = SecurePreferences.getStringPreference(LanguageGuide.this, Constants.prefLanguage);

		header = (TextView) findViewById(R.id.txtHeaderTop);
		list = (GridView) findViewById(R.id.languageList);
		btnSave = (CustomButtonRegularSans) findViewById(R.id.btnSave);
		btnCancel = (CustomButtonRegularSans) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore the original preference, then reset and re-create the singleton so later
				// screens read strings in the restored language rather than the last previewed
				// one.
				SecurePreferences.savePreferences(LanguageGuide.this, Constants.prefLanguage, orgLang);
				LanguageLoaderSingleton.reset();
				LanguageLoaderSingleton.getInstance(getApplicationContext());
				LanguageGuide.this.finish();
			}
		});

		if (fromMainActivity) {
			// With Cancel hidden, the user arriving from the main screen can only leave by saving
			// or going back.
			btnCancel.setVisibility(View.GONE);
		}

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				new CustomAlertDialogBuilder(LanguageGuide.this).setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_lng_warning"))
						.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								// selectedLang starts as the adaptor's match for orgLang; if that
								// gave null and nothing was tapped, OK only closes the dialog.
								if (selectedLang != null) {
									SecurePreferences.savePreferences(LanguageGuide.this, "lng_chosen", 1);

									// tracking language
									App.getApp().trackEvent("User Activity",
											"Language - " + selectedLang.getName());

									languageDownloader = new AsyncTask<Void, Void, Void>() {

										boolean succes;
										final ProgressDialog diag = new ProgressDialog(LanguageGuide.this);

										// Runs off the UI thread: clears stored min/max data,
										// fetches English and then the file named by the language
										// preference (set on tap), then updates the system locale.
										@Override
										protected Void doInBackground(Void... params) {

											// First delete old minmax
											MinMaxController.getInstance().deleteAll(getApplicationContext());

											// always get the english language
											succes = new LanguageDownloader(getApplicationContext(), Constants.languageNameEnglise).checkForLanguage();
											// then get the chosen
											succes = new LanguageDownloader(getApplicationContext(), SecurePreferences.getStringPreference(getApplicationContext(), Constants.prefLanguage)).checkForLanguage();

											// The locale comes from the selected language's short
											// code; systemLanguageHack only acts on rk312 models.
											Locale locale = Language.getLocale(selectedLang.getLangShort());
											systemLanguageHack(locale);


											return null;
										}

										@Override
										protected void onPreExecute() {
											super.onPreExecute();

											// Not cancelable, so the user waits for the downloads;
											// it is dismissed in onPostExecute or onCancelled.
											diag.setCancelable(false);
											diag.show();

										}

										@Override
										protected void onPostExecute(Void aVoid) {
											super.onPostExecute(aVoid);
											diag.dismiss();

											if (listener != null) {
												listener.languageChanged();
											}

											if (fromMainActivity) {
												Intent intent = new Intent(LanguageGuide.this, MainActivity.class);
												startActivity(intent);
											}

											LanguageGuide.this.finish();
										}

										@Override
										protected void onCancelled() {
											super.onCancelled();
											// The catch covers IllegalArgumentException, which
											// dismiss can throw when the dialog's window is
											// already detached.
											try {
												diag.dismiss();

												// A download cancelled by onStop always sends the
												// user to MainActivity, whatever fromMainActivity
												// is.
												Intent intent = new Intent(LanguageGuide.this, MainActivity.class);
												startActivity(intent);

												LanguageGuide.this.finish();
											} catch (IllegalArgumentException ign) {
												ign.printStackTrace();
											}
										}
									}.execute();
								}
							}
						})
						.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			}
		});

		// Labels the buttons in the currently loaded language.
		setText();

		// getLangAdaptor also sets the header text, so header must already be looked up above.
		final LanguageArrayAdaptor adap = getLangAdaptor();
		list.setAdapter(adap);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Language l = adap.getList().get(position);
				// Only languages whose files exist locally can be previewed; others just show a
				// toast.
				if (l.checkExistens()) {
					selectedLang = l;
					// Saving the preference and re-creating the singleton makes setText and the
					// adaptor redraw in the tapped language at once; Cancel undoes this.
					SecurePreferences.savePreferences(LanguageGuide.this, Constants.prefLanguage, l.getFile());
					LanguageLoaderSingleton.reset();
					LanguageLoaderSingleton.getInstance(getApplicationContext());
					setText();
					adap.notifyDataSetChanged();
					header.setText(adap.getCurrentLangHeader());
				} else {
					Toast.makeText(LanguageGuide.this, "Not available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Preselect the language in use on entry so Save works without a tap; this is null if no
		// list entry matches orgLang.
		selectedLang = adap.getLangFileFromName(orgLang);


		versionNumber = (TextView) findViewById(R.id.version_number);

		try {
			// If the package lookup fails, the version text is left as the layout set it.
			setVersionNumberText(versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the app's versionName from its own package info; throws if the package lookup fails.
	 */
	private void setVersionNumberText(TextView text) throws PackageManager.NameNotFoundException {
		String showText = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		text.setText(showText);
	}


	@Override protected View getInflatedView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int rsrc;
		// The same screen has a tablet and a phone layout.
		if(showTabletLayout()) {
			rsrc = R.layout.tablet_activity_language_guide;
		} else {
			rsrc = R.layout.activity_language_guide;
		}

		// Inflated with no parent and not attached.
		return inflater.inflate(rsrc, null, false);
	}

	public void makeWifiListener() {
		IntentFilter i = new IntentFilter();
		// Listens for scan results and then starts a scan; the receiver is unregistered in onStop.
		i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiListener = new WiFiListener();
		registerReceiver(wifiListener, i);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// scan for access points
		wifiManager.startScan();
	}


	@Override
	protected void onStart() {
		super.onStart();

		// when opened from the main activity, keep checking for an update while on the AUTOTEST network
		if (fromMainActivity) {
			makeWifiListener();


			mHandler = new Handler();
			mRunner = new Runnable() {
				@Override
				public void run() {
					// Each run checks the current SSID; on a match it starts an online version
					// check, otherwise it reposts itself after 3000 ms.
					Logs.getInstance().createLog("checking if on AUTOTEST network and should update");
					if(Utils.getCurrentSSID(getApplicationContext()).equals("NBE-AUTOTEST-9350")) {

						Logs.getInstance().createLog("The SSID was AUTOTEST checking online version");
						onlineVersionTask = new AsyncTask<Void, Void, Void>() {
							boolean newVersion;

							@Override
							protected Void doInBackground(Void... params) {
								VersionChecker checker = new VersionChecker(LanguageGuide.this);
								try {
									// Both versions are compared as doubles; e.g. online "7.2"
									// against current 7.1 sets newVersion, while a parse or
									// network failure leaves it false.
									double onlineVersion = Double.valueOf(checker.getOnlineVersion());
									double currentVersion = checker.getThisVersion();

									if (onlineVersion > currentVersion) {
										newVersion = true;
									}
								} catch (Exception ign) {
									ign.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);

								// When a newer version is found, the update screen opens with
								// autoUpdate set and no further check is scheduled; otherwise
								// polling continues.
								if (newVersion) {
									Intent intent = new Intent(LanguageGuide.this, UpdateDialogActivity.class);
									intent.putExtra("autoUpdate", true);
									startActivity(intent);
								} else {
									scheduleNewCheck();
								}
							}

						};

						onlineVersionTask.execute();
					} else {
						Logs.getInstance().createLog("The SSID was not not AUTOTEST");

						scheduleNewCheck();
					}
				}

				// Reposts this same runnable, so polling repeats every 3 seconds until onStop
				// removes it.
				public void scheduleNewCheck() {
					mHandler.postDelayed(this, 3000);
				}
			};
			// The first check runs as soon as the main thread's queue reaches it.
			mHandler.post(mRunner);

		}

	}


	@Override
	protected void onStop() {
		super.onStop();

		// If the download is still running, cancelling makes its onCancelled open MainActivity and
		// finish.
		if (languageDownloader != null) languageDownloader.cancel(true);


		if (mHandler != null) {
			if (onlineVersionTask != null) onlineVersionTask.cancel(true);
			mHandler.removeCallbacks(mRunner);
		}

		/* WiFi Listener */
		{
			// wifiListener is set only when fromMainActivity, so other launches skip
			// unregistering.
			if (wifiListener != null) {
				unregisterReceiver(wifiListener);
			}
		}

	}

	/**
	 * Clears the flag marking the language menu as open before the normal back handling.
	 */
	@Override
	public void onBackPressed() {


		// leaving the language menu
		BackgroundChecker.enteredLangMenu = false;

		super.onBackPressed();
	}

	/**
	 * Builds the adaptor from Language.getLanguages and also sets header to the heading for the
	 * stored language preference.
	 */
	public LanguageArrayAdaptor getLangAdaptor() {
		LanguageArrayAdaptor adap = new LanguageArrayAdaptor(this, R.layout.languae_row, Language.getLanguages(this));
		String file = SecurePreferences.getStringPreference(LanguageGuide.this, Constants.prefLanguage);
		header.setText(Language.getCurrentLangHeader(LanguageGuide.this, file));
		return adap;
	}

	/**
	 * Takes a View so it can serve as a click handler; it acts like the back key.
	 */
	public void goBack(View v) {
		onBackPressed();
	}

	public void showHelpBox() {
		Toast.makeText(LanguageGuide.this, "Not implemented", 0).show();
	}

	public void setText() {
		btnSave.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_choose"));

		btnCancel.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"));

	}

	/**
	 * On models whose name contains "rk312" in any case, calls
	 * RootUtil.setConfigurationChangePermission and then uses reflection on the hidden
	 * ActivityManagerNative. It sets the global configuration's locale and userSetLocale, pushes
	 * that with updateConfiguration, and then calls RootUtil.changeLanguageSettings. Any
	 * exception, including a missing hidden API, is logged and ignored.
	 */
	public void systemLanguageHack(Locale locale) {
		try {

			String model = android.os.Build.MODEL;

			// change the system locale on rk312 tablets
			if(model.toLowerCase().contains("rk312")) {

				RootUtil.setConfigurationChangePermission();

				@SuppressLint("PrivateApi") Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
				Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
				Object config = am.getClass().getMethod("getConfiguration").invoke(am);
				// Fields are set by reflection because config is typed only as Object here.
				config.getClass().getDeclaredField("locale").set(config, locale);
				config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);

				am.getClass().getMethod("updateConfiguration", android.content.res.Configuration.class).invoke(am, config);

				RootUtil.changeLanguageSettings(this, locale);

			}

		} catch (Exception e) {
			e.printStackTrace();

			Logs.getInstance().createLog("Error when changing default tablet locale: " + android.os.Build.MODEL + " | " + e.getMessage());
		}
	}
}
