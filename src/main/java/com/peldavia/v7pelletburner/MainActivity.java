/*
 * Main dashboard of the pellet burner app. It finds and connects to a controller, takes periodic
 * data from MainDataFetcher, and shows temperatures, hopper content, state and substate timers,
 * weather zones, and alarm or warning visuals. Each OnDataFetchedListener callback moves to the UI
 * thread, copies values into the shared Parameter maps, the string fields and the grid maps, and
 * then calls updateView, which runs handleState, displayData and the silo picture. Connecting goes
 * through discovery, ControllerConnectionAdmin objects and OnPasswordChecked, and UDPService is
 * the shared singleton that holds the controller IP, serial and disconnected flag. Handlers poll
 * the disconnected flag and the network icon, and the lifecycle methods register and release
 * listeners, threads and receivers. init must run before any method that touches views.
 */
package com.peldavia.v7pelletburner;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.peldavia.adaptors.DrawerListAdapter;
import com.peldavia.common.Constants;
import com.peldavia.common.events.ConnectedOnStokerCloudEvent;
import com.peldavia.common.events.ControllerFoundEvent;
import com.peldavia.common.events.DeleteMinMaxCacheEvent;
import com.peldavia.common.events.DiscoveryFinishedEvent;
import com.peldavia.common.events.VersionNotAllowedEvent;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.CountUpTimer;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Parameter;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ControllerIp;
import com.peldavia.model.entities.drawerItem;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.networking.WifiTools.ControllerWifiStatusChecker;
import com.peldavia.networking.WifiTools.SSIDUpdater;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;
import com.peldavia.networking.discovery.Discovery;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.networking.discovery.GetDiscovery;
import com.peldavia.networking.discovery.LocalConnectionAdmin;
import com.peldavia.networking.discovery.WifiControllerConnectionAdmin;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.DataFetching.ControllerDataFetcher;
import com.peldavia.v7pelletburner.DataFetching.MainDataFetcher;
import com.peldavia.v7pelletburner.SetupActivities.BoilerSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.CleaningSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.FanSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.HopperSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.HotWaterSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.IgnitionSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.OxygenSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.PumpSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.RegulationSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.SunSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.WeatherSetupActivity;
import com.peldavia.v7pelletburner.SetupActivities.WeatherSetupActivity2;
import com.peldavia.v7pelletburner.controllers.MinMaxController;
import com.peldavia.v7pelletburner.helper.GetTimeTask;
import com.peldavia.v7pelletburner.model.Leftmenugriditem;
import com.peldavia.v7pelletburner.model.NetworkState;
import com.peldavia.v7pelletburner.utils.ControllerConnectionDialog;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;
import com.peldavia.v7pelletburner.utils.CustomPasswordEditText;
import com.peldavia.v7pelletburner.utils.LeftSideGridView;
import com.peldavia.v7pelletburner.utils.RightSideGridView;
import com.peldavia.v7pelletburner.utils.apprelayVersionWarning;
import com.peldavia.v7pelletburner.utils.newWifiDialogFragment;
import com.peldavia.v7pelletburner.views.HopperImageView;
import com.peldavia.v7pelletburner.views.NetworkStateView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements many listener interfaces so that connection, discovery, alarm, language, Wi-Fi scan
 * and data-fetch callbacks all arrive at this one activity. The view fields below are filled by
 * init, assignZoneTablesArrays and assignTextViewArrays.
 */
@SuppressLint("LongLogTag")
public class MainActivity extends BaseActivity implements View.OnClickListener, AlarmListener, EstablishConnectionTask.PasswordValidationListener, UpdateDataListener, LanguageChangedListener, ConnectionListener, SSIDUpdater.WifiListUpdatedListener, ControllerConnectionAdmin.OnConnectedListener, EstablishConnectionTask.ConnectionMessageListener, ControllerDataFetcher.OnDataFetchedListener, MainDataFetcher.quickUpdateListener {
    private static final String TAG = "MainActivity";
    /**
     * Temperature value treated as invalid. displayData hides both DHW fields when dhwTemp equals
     * it, and removeInvalidTemp turns its display form into N/A.
     */
    public static final String INVALID_TEMP = "999.9";
    /**
     * The invalid value with a degree sign and C appended. It is compared against whole display
     * strings, so "999.9" followed by a degree text that reduces to °C becomes N/A.
     */
    public static final String INVALID_TEMP_STRING = INVALID_TEMP + "\u00b0C";
    LeftSideGridView gridViewLeftIcons;
    RightSideGridView gridViewRightIcons;
    /**
     * These maps are static, so they outlive any single instance. assignZoneTablesArrays replaces
     * them with the current layout's cells on every init, and displayData and
     * setWeatherTableVisibillity read them.
     */
    public static Map<String, TextView> zone1ValuesMap;
    public static Map<String, TextView> zone2ValuesMap;
    public static Map<String, TextView> zoneTextMap;
    boolean isAddressCorrect = false;
    /**
     * Values for the two icon grids, filled from the operation and setup callbacks and passed
     * whole to updateItems in updateView. A key keeps its last value until a later callback
     * overwrites it.
     */
    HashMap<String, String> RightGridValues;
    HashMap<String, String> LeftGridValues;
    /**
     * Created in onStart and emptied in onStop. Its runnable refreshes the network icon every 5
     * seconds.
     */
    Handler networkHandler;
    Runnable networkRunnable;
    String lastConnectedSSID;
    int errorCount;
    int currentNetworkIcon;
    WifiManager wifimaneger;
    /**
     * Signal strength that the controller reports under the "rssi" key in operation data.
     * setNetworkIcon uses it whenever the phone's own SSID does not match the fixed controller
     * prefix.
     */
    int controllerRssi;
    /**
     * Stays null until makeWifiListener registers a receiver. A non-null value is also what tells
     * onDestroy there is a receiver to unregister.
     */
    WiFiListener wifiListener = null;
    NetworkState networkState;
    NetworkStateView networkStateView;
    ImageView globeIcon;
    Thread BackgroundThread;
    /**
     * alarmRed sets this and alarmOff clears it. While it is true, the warning blink loop leaves
     * the background alone and hides the warning buttons.
     */
    private boolean isAlarmState = false;
    /**
     * Controllers found by the latest discovery, matched or not. They feed the selection dialog
     * when no saved controller connects.
     */
    List<ControllerConnectionAdmin> controllerConnectionAdmins;
    /**
     * Latest non-empty scan list from SSIDUpdater. handleWifi offers it once in the new-wifi
     * dialog and then sets it to null.
     */
    ArrayList<String> newSSIDs;
    SSIDUpdater ssidUpdater;

    /**
     * Keeps the open controller list dialog so that onConnected can close it once a connection
     * succeeds.
     */
    AlertDialog stokercloudConnectDialog;
    String edtString;
    /**
     * Progress dialog shown during a quick update. onPause dismisses it if it is still showing.
     */
    ProgressDialog diag;
    /**
     * Discovery progress dialog. It is dismissed when a saved controller matches, when discovery
     * finishes, or in onDestroy.
     */
    ProgressDialog LastUsedControllerDialog;
    ProgressDialog controllerAdminDiag;
    ProgressDialog establishConnectionDiag;


    /**
     * The visibility flag is static and shared. Access goes through synchronized accessors, with
     * onResume setting it true and onPause setting it false; handleWifi reads it before offering
     * the Wi-Fi list.
     */
    public static synchronized boolean getMainActivityVisible() {
        return mainActivityVisible;
    }

    public static synchronized void setMainActivityVisible(boolean mainActivityVisible) {
        MainActivity.mainActivityVisible = mainActivityVisible;
    }

    /**
     * Starts as true, so the flag reads visible before the first onResume.
     */
    static boolean mainActivityVisible = true;

	
	/**
	 * Asks whether to switch to the phone layout. Both answers set layout_set to 1, so onCreate
	 * stops raising the question.
	 */
	public void showLayoutDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_switch_to_mobile"))
				.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ja"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes stores the phone layout choice and finishes this activity.
						// scheduleReLaunchApp then reopens MainActivity 100 ms later, so a fresh
						// onCreate reads the new preference.
						SecurePreferences.savePreferences(MainActivity.this, "tablet_layout", 0);
						SecurePreferences.savePreferences(MainActivity.this, "layout_set", 1);
						MainActivity.this.finish();
						scheduleReLaunchApp();
					}
				})
				.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_nej"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No only records that the question was answered.
						SecurePreferences.savePreferences(MainActivity.this, "layout_set", 1);
					}
				});
		dialog.show();
	}

    Handler statusHandler;
    Runnable statusRunnable;

    /**
     * Starts a self-repeating 2000 ms check that shows btnNotConnected while UDPService reports
     * disconnected and hides it otherwise.
     */
    public void startStatusHandler() {
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                Logs.getInstance().createLog("StatusHandler - Disconnected status is " + UDPService.getInstance().isDisconnected(), TimeUtils.getNow());
                if (btnNotConnected != null) {
                    if(UDPService.getInstance().isDisconnected())
                        btnNotConnected.setVisibility(View.VISIBLE);
                    else
                        btnNotConnected.setVisibility(View.GONE);


                }
                // The runnable posts itself again on every run. The loop therefore lasts until
                // stopStatusHandler removes the pending post.
                statusHandler.postDelayed(this,2000);
            }
        };
        // Created from onCreate on the UI thread, so the runnable runs on the UI looper and may
        // touch views.
        statusHandler = new Handler();
        statusHandler.postDelayed(statusRunnable,2000);
    }

    /**
     * Removes the pending tick. Because reposting happens only inside run, this ends the loop.
     */
    public void stopStatusHandler() {
        if (statusHandler != null)
            statusHandler.removeCallbacks(statusRunnable);
    }

    /**
     * Builds the screen, migrates preferences across app versions, starts background work, and
     * begins discovery and data fetching. Every step that reads views must come after init.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// In the phone layout the drawer layout becomes v, the root that every later
		// v.findViewById call uses.
		if (!showTabletLayout()) {
			setContentView(R.layout.mainview);
			v = findViewById(R.id.drawer_layout);
			zoomedIn = true;
		}
        // Starting the status loop before init works because its first tick comes 2 seconds later,
        // after this method has assigned btnNotConnected.
        startStatusHandler();
        networkStateView = (NetworkStateView) findViewById(R.id.network_state);
        if (networkStateView != null)
            networkStateView.setOnClickListener(this);
        globeIcon = (ImageView) findViewById(R.id.network_internet);
        SystemSettings.setUpdateDataListener(this);
        LanguageGuide.setListener(this);
        UDPService.getInstance().setAppid(UDPService.createAppId(getApplicationContext()));
        UDPService.getInstance().setControllerSerial("000000");
        UDPService.getInstance().getConnectionChecker().setOnNetworkStatsListener(this);
        LanguageLoaderSingleton.getInstance(getApplicationContext());
        makeWifiListener();
        ssidUpdater = new SSIDUpdater(this);
        wifimaneger = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Any leftover update download in the public Downloads folder is deleted on every create.
        File downloadRtb = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RTBUpdate");
        if (downloadRtb.exists()) {
            Logs.getInstance().createLog("Deleted update file");
            downloadRtb.delete();
        }
        ControllerAlarm.addToAlarmListener(this);
        
        leftmenuArray = new ArrayList<Leftmenugriditem>(9);
        Boolean isNewer = false;


        // The version saved on the previous run drives the one-time migrations below. It must be
        // read before the current version is saved further down.
        String oldVersionString = SecurePreferences.getStringPreference(this, "versionCheck");
        if (!oldVersionString.equals("")) {
            try {
                Double oldVersion = Double.parseDouble(oldVersionString);
                Logs.getInstance().createLog("Old version was " + oldVersion);
                // An upgrade from below 0.99 switches to the old controller port and records that
                // in the oldport preference. For example, a saved "0.95" parses to 0.95 and takes
                // this branch, while a string that fails to parse is only logged.
                if (oldVersion < 0.99) {
                    SecurePreferences.savePreferences(this, "oldport", 1);
                    Logs.getInstance().createLog("The app was updated from < 99. Setting port to the old port");
                    NBEControllerClient.setControllerPortWifi(NBEControllerClient.CONTROLLER_PORT_OLD);
                }
            } catch (Exception e) {
                Logs.getInstance().createLog(e.toString());
            }
        }

        // With no saved version, isNewer forces default screen settings below. A saved value of
        // exactly "0.842" instead clears the min/max cache.
        if (oldVersionString.equals("")) {
            isNewer = true;
            Logs.getInstance().createLog("from before version 0.65 flag was set");
        } else if (oldVersionString.equals("0.842")) {
            MinMaxController minmax = MinMaxController.getInstance();
            minmax.deleteAll(this);
            Logs.getInstance().createLog("deleting minmax db cache as the earlier version was 0.842");
        }

        VersionChecker version = new VersionChecker(this);

        // Saved after the checks, so the next start compares against this version.
        SecurePreferences.savePreferences(this, "versionCheck", String.valueOf(version.getThisVersion()));

        // The installed versionName, used to build a per-version preference key. It stays null if
        // the package lookup fails.
        String currentPopup = null;
        try {
            currentPopup = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logs.getInstance().createLog("Could not get currentPopup app version -- " + e);
        }

		// Tablets set layout_set to 1 before the check, so they are never asked the layout
		// question.
		if (isTablet) {
			SecurePreferences.savePreferences(this, "layout_set", 1);
		}
		
		if (SecurePreferences.getIntPreference(this, "layout_set") == 0)
			showLayoutPopUp = true;
		
        // On a first run, or with no saved version, the default dashboard slots are written and
        // this version's flag is set. Otherwise update info is shown while the hasRunVersion flag
        // for the current versionName is still 0.
        if (SecurePreferences.getIntPreference(this, "hasRunBefore") == 0 || isNewer) {
            setDefaultScreenSettings();
            SecurePreferences.savePreferences(this, "hasRunBefore", 1);
            SecurePreferences.savePreferences(this, "hasRunVersion" + currentPopup, 1);

        } else if (currentPopup != null) {
            if (SecurePreferences.getIntPreference(this, "hasRunVersion" + currentPopup) == 0)
                Constants.showUpdateInfo(this, currentPopup);

        }
        Logs.getInstance().createLog("Custom View Set OnCreate AS ", "mainview");

        // v must be set by this point, because both grids and every view looked up in init come
        // from it.
        gridViewLeftIcons = (LeftSideGridView) v.findViewById(R.id.gridView1);
        gridViewRightIcons = (RightSideGridView) v.findViewById(R.id.gridView2);

        // The typeface is loaded before init because the TextSwitcher factory set in init builds
        // its views right away and applies myTypeface to them.
        myTypeface = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");
        init();

        // init has assigned screen. Its background must be a TransitionDrawable, or this cast
        // throws.
        warningTransition = (TransitionDrawable) screen.getBackground();
        warningTransition.setCrossFadeEnabled(true);
        changeLanguage();
        Logs.getInstance().createLog("LanguageLoaderSingleton ", "Initialized");


        // BackgroundChecker runs on its own thread, which stopThreads interrupts.
        BackgroundThread = new Thread(new BackgroundChecker(this));
        BackgroundThread.start();
        isAddressCorrect = false;
        controllerConnectionAdmins = new ArrayList<>();


        assignLocalIpAddress();
        RightGridValues = new HashMap<String, String>();
        LeftGridValues = new HashMap<String, String>();

        // Discovery of the last used controller starts only when isInternet is set.
        if (isInternet)
            findLastUsedController();
        Parameter.checkAllPreferences(this);
        // Row visibility depends on the slot preferences, which setDefaultScreenSettings may have
        // written just above.
        hidingViews();
        checkForPAckageChange();
        logDeviceInfo();

        // The fetcher reports back through OnDataFetchedListener and quickUpdateListener. Each
        // callback in this class hops to the UI thread with runOnUiThread before touching views.
        mainDataFetcher = new MainDataFetcher(getApplicationContext());
        mainDataFetcher.setOnDataFetchedListener(this);
        mainDataFetcher.setQuickUpdateListener(this);
        mainDataFetcher.startFetching();
    }

    /**
     * Reattaches this activity as a listener, scans Wi-Fi, and refreshes the IP, controller name,
     * language and clock. It rebuilds rows when ScreenSettings changed them and asks the pending
     * layout question once.
     */
    @Override
    protected void onResume() {

        // Clearing before adding leaves this instance as the only connection listener, so an
        // earlier instance stops receiving connection callbacks.
        UDPService.getInstance().connectionListeners.clear();
        UDPService.getInstance().connectionListeners.add(this);
        SSIDUpdater.addWifiUpdatedListener(this);


        setMainActivityVisible(true);

        BackgroundChecker.scanWifi(this);

        WiFiListener.setLoadingWiFiSettings(false);

        assignLocalIpAddress();
        setControllerName();
        changeLanguage();
        // Shows the controller time as HH:mm, for example 14:05, once it is known.
        if (controllerClock.getTime() != null)
            clock.setText(controllerClock.getTime().toString(DateTimeFormat.forPattern("HH:mm")));
        // ScreenSettings raises this static flag. Resetting it here means rows are rebuilt once
        // per change.
        if (ScreenSettings.changedScreenSettings) {
            hidingViews();
            displayData();
            ScreenSettings.changedScreenSettings = false;
        }

		// The flag is set in onCreate and cleared here, so the dialog appears on the first resume
		// after a create that needed it.
		if (showLayoutPopUp) {
			showLayoutDialog();
			showLayoutPopUp = false;
		}

        makeWifiListener();
        super.onResume();
        setBoilerImages();
        App.getApp().trackScreenView("Front");
    }

    /**
     * Detaches listeners and marks the screen hidden. When the activity is finishing without an
     * intended exit, it first logs memory use and schedules a relaunch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logs.getInstance().createLog("Onpause was called");
        UDPService.getInstance().connectionListeners.remove(this);
        SSIDUpdater.removeWifiListener(this);
        boolean finishing = this.isFinishing();
        Logs.getInstance().createLog("isFinishing() is: " + finishing);
        // onBackPressed sets intended_app_kill to 1 and onStart resets it to 0. Only a finish that
        // did not come from the back key therefore schedules a relaunch.
        if (this.isFinishing() && SecurePreferences.getIntPreference(this, "intended_app_kill") == 0) {
            LogResourceUsage();
            scheduleReLaunchApp();
        }
        setMainActivityVisible(false);
        if (diag != null && diag.isShowing())
            diag.dismiss();
    }

    /**
     * Stops the network icon loop started in onStart and stops the service.
     */
    @Override
    protected void onStop() {
        if (networkHandler != null)
            networkHandler.removeCallbacks(networkRunnable);
        stopDummyService();
        Logs.getInstance().createLog("onStop() was called");
        super.onStop();
    }

    /**
     * Releases background work on destruction: the log reporter, the threads in stopThreads, the
     * Wi-Fi receiver, the SSID updater, the status loop and the discovery dialog.
     */
    @Override
    protected void onDestroy() {
        stopDummyService();
        Logs.getInstance().createLog("onDestroy called in main activity!!!");
        if (Logs.reporter != null)
            Logs.reporter.interrupt();
        stopThreads();
        // Unregistering only when a receiver was registered matters, because unregistering an
        // unknown receiver throws IllegalArgumentException.
        if (wifiListener != null) {
            unregisterReceiver(wifiListener);
            Log.i(TAG, "Wifi receiver un-registered");
        }
        ssidUpdater.destroy();
        stopStatusHandler();
        if (LastUsedControllerDialog != null && LastUsedControllerDialog.isShowing())
            LastUsedControllerDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void LoadBeforeContentView() {
        super.LoadBeforeContentView();
    }

    /**
     * Supplies the tablet layout, inflated without a parent.
     */
    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.tablet_mainview, null, false);
    }

    /**
     * Set in onCreate while layout_set is still 0, and consumed in onResume.
     */
    boolean showLayoutPopUp;

    /**
     * When a particular other package is installed, shows a notice that cannot be cancelled. Its
     * Ok button opens the system uninstall screen for that package.
     */
    public void checkForPAckageChange() {
        if (isPackageExisted("com.kat.udpapp")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("OBS!!");
            builder.setMessage("The current version of the app needs to delete the previous version." +
                    " By pressing 'Ok' you will be prompted to uninstall the old version of the app, press accept." +
                    " When done the title of the app will be 'NBE v13' instead of 'RTB v13'.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri packageUri = Uri.parse("package:com.kat.udpapp");
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivity(uninstallIntent);
                }
            });
            builder.show();
        }
    }

    /**
     * Runs discovery behind a progress dialog that cannot be cancelled and connects to the first
     * found controller whose serial matches the saved one. If discovery ends with no match,
     * checkOnline either tries the saved controller by address or offers the list of found
     * controllers.
     */
    public void findLastUsedController() {
        LastUsedControllerDialog = ProgressDialog.show(this, "", LanguageLoaderSingleton.getStringFromLanguage("lng_Loading_discovery"), true, false);
        // The subclass clears the shared admin list at each discovery start, so results from an
        // earlier run are not offered again.
        final Discovery task = new Discovery(this) {
            @Override
            public void startDiscovery() {
                super.startDiscovery();
                controllerConnectionAdmins.clear();
            }
        };
        task.setControllerListener(new Discovery.ControllerListener() {

            // Overwritten for every controller found, and the task is cancelled on the first
            // match. onDiscoveryFinished reads this flag to decide whether to fall back.
            boolean foundController = false;

            @Override
            public void onControllerFound(ControllerConnectionAdmin controllerConnectionAdmin) {
                foundController = checkForKnownAddress(controllerConnectionAdmin);
                if (foundController) {
                    task.cancel();
                    LastUsedControllerDialog.dismiss();
                }
                // Every found controller is kept, matched or not, for the selection dialog.
                controllerConnectionAdmins.add(controllerConnectionAdmin);
            }

			@Override
			public void onStart() {
			}

            @Override
            public void onDiscoveryFinished() {
                // No saved controller was seen on the local network, so checkOnline takes over.
                if (!foundController)
                    checkOnline();
                LastUsedControllerDialog.dismiss();
            }
        });
        task.startDiscovery();
        LastUsedControllerDialog.show();
    }


    /**
     * Linear scan of the installed applications. It returns true on the first exact package-name
     * match and false when none matches.
     */
    public boolean isPackageExisted(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Panel whose background switches between the tinted alarm drawable and the normal-to-warning
	 * transition.
	 */
	RelativeLayout screen;
    ImageView mStopImageView;

    TextView mLoginTextView, mMailTextView, mBoilerTextView, mHooperTextView, mDhwTextView,
            mWeatherTextView, mWeatherTextView2, mSunControlTextView, mConsumptionTextView, mChartsTextView,
            mDownloadTextView, mLogTextView, mSystemTextView, mScreenTextView, mManualTextView,
            mStoppedTempTextView, mWeatherHeaderTextView;
    ImageView img_login, img_mail,  img_hooper, img_boiler, img_dhw, img_weather, img_weather2,
            img_suncontrol, img_compustion, img_charts, img_download, img_log, img_system, img_screen,
            img_manual, img_o2, img_cleaning, img_regulation, img_pump, img_fan, img_ignition;

	ImageView onoff;
	public CustomButtonRegularSans alarmResetButton, warningResetButton, warningIgnoreButton;
    public CustomButtonRegularSans btnNotConnected;

    //Main side menu, open & close
    RelativeLayout mDrawerPane, mProfileBox;
    ListView mDrawerListView;

    //the array list for the drawer menu items
    ArrayList<drawerItem> mDrawerItems;

	/**
	 * One drawable shared by alarmRed and alarmwhite. Each call recolors it with a MULTIPLY filter
	 * before setting it as the background.
	 */
	Drawable alarmdarwable;
    Drawable screenDrawable;
	/**
	 * Transition currently on screen. startWarning fades it forward and back, and ignoreWarning
	 * resets it.
	 */
	private TransitionDrawable warningTransition;
    ImageButton burger;

    //Controller Serial
    TextView controllerName;

    LinearLayout zoneTableValues;
    /**
     * Substate timers driven by handleState. Substate 18 uses countUpTimer and every other
     * substate uses countdown.
     */
    CountDownTimer countdown;
    private CountUpTimer countUpTimer;
    /**
     * True while a substate timer runs. handleState starts new timers only when this is false or
     * the substate has changed.
     */
    boolean isCounter = false;
    
    ImageView boilerImage, DHWImage;
    HopperImageView hopperImage;
    ImageView sunPanel;
    
    /**
     * Info codes from onInfoItemsFetched. A 40 or 41 among them turns the warning blink on.
     */
    public List<Integer> infoMessages;

    boolean isInternet = true;
    /**
     * Substate that the running timer belongs to.
     */
    String currentSubstate = "";
    
    /**
     * Weather slot views, passed to DisplayDataFromParametersMap in this order: wLabels are value
     * views, sLabels are name labels and wrLabels are wanted-value views.
     */
    TextView[] sLabels, wLabels, wrLabels;
	
	/**
	 * Row containers indexed by slot number minus one: ten each for boiler, hopper and DHW, and
	 * five for weather.
	 */
	View[] boilerViews, hopperViews, vvbViews, weatherViews;
    
    /**
     * Latest raw strings taken from the callbacks. They start empty, and displayData appends unit
     * text to them directly.
     */
    String boiler = "", boilerWanted = "", hopperContent = "", dhwTemp = "", dhwTempWanted = "",
    		output_ash = "", state = "", subState = "", sub_state_sec = "",appendToState = "", output_burner = "", 
    		output_boiler1 = "", output_boiler2 = "", pump_output = "", weather_active = "", exhaust_fan = "",
    		output_up = "",output_up2 = "", output_down ="", output_down2 = "",  weather_out_pump = "",
            weather_out_pump2 = "";

    String weather_active2;
    String DHWTimerActive = "", pumpStart = "", pumpStop = "", exhaust10 = "", exhaust50 = "", 
    		exhaust100 = "", subStateValue = "", city = "", cityTemp = "", ash_clean = "";
    String compressor_clean = "", boiler_pump_state = "", house_valve_state = "", house_valve_state2 = ""
            , house_pump_state = "", house_pump_state2 = "", exhaust_speed = "", dhw_valve_state = "";
    String vac_min = "", vac_max = "", distance = "", empty_distance = "";

    /**
     * Today's total consumption from the total_days data. The dhw_days branch divides by it.
     */
    Double consumption = 0.0;

    ArrayList<Leftmenugriditem> leftmenuArray;
    Typeface myTypeface;

    public LinearLayout main_container;
    public static Thread graphCleaner;
    TextSwitcher txtInfoMessages;


    TextView boilertempTxt,boilertempWantedTxt,hoppercontentTxt,DHWTempTxt,DHWTempWantedTxt,
    				 boilertemp, boilertempWantedTemp, hoppercontent, clock, cityTempTxtView, 
    				 DHWTemp, DHWTempWanted, txtSubstate, txtSubstateCounter, onOffText;

    /**
     * isWarning keeps the blink loop running. isShowingWarning lets only one loop be posted, and
     * warningDirection alternates between forward and reverse fades.
     */
    boolean isWarning = false;
    private boolean isShowingWarning = false;
    private Handler warningHandler = new Handler();
    private boolean warningDirection = true;
    LinearLayout unstableConnectionWarning;
    /**
     * Counts rediscovery rounds in onDisconnected for the log. It is reset when a new IP is found
     * or a hard reconnect starts.
     */
    private int retryCount = 0;
    /**
     * Set by onDiscoveryFinished. While it is false and the link is down, the onDisconnected loop
     * keeps running discovery.
     */
    boolean newIpFound = false;
    /**
     * Starts at creation time, so the first hard reconnect in onNotConnected comes no sooner than
     * reConnectInterval after the activity was created.
     */
    private long timeSinceLastReconnectAttempt = DateTime.now().getMillis();
    /**
     * 2 * 60 * 1000 = 120000 ms must pass between hard reconnect attempts.
     */
    private long reConnectInterval = 2 * 60 * 1000; //2 minutes


    MainDataFetcher mainDataFetcher;
    GetTimeTask timeTask;

	/**
	 * Finds the views of the main screen and sets up their listeners
	 */

	public void init() 
	{
		// Finds every view used later from v and wires the click listeners. It must run after v is
		// set and before changeLanguage, displayData or any data callback.
		alarmdarwable = getResources().getDrawable(R.drawable.border_alarm);
        screenDrawable = getResources().getDrawable(R.drawable.main_panel_warning_transition);
		// The background of screen must be the transition drawable that onCreate casts right after
		// init.
		screen = (RelativeLayout) v.findViewById(R.id.buttons);
        mStopImageView = (ImageView) v.findViewById(R.id.boilerimage);

        mWeatherHeaderTextView = (TextView) v.findViewById(R.id.weather_header);
		mLoginTextView = (TextView) v.findViewById(R.id.txt_login);
        mMailTextView = (TextView) v.findViewById(R.id.txt_mail);
		mBoilerTextView = (TextView) v.findViewById(R.id.txt_boiler);
        mHooperTextView = (TextView) v.findViewById(R.id.txt_hooper);
        mDhwTextView = (TextView) v.findViewById(R.id.txt_dhw);
        mWeatherTextView = (TextView) v.findViewById(R.id.txt_weather);
        mWeatherTextView2 = (TextView) v.findViewById(R.id.txt_weather2);
        // Hidden until the status loop or an unsuccessful discovery shows it. Clicking it reruns
        // discovery.
        btnNotConnected = (CustomButtonRegularSans) v.findViewById(R.id.btnNotConnected);
        btnNotConnected.setVisibility(View.GONE);
        btnNotConnected.setOnClickListener(this);
        mSunControlTextView = (TextView) v.findViewById(R.id.txt_suncontrol);
        mConsumptionTextView = (TextView) v.findViewById(R.id.txt_compustion);
        mChartsTextView = (TextView) v.findViewById(R.id.txt_charts);
        mDownloadTextView = (TextView) v.findViewById(R.id.txt_download);
        mLogTextView = (TextView) v.findViewById(R.id.txt_log);
        mSystemTextView = (TextView) v.findViewById(R.id.txt_system);
        mScreenTextView = (TextView) v.findViewById(R.id.txt_screen);
        mManualTextView = (TextView) v.findViewById(R.id.txt_manual);
		mStoppedTempTextView = (TextView) v.findViewById(R.id.stopped_reached_temp);

        onoff = (ImageView) v.findViewById(R.id.onoff);
        onoff.setOnClickListener(this);

		alarmResetButton = (CustomButtonRegularSans) v.findViewById(R.id.alarm_reset_button);
		warningResetButton = (CustomButtonRegularSans) v.findViewById(R.id.warning_reset_button);
		warningIgnoreButton = (CustomButtonRegularSans) v.findViewById(R.id.warning_ignore_button);

        controllerName = (TextView) v.findViewById(R.id.controller_name);

	    cityTempTxtView = (TextView) v.findViewById(R.id.cityTemp);
	    
	    //Boiler Temperatures
		boilertempTxt = (TextView) v.findViewById(R.id.boilertempTxt);
		boilertemp = (TextView) v.findViewById(R.id.boilertemp);

		boilertempWantedTxt = (TextView) v.findViewById(R.id.boilertempWantedTxt);
		boilertempWantedTemp = (TextView) v.findViewById(R.id.boilertempWanted);
		
		//Hopper Content
		hoppercontent = (TextView) v.findViewById(R.id.content);
		hoppercontentTxt =  (TextView) v.findViewById(R.id.contentTxt);
		
		//DHW Boiler Temperatures
		DHWTemp = (TextView) v.findViewById(R.id.dhwtemp);
		DHWTempTxt = (TextView) v.findViewById(R.id.dhwtempTxt);
		//DHW Boiler Temperatures (Wanted)
		DHWTempWanted= (TextView) v.findViewById(R.id.dhwtempWanted);
		DHWTempWantedTxt = (TextView) v.findViewById(R.id.dhwtempWantedTxt);
        // In the tablet layout, the boiler, hopper and DHW pictures open the same setups as the
        // icons, through identity checks in onClick.
        if(showTabletLayout()) {
            boilerImage = (ImageView) v.findViewById(R.id.boilerimage);
            boilerImage.setOnClickListener(this);
            hopperImage = (HopperImageView) v.findViewById(R.id.hopperImage);
            hopperImage.setOnClickListener(this);
            DHWImage = (ImageView) v.findViewById(R.id.DHWImage);
            DHWImage.setOnClickListener(this);
        }
		//Clock
        clock = (TextView) v.findViewById(R.id.clock);
        
        //Substate
        txtSubstate = (TextView) v.findViewById(R.id.txtSubstate);
        txtSubstateCounter = (TextView) v.findViewById(R.id.txtSubstateCounter);
        
        txtInfoMessages = (TextSwitcher) v.findViewById(R.id.txtInfoMessages);
        sunPanel = (ImageView) v.findViewById(R.id.sun_panel);

        // ViewSwitcher.setFactory calls makeView for both child views at once, which is why
        // myTypeface has to be loaded before init. Tablets use their own info message layout.
        txtInfoMessages.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Create a new TextView
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (showTabletLayout()) {
                    TextView t = (TextView) inflater.inflate(R.layout.tablet_infomessage_layout, null);
                    t.setTypeface(myTypeface);
                    return t;
                }
                TextView t = (TextView) inflater.inflate(R.layout.infomessage_layout, null);
                t.setTypeface(myTypeface);
                return t;
            }
        });
        txtInfoMessages.setInAnimation(this,R.anim.abc_fade_in);
        txtInfoMessages.setOutAnimation(this,R.anim.abc_fade_out);
        
        //On/off
        onOffText = (TextView) v.findViewById(R.id.on_off_text);
        
        //Set typeface
        myTypeface = Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF");
        //Stop Reach Temp
        mStoppedTempTextView.setTypeface(myTypeface,Typeface.BOLD);
        txtSubstate.setTypeface(myTypeface,Typeface.BOLD);
        txtSubstateCounter.setTypeface(myTypeface,Typeface.BOLD);

        img_login = (ImageView)v.findViewById(R.id.img_login);
        img_mail = (ImageView)v.findViewById(R.id.img_mail);
        img_boiler = (ImageView)v.findViewById(R.id.img_boiler);
        img_hooper = (ImageView)v.findViewById(R.id.img_hooper);
        img_dhw = (ImageView)v.findViewById(R.id.img_dhw);
        img_weather = (ImageView)v.findViewById(R.id.img_weather);
        img_weather2 = (ImageView)v.findViewById(R.id.img_weather2);
        img_suncontrol = (ImageView)v.findViewById(R.id.img_suncontrol);
        img_compustion = (ImageView)v.findViewById(R.id.img_compustion);
        img_charts = (ImageView)v.findViewById(R.id.img_charts);
        img_download = (ImageView)v.findViewById(R.id.img_download);
        img_log = (ImageView)v.findViewById(R.id.img_log);
        img_system = (ImageView)v.findViewById(R.id.img_system);
        img_screen = (ImageView)v.findViewById(R.id.img_screen);
        img_manual = (ImageView)v.findViewById(R.id.img_manual);
        unstableConnectionWarning = (LinearLayout) findViewById(R.id.unstable_connection_warning);
        unstableConnectionWarning.setOnClickListener(this);


        // In the phone layout each drawer entry holds a view whose click listener is this
        // activity. The six ImageViews created here are not part of the layout and exist for those
        // entries.
        if (!showTabletLayout()) {

            mDrawerListView = (ListView) v.findViewById(R.id.navList);

            img_o2 = new ImageView(this);
            img_o2.setOnClickListener(this);
            img_cleaning = new ImageView(this);
            img_cleaning.setOnClickListener(this);
            img_regulation = new ImageView(this);
            img_regulation.setOnClickListener(this);
            img_fan = new ImageView(this);
            img_fan.setOnClickListener(this);
            img_ignition = new ImageView(this);
            img_ignition.setOnClickListener(this);
            img_pump = new ImageView(this);
            img_pump.setOnClickListener(this);

			burger = (ImageButton) v.findViewById(R.id.burger);
			mDrawerPane = (RelativeLayout) v.findViewById(R.id.drawerPane);
			mProfileBox = (RelativeLayout) v.findViewById(R.id.profileBox);
			// Tapping the profile box closes the drawer. Casting v to DrawerLayout holds only in
			// the phone layout, which is the only case where this code runs.
			mProfileBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DrawerLayout) MainActivity.this.v).closeDrawer(mDrawerPane);
				}
			});

			//burger is the burger icon at top, opens the menu
			burger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DrawerLayout) MainActivity.this.v).openDrawer(mDrawerPane);
				}
			});
			// The order of this list is the drawer order, and the item click handler indexes it by
			// position.
			mDrawerItems = new ArrayList<drawerItem>();
			//mails
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_mail"), R.drawable.btnmail,img_mail));

			//boiler
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_setup_screen_boiler_header"), R.drawable.btn_boiler_rtb,img_boiler));
			//hopper
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_hopper"), R.drawable.btnhopper,img_hooper));
			//DHW
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_dhw"), R.drawable.btnhwt,img_dhw));
			//weather1
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_weather"), R.drawable.btnweather,img_weather));
			//sun control
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_sun"), R.drawable.button_solar_heat,img_suncontrol));
			//O2
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_oxygen"), R.drawable.button_o2, img_o2));
			//cleaning
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_cleaning"), R.drawable.button_cleaning, img_cleaning));
			//regulation
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_regulation"), R.drawable.button_regulation,img_regulation));
			//fan
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_fan"), R.drawable.button_fan,img_fan));
			//ignition
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_ignition"), R.drawable.button_ignition,img_ignition));
			//pump
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_pump"), R.drawable.button_pump,img_pump));
			//consumption
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_consumption"), R.drawable.cascade_btn_barchart,img_compustion));
			//charts
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_charts"), R.drawable.uuntitled,img_charts));
			//log
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_log"), R.drawable.btnlog, img_log));
			//system
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_button_system"), R.drawable.btnsystem,img_system));
			//on/off
			mDrawerItems.add(new drawerItem(LanguageLoaderSingleton.getStringFromLanguage("lng_onoff"),R.drawable.button_onoff,onoff));
			DrawerListAdapter adapter = new DrawerListAdapter(this, mDrawerItems);
			mDrawerListView.setAdapter(adapter);
			mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Hands the click to the entry's paired view, then closes the drawer.
					mDrawerItems.get(position).clickView();
					((DrawerLayout)MainActivity.this.v).closeDrawer(mDrawerPane);
				}
			});
		}

        alarmLayout = v.findViewById(R.id.alarmView);


        img_login.setOnClickListener(this);
        img_mail.setOnClickListener(this);
        img_boiler.setOnClickListener(this);
        img_hooper.setOnClickListener(this);
        img_dhw.setOnClickListener(this);
        img_weather.setOnClickListener(this);
        img_weather2.setOnClickListener(this);
        img_suncontrol.setOnClickListener(this);
        img_compustion.setOnClickListener(this);
        img_charts.setOnClickListener(this);
        img_download.setOnClickListener(this);
        img_log.setOnClickListener(this);
        img_system.setOnClickListener(this);
        img_screen.setOnClickListener(this);
        img_manual.setOnClickListener(this);
        alarmResetButton.setOnClickListener(this);
        warningResetButton.setOnClickListener(this);
        warningIgnoreButton.setOnClickListener(this);
        clock.setOnClickListener(this);

        // The row and label arrays are built last, and hidingViews and displayData index them by
        // slot.
        assignTextViewArrays();
        assignZoneTablesArrays();
	}


    /**
     * Maps value cells by the parameter key used in Parameter.zoneTableParams, and header cells by
     * their language key. displayData can then fill both by iterating over the maps.
     */
    public void assignZoneTablesArrays() {
        zoneTableValues = (LinearLayout) v.findViewById(R.id.zone_outer_ll);
        zone1ValuesMap = new HashMap<>();
        zone1ValuesMap.put("forward_ref",(TextView)v.findViewById(R.id.zone1_text_2));
        zone1ValuesMap.put("forward_temp", (TextView)v.findViewById(R.id.zone1_text_3));
        zone1ValuesMap.put("house_valve_state",(TextView)v.findViewById(R.id.zone1_text_4));
        zone1ValuesMap.put("weather1_out",(TextView)v.findViewById(R.id.zone1_text_5));
        zone1ValuesMap.put("chill_out",(TextView)v.findViewById(R.id.zone1_text_6));
        zone2ValuesMap = new HashMap<>();
        zone2ValuesMap.put("forward2_ref",(TextView)v.findViewById(R.id.zone2_text_2));
        zone2ValuesMap.put("forward2_temp", (TextView)v.findViewById(R.id.zone2_text_3));
        zone2ValuesMap.put("house2_valve_state",(TextView)v.findViewById(R.id.zone2_text_4));
        zone2ValuesMap.put("weather2_out", (TextView)v.findViewById(R.id.zone2_text_5));
        zone2ValuesMap.put("chill2_out", (TextView)v.findViewById(R.id.zone2_text_6));
        zoneTextMap = new HashMap<>();
        zoneTextMap.put("lng_parameter",(TextView) v.findViewById(R.id.zone_text_1));
        zoneTextMap.put("lng_zone1",(TextView) v.findViewById(R.id.zone1_text_1));
        zoneTextMap.put("lng_zone2",(TextView) v.findViewById(R.id.zone2_text_1));
        zoneTextMap.put("weather_table_wanted_t6",(TextView) v.findViewById(R.id.zone_text_2));
        zoneTextMap.put("weather_table_actual_t6",(TextView) v.findViewById(R.id.zone_text_3));
        zoneTextMap.put("weather_table_valve",(TextView) v.findViewById(R.id.zone_text_4));
        zoneTextMap.put("weather_table_actual_t5",(TextView) v.findViewById(R.id.zone_text_5));
        zoneTextMap.put("lng_weather_calc",(TextView) v.findViewById(R.id.zone_text_6));
    }

    /**
     * Writes the default parameter key for each dashboard slot: kedel1-10, silo1-6, vvb1-3 and
     * vejr1-4. A slot without a key, such as silo7, stays hidden in hidingViews. The listed graph
     * check boxes are switched on.
     */
    public void setDefaultScreenSettings() {
        SecurePreferences.savePreferences(this, "kedel1", "boiler_temp");
        SecurePreferences.savePreferences(this, "kedel2", "smoke_temp");
        SecurePreferences.savePreferences(this, "kedel3", "power_kw");
        SecurePreferences.savePreferences(this, "kedel4", "power_pct");
        SecurePreferences.savePreferences(this, "kedel5", "photo_level");
        SecurePreferences.savePreferences(this, "kedel6", "oxygen");
        SecurePreferences.savePreferences(this, "kedel7", "corr_low");
        SecurePreferences.savePreferences(this, "kedel8", "corr_medium");
        SecurePreferences.savePreferences(this, "kedel9", "corr_high");
        SecurePreferences.savePreferences(this, "kedel10", "internet_uptime");

        SecurePreferences.savePreferences(this, "silo1", "content");
        SecurePreferences.savePreferences(this, "silo2", "auger_capacity");
        SecurePreferences.savePreferences(this, "silo3", "consumption");
        SecurePreferences.savePreferences(this, "silo4", "consumption_total");
        SecurePreferences.savePreferences(this, "silo5", "kw_min");
        SecurePreferences.savePreferences(this, "silo6", "kw_max");

        SecurePreferences.savePreferences(this, "vvb1", "dhw_temp");
        SecurePreferences.savePreferences(this, "vvb2", "diff_under");
        SecurePreferences.savePreferences(this, "vvb3", "heat_vvb_consumption");

        SecurePreferences.savePreferences(this, "vejr1", "outdoor_temp");
        SecurePreferences.savePreferences(this, "vejr2", "wind_speed");
        SecurePreferences.savePreferences(this, "vejr3", "wind_direction");
        SecurePreferences.savePreferences(this, "vejr4", "clouds");
        SecurePreferences.savePreferences(this, "graphCheckBox1", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox2", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox4", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox9", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox5", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox6", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox23", 1);
        SecurePreferences.savePreferences(this, "graphCheckBox38", 1);
    }

    public void startDummyService() {
        startService(new Intent(getBaseContext(), DummyService.class));
    }

    /**
     * Stops the service by explicit Intent. It is called from onStop, onDestroy and onBackPressed.
     */
    public void stopDummyService() {
        stopService(new Intent(getBaseContext(), DummyService.class));
    }

    /**
     * Returns true when the parent lock is enabled and has timed out. The lock warning then starts
     * the intent after confirmation, so callers start it themselves only on false and the activity
     * is never launched twice.
     */
    private boolean checkSetupParentLock(final Intent intent) {
        if (ParentLock.getEnabled(this) && ParentLock.getTimeout(this)) {
            ParentLock.makeParentLockWarning(this, new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Routes every dashboard click through separate if statements matched by view id or identity.
     * Most destinations need a connected controller and show a not-connected toast otherwise.
     */
    @Override
	public void onClick(View v) {
		// Reruns the search for the last used controller.
		if (v == btnNotConnected){
            findLastUsedController();
        }
        if (v.getId() == R.id.img_mail){
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Mail = new Intent(this, NotificationsActivity.class);
                if (!checkSetupParentLock(Mail))
                    startActivity(Mail);
            }
        }

		// The boiler setup receives its layout file name as the xmlFile extra.
		if (v.getId() == R.id.img_boiler ||
                v == boilerImage ||
                v.getId() == R.id.linearBoiler) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                final Intent Boiler = new Intent(this, BoilerSetupActivity.class);
                Boiler.putExtra("xmlFile","boiler.xml");
                if (!checkSetupParentLock(Boiler))
                    startActivity(Boiler);

            }
        }

        if (v.getId() == R.id.img_hooper ||
                v == hopperImage) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Hooper = new Intent(this, HopperSetupActivity.class);
                if (!checkSetupParentLock(Hooper))
                    startActivity(Hooper);
            }
        }

        if (v.getId() == R.id.img_dhw ||
                v == DHWImage) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Dhw = new Intent(this, HotWaterSetupActivity.class);
                if (!checkSetupParentLock(Dhw))
                    startActivity(Dhw);
            }
        }
        if (v.getId() == R.id.img_weather){
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent weather = new Intent(this, WeatherSetupActivity.class);
                if (!checkSetupParentLock(weather))
                    startActivity(weather);
            }
        }
        if (v.getId() == R.id.img_weather2){
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent weather2 = new Intent(this, WeatherSetupActivity2.class);
                if (!checkSetupParentLock(weather2))
                    startActivity(weather2);
            }
        }
        if (v.getId() == R.id.img_suncontrol){
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent SunControl = new Intent(this, SunSetupActivity.class);
                if (!checkSetupParentLock(SunControl))
                    startActivity(SunControl);
            }
        }

        // Consumption, charts, log, screen and manual open without the parent lock check.
        if (v.getId() == R.id.img_compustion){
			if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Compustion = new Intent(this, ConsumptionActivity.class);
                startActivity(Compustion);
            }
		}
		if (v.getId() == R.id.img_charts){
			if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Charts = new Intent(this, GraphActivity.class);
                startActivity(Charts);
            }
		}
		if (v.getId() == R.id.img_download){
			if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent Download = new Intent(this, DownloadActivity.class);
                if (!checkSetupParentLock(Download))
                    startActivity(Download);
            }
		}
		if (v.getId() == R.id.img_log){
			if (UDPService.getInstance().isDisconnected())
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            else {
                Intent Events = new Intent(this, EventsViewPage.class);
                startActivity(Events);
            }
		}
		// System settings has no connection check, so it also opens while disconnected.
		if (v.getId() == R.id.img_system){
            Intent System = new Intent(this, SystemSettings.class);
            if (!checkSetupParentLock(System))
                startActivity(System);
		}
		if (v.getId() == R.id.img_screen) {
			if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                // Started for a result with request code 111.
                startActivityForResult(new Intent(this, ScreenSettings.class), 111);
            }
		}
		
		if (v.getId() == R.id.img_manual){
			if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent simpleManual = new Intent(this, ManuelActivity.class);
                startActivity(simpleManual);
            }
		}
		// On/off passes the connection, read-only and parent lock checks before getAlarmStatus
		// asks the controller for its current on/off value.
		if (v == onoff) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                if (UDPService.isReadOnly()) {
                    Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                } else {
                    if (ParentLock.getEnabled(this) && ParentLock.getTimeout(this)) {
                        ParentLock.makeParentLockWarning(MainActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                new getAlarmStatus().execute();
                            }
                        });
                    } else {
                        new getAlarmStatus().execute();
                    }
                }
            }
		}
        // Alarm reset asks for confirmation, then sends misc.reset_alarm through setAlarmStatus.
        if (v == alarmResetButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_reset_alarm_warning"));
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new setAlarmStatus().execute("misc.reset_alarm");
                }
            });
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
            builder.show();
        }

        // Warning reset sends vacuum.clear_alarm. ResetWarning clears the local warning state when
        // the request completes without an exception.
        if (v == warningResetButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_reset_warning"));
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new ResetWarning().execute("vacuum.clear_alarm");
                }
            });
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
            builder.show();
        }

        // Ignore only stops the blinking locally and sends no request.
        if (v == warningIgnoreButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_ignore_warning_message"));
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignoreWarning();
                }
            });
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
            builder.show();
        }

        if (v == img_o2){
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent o2 = new Intent(this, OxygenSetupActivity.class);
                if (!checkSetupParentLock(o2))
                    startActivity(o2);
            }
        }

        if (v == img_cleaning) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent setupIntent = new Intent(this, CleaningSetupActivity.class);
                if (!checkSetupParentLock(setupIntent))
                    startActivity(setupIntent);
            }
        }

        if (v == img_regulation) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent setupIntent = new Intent(this, RegulationSetupActivity.class);
                if (!checkSetupParentLock(setupIntent))
                    startActivity(setupIntent);
            }
        }

        if (v == img_fan) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent setupIntent = new Intent(this, FanSetupActivity.class);
                if (!checkSetupParentLock(setupIntent))
                    startActivity(setupIntent);
            }
        }

        if (v == img_ignition) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent setupIntent = new Intent(this, IgnitionSetupActivity.class);
                if (!checkSetupParentLock(setupIntent))
                    startActivity(setupIntent);
            }
        }

        if (v == img_pump) {
            if (UDPService.getInstance().isDisconnected()) {
                Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else {
                Intent setupIntent = new Intent(this, PumpSetupActivity.class);
                if (!checkSetupParentLock(setupIntent))
                    startActivity(setupIntent);
            }
        }
        
		// Fetches the controller time and shows it as HH:mm once GetTimeTask reports that the
		// clock was updated.
		if (v == clock) {
			timeTask = new GetTimeTask(this) {
				@Override
				public void clockUpdated() {
					super.clockUpdated();
					clock.setText(UDPService.getInstance().getControllerClock().getTime().toString(DateTimeFormat.forPattern("HH:mm")));
				}
			};
            timeTask.execute();
		}
		if (v == unstableConnectionWarning) {
			// The access point option is added only when the connection does not go through the
			// app relay and the controller type is controllerV13.
			final boolean connectToAccessPoint = !(UDPService.getInstance().connectedOnAppRelay()) && new ControllerVersionManager(this).getControllerType() == ControllerVersionManager.controllerV13;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_unstable_connection_message",true));
			if (connectToAccessPoint) {
				builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_connect_to_access_point"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The access point admin reuses the current serial and password, and
						// reports through the same password and connected callbacks as every other
						// connection path.
						WifiControllerConnectionAdmin wifiControllerConnectionAdmin = WifiControllerConnectionAdmin.MakeControllerAccessPointAdmin(getApplicationContext(), UDPService.getInstance().getControllerSerial());
						wifiControllerConnectionAdmin.setPassword(UDPService.getInstance().getPassword());
						wifiControllerConnectionAdmin.setPasswordValidationListener(MainActivity.this);
						wifiControllerConnectionAdmin.setOnConnectedListener(MainActivity.this);
						wifiControllerConnectionAdmin.connect();
						}
					});
			}
			builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
					.setIcon(R.drawable.ic_warning_white_24dp)
					.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_unstable_network_title"))
					.show();
		}
        if (networkStateView != null && v == networkStateView) {
            startActivity(new Intent(this,NetworkDiagramActivity.class));
        }
	}

    /**
     * Called through UpdateDataListener. It blanks the shown values, then requests a quick update.
     */
    @Override
    public void updateData() {
        clearParameterFields();
        Logs.getInstance().createLog("quickupdate from updateData");
        quickUpdateData();
    }

    /**
     * Rebuilds the state text and redraws displayData in the new language.
     */
    @Override
    public void languageChanged() {
        mStoppedTempTextView.setText(!state.equals("") ? LanguageLoaderSingleton.getStringFromLanguage("state_" + state) + appendToState : "");
        // Substate "0" or empty has no text, as in updateView.
        txtSubstate.setText(subState.trim().equals("0") || subState.trim().equals("") ? "" : LanguageLoaderSingleton.getStringFromLanguage("lng_substate_" + subState));
        displayData();
    }

    /**
     * Starts a retry loop on the UI thread. Every 10 seconds, while no new IP has been found and
     * UDPService still reports disconnected, it runs GetDiscovery. onDiscoveryFinished sets
     * newIpFound, which ends the loop at its next tick.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside runOnUiThread, so this Handler is bound to the UI looper.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!newIpFound && UDPService.getInstance().isDisconnected()) {
                            new GetDiscovery(getApplicationContext()).execute();
                            Log.d(TAG, "Disconnected, trying to re-connect, attempt " + retryCount);
                            retryCount++;
                            handler.postDelayed(this, 10000);
                        }
                    }
                });
            }
        });
		clearParameterFields();
	}

    /**
     * Records the current SSID and serial for logging. On the UI thread it then updates the name,
     * hides the not-connected button and closes the controller list dialog if it is showing.
     */
    @Override
    public void onConnected() {
        lastConnectedSSID = Utils.getCurrentSSID(this);
        Logs.getInstance().setSerial(UDPService.getInstance().getControllerSerial());
        Logs.getInstance().createLog("Running onconnected handler", TimeUtils.getNow());
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        setControllerName();
                        btnNotConnected.setVisibility(View.GONE);
                        App.getApp().setCurrentSerial(UDPService.getInstance().getControllerSerial());

                        if (stokercloudConnectDialog != null)
                            if (stokercloudConnectDialog.isShowing())
                                stokercloudConnectDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Throttled hard reconnect that runs at most once per reConnectInterval. For example, if the
     * last attempt was at t, calls before t + 120000 ms do nothing; otherwise it refreshes the
     * phone IP, resets retryCount and starts the onDisconnected loop.
     */
    @Override
    public void onNotConnected() {
        if (DateTime.now().getMillis() > timeSinceLastReconnectAttempt + reConnectInterval) {

            Log.d(TAG, "Attempting hard re-connect");

            String dIP = Utils.getIPAddress(true, this);
            UDPService.getInstance().setLocalIp(dIP);
            Log.d(TAG, "re-connect Controller: " + UDPService.getInstance().getController() + ", Device Ip: " + UDPService.getInstance().getLocalIp());
            retryCount = 0;
            onDisconnected();
            clearParameterFields();

            timeSinceLastReconnectAttempt = DateTime.now().getMillis();
        }
    }

    /**
     * Otto subscriber: the IP of a found controller becomes the UDPService target.
     */
    @Subscribe
	public void onControllerIpChanged(ControllerFoundEvent controllerFoundEvent){
		UDPService.getInstance().setController(controllerFoundEvent.getContoller().getIp());
	}
	/**
	 * Otto subscriber. It switches UDPService to a discovered controller whose serial contains the
	 * current serial but whose IP differs. With no such controller, it shows the not-connected
	 * button and clears the stored controller network.
	 */
	@Subscribe
	public void onDiscoveryFinished(DiscoveryFinishedEvent discoverdIps){
		String oldIP = UDPService.getInstance().getController();
		String currentSerial = UDPService.getInstance().getControllerSerial();

        newIpFound = false;
		// Because contains is used, any discovered serial string that includes the current serial
		// counts as a match.
		for (ControllerIp c : discoverdIps.getResult()) {
			// Objects.equals exists only from API 19 and also tolerates a null IP. Older devices
			// call equals on the discovered IP.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (c.getSerial().contains(currentSerial) && !Objects.equals(c.getIp(), oldIP)) {
					UDPService.getInstance().setController(c.getIp());
					Log.d(TAG,"IP Changed, Old IP: "+oldIP+", New IP: "+c.getIp());
                    newIpFound = true;
                    retryCount = 0;
				}

            } else {
				if (c.getSerial().contains(currentSerial) && !c.getIp().equals(oldIP)) {
					UDPService.getInstance().setController(c.getIp());
					Log.d(TAG, "IP Changed, Old IP: " + oldIP + ", New IP: " + c.getIp());
                    newIpFound = true;
                    retryCount = 0;
				}

			}
		}
        // This runs when no result moved the controller, which includes an empty result list.
        if (!newIpFound)
            runOnUiThread(new Runnable() {
                 @Override public void run() {
                     btnNotConnected.setVisibility(View.VISIBLE);
                     ControllerWifiManager.setCurrentControllerNetwork("");
                }});
	}

    /**
     * Empty scans are ignored, so the last useful list is kept for handleWifi.
     */
    @Override
    public void onWifiListUpdated(ArrayList<String> ssid) {
        Logs.getInstance().createLog("Main recieved new wifi list with size " + ssid.size());
        if (!ssid.isEmpty())
        newSSIDs = ssid;
    }

    /**
     * Shows the new-wifi dialog with the SSIDs as its ssids argument. If a fragment tagged
     * new_wifi already exists, that one is returned and nothing new is shown.
     */
    public DialogFragment loadNewWifiList(ArrayList<String> ssid) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("new_wifi");
        // Returning the existing fragment prevents stacked copies when handleWifi fires again
        // while the dialog is open.
        if (prev != null) {
            return (newWifiDialogFragment)prev;
        }
        DialogFragment dialog = new newWifiDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ssids",ssid);
        dialog.setArguments(bundle);
        dialog.show(ft,"new_wifi");
        return dialog;
    }

    /**
     * Progress for an admin connection. onStarted shows it, onConnectionAdminWifiConnected changes
     * its text, success dismisses it, and failure dismisses it and shows a toast.
     */
    @Override
    public void onStarted() {
        controllerAdminDiag = new ProgressDialog(this);
        controllerAdminDiag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_to_network"));
        controllerAdminDiag.show();
    }

    @Override
    public void onControllerAdminSuccess() {
        if (controllerAdminDiag != null)
            controllerAdminDiag.dismiss();
    }

    @Override
    public void onConnectionAdminFailed() {
        if (controllerAdminDiag != null) {
            controllerAdminDiag.dismiss();
            Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_could_not_connect"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionAdminWifiConnected() {
        if (controllerAdminDiag != null)
            controllerAdminDiag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_finding_controller_on_network"));
    }

    @Override
    public void onControllerToOld() {
        AlertDialog.Builder popupMessage = new AlertDialog.Builder(this);
        popupMessage.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_to_old_for_push"))
                .setPositiveButton((LanguageLoaderSingleton.getStringFromLanguage("lng_ok")), null);
        popupMessage.show();
    }

    /**
     * Rejects the controller: it clears the IP and serial, marks UDPService disconnected and hides
     * the connecting dialog. establishConnectionDiag must already exist from onStartedConnecting.
     */
    @Override
    public void notV7Controller() {
        UDPService.getInstance().setController("");
        UDPService.getInstance().setControllerSerial("");
        UDPService.getInstance().setDisconnected(true);
        establishConnectionDiag.hide();
        clearParameterFields();
    }

    /**
     * Asks whether to install the standard controller version and lists the current and standard
     * version strings. Yes installs it and interrupts the graph thread; No cancels the pending
     * install.
     */
    @Override
    public void onControllerShouldPush(final ControllerVersionManager controllerVersionManager) {
        ControllerVersionManager checkVer = new ControllerVersionManager(this);
        AlertDialog.Builder popupMessage = new AlertDialog.Builder(this);
        popupMessage.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_should_install_controller_version") + "\n\n"
                + LanguageLoaderSingleton.getStringFromLanguage("lng_old_controller_version") + ": " + checkVer.getFullControllerVersionString() + "\n"
                + LanguageLoaderSingleton.getStringFromLanguage("lng_new_controller_version") + ": " + checkVer.getStandardControllerVersion())
                .setIcon(R.drawable.ic_warning_white_24dp)
                .setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_push_warning"))
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_no"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        controllerVersionManager.cancelInstallPic();
                    }
                })
                .setPositiveButton((LanguageLoaderSingleton.getStringFromLanguage("lng_yes")), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controllerVersionManager.installAppControllerVersion();
                        if (graphCleaner != null)
                            graphCleaner.interrupt();
                    }
                }).show();
    }

    /**
     * Stores the phone's IP in UDPService. onCreate and onResume both call it, so a changed phone
     * address is picked up on return.
     */
    public void assignLocalIpAddress() {
        UDPService.getInstance().setLocalIp(Utils.getIPAddress(true, this));
        Logs.getInstance().createLog("Constants.IpAddress", String.valueOf(UDPService.getInstance().getLocalIp()));
    }

    /**
     * Tints the shared alarm drawable and shows the reset button unless the alarm is unrecoverable
     * or the session is read-only. alarmwhite does the same without setting isAlarmState.
     */
    @Override
    public void alarmRed(int color) {
        alarmdarwable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        screen.setBackground(alarmdarwable);
        if (!ControllerAlarm.isAlarmUnrecoverable() && !UDPService.isReadOnly())
            alarmResetButton.setVisibility(View.VISIBLE);
        isAlarmState = true;
    }

    @Override
    public void alarmwhite(int color) {
        alarmdarwable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        screen.setBackground(alarmdarwable);
        if (!ControllerAlarm.isAlarmUnrecoverable() && !UDPService.isReadOnly())
            alarmResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Installs a fresh normal-to-warning transition so startWarning can fade it, hides the reset
     * button and clears isAlarmState.
     */
    @Override
    public void alarmOff() {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{ getResources().getDrawable(R.drawable.text_bg), getResources().getDrawable(R.drawable.text_bg_warning)});
        screen.setBackground(transition);
        alarmResetButton.setVisibility(View.GONE);
        isAlarmState = false;

    }

    View alarmLayout;

    /**
     * Shows a row only when its slot preference holds a key. With the defaults, kedel1-10 are all
     * set so ten boiler rows show, while silo7-10 are empty and those hopper rows are hidden.
     * assignTextViewArrays must run first so the row arrays exist.
     */
    private void hidingViews() {

        findViewById(R.id.linearLogin).setVisibility(View.GONE);

        Logs.getInstance().createLog("Show / Hide Views...");

        SecurePreferences.getStringPreference(this, "kedel1");

        for (int i = 0; i < boilerViews.length; i++) {
            if (SecurePreferences.getStringPreference(this, "kedel" + (i+1)).equals("")) {
                boilerViews[i].setVisibility(View.GONE);
            } else {
                boilerViews[i].setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < vvbViews.length; i++) {
            if (SecurePreferences.getStringPreference(this, "vvb" + (i+1)).equals("")) {
                vvbViews[i].setVisibility(View.GONE);
            } else {
                vvbViews[i].setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < hopperViews.length; i++) {
            if (SecurePreferences.getStringPreference(this, "silo" + (i+1)).equals("")) {
                hopperViews[i].setVisibility(View.GONE);
            } else {
                hopperViews[i].setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < weatherViews.length; i++) {
            if (SecurePreferences.getStringPreference(this, "vejr" + (i+1)).equals("")) {
                weatherViews[i].setVisibility(View.GONE);
            } else {
                weatherViews[i].setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Starts a connection to a discovered controller only when its serial equals the saved
     * controllerSerial. It uses the password and read-only flag saved for that serial and returns
     * whether it connected.
     */
    private boolean checkForKnownAddress(ControllerConnectionAdmin controllerAdmin) {
        String serialPreference = SecurePreferences.getStringPreference(this, "controllerSerial");
        Logs.getInstance().createLog("Saved serial was " + serialPreference);
        // The literal serial Custom is never auto-connected, even when it is the saved one.
        if (!serialPreference.equals(controllerAdmin.getSerial()) || (controllerAdmin.getSerial().equals("Custom")))
            return false;
        Logs.getInstance().createLog("MainActivity -- checkForKnownAddress -- Found the last used controller serial " + controllerAdmin.getSerial() + " connecting with password");
        controllerAdmin.setPassword(SecurePreferences.getStringPreference(this, "password_for_" + controllerAdmin.getSerial()));
        if (SecurePreferences.getIntPreference(this, EstablishConnectionTask.readOnlyPref + serialPreference) == 1) {
            controllerAdmin.setReadOnly(true);
        }
        controllerAdmin.setPasswordValidationListener(this);
        controllerAdmin.setOnConnectedListener(this);
        controllerAdmin.connect();
        return true;
    }

	/**
	 * With a saved serial, connects through a LocalConnectionAdmin at the address Constants
	 * derives from that serial and the controller main version, using the saved password or
	 * read-only mode. Without a saved serial it opens the controller list. It returns false on
	 * both paths.
	 */
	public boolean checkOnline() {
        //check last controller

        String serialPreference = SecurePreferences.getStringPreference(this, "controllerSerial");
        if (!serialPreference.equals("")) {
            LocalConnectionAdmin lca = new LocalConnectionAdmin(this, serialPreference, Constants.getStokerCloudAddress(serialPreference,UDPService.getInstance().getControllerMainVersion()));

            // The current IP is kept so that OnPasswordChecked can put it back if a relay
            // connection fails.
            LocalConnectionAdmin.setPreviousip(UDPService.getInstance().getController());

            if (SecurePreferences.getIntPreference(this, EstablishConnectionTask.readOnlyPref + serialPreference) == 1) {
                lca.setReadOnly(true);
            } else {
                lca.setPassword(SecurePreferences.getStringPreference(this, "password_for_" + serialPreference));
            }
            lca.setPasswordValidationListener(this);
            lca.connect();
        } else {
            AlertDiscoverIPAddressMoreFound(controllerConnectionAdmins);
        }
        return false;
    }

    /**
     * Numeric password prompt, prefilled with the saved password for the given key. OK reconnects
     * to the current controller with what was typed.
     */
    public void askForPassword(final String ip) {
        CustomAlertDialogBuilder alertDialogBuilder = new CustomAlertDialogBuilder(this);

        alertDialogBuilder.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_security"));

        alertDialogBuilder
                .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_password",true))
                .setCancelable(false);
        final CustomPasswordEditText input = new CustomPasswordEditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setSingleLine();
        input.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_password_hint"));
        input.setText(SecurePreferences.getStringPreference(this, "password_for_" + ip));
        input.setTypeface(Typeface.DEFAULT);
        input.setTransformationMethod(new PasswordTransformationMethod());
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = input.getText().toString();
                LocalConnectionAdmin lca = new LocalConnectionAdmin(MainActivity.this, UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getController());
                lca.setPassword(password);
                // An empty entry connects in read-only mode instead of failing validation.
                if (password.equals("")) {
                    lca.setReadOnly(true);
                }
                lca.setPasswordValidationListener(MainActivity.this);
                lca.setOnConnectedListener(MainActivity.this);
                lca.connect();
            }
        });
        alertDialogBuilder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog al = alertDialogBuilder.create();
        // Enter on the keyboard presses the OK button, so the prompt can be confirmed without
        // tapping.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    al.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });

        // Showing a dialog from a finishing activity fails with a window error, so in that case
        // the prompt is skipped.
        if (!isFinishing()) {
            al.show();
        }

    }


    /**
     * Opens the controller choice dialog over the shared admin list. It keeps the returned
     * AlertDialog so that onConnected can close it.
     */
    private void AlertDiscoverIPAddressMoreFound(List<ControllerConnectionAdmin> controllerlist) {
        ControllerConnectionDialog dialog = new ControllerConnectionDialog(this);
        dialog.setValidationListener(this);
        dialog.setOnConnectedListener(this);
        dialog.makeControllerList(controllerConnectionAdmins);
        stokercloudConnectDialog = dialog.show();
    }

    /**
     * Handles the outcome of a connection attempt. No connection reopens the controller list, a
     * wrong password reopens the prompt, and a valid password marks the session connected and
     * starts data and graph work.
     */
    @Override
    public void OnPasswordChecked(boolean mable, boolean mcorrectpassword, boolean makingPush) {
        if (establishConnectionDiag != null)
            establishConnectionDiag.dismiss();
        Logs.getInstance().createLog("Status after checking password was -- connection available=" + mable + " valid password=" + mcorrectpassword + " ,making a push status " + makingPush);
        if (!mable) {
            // Relay connections change the controller address, so a failed attempt restores the IP
            // saved in checkOnline.
            if (UDPService.getInstance().connectedOnAppRelay())
                UDPService.getInstance().setController(LocalConnectionAdmin.getPreviousip());
            Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_could_not_connect"), Toast.LENGTH_LONG).show();
            AlertDiscoverIPAddressMoreFound(controllerConnectionAdmins);
        } else {
            // The prompt is keyed by the current serial, matching the password_for_ keys used
            // elsewhere.
            if (!mcorrectpassword) {
                askForPassword(UDPService.getInstance().getControllerSerial());
            } else {
                // The old graph thread is interrupted first. A new one starts only when no
                // controller push is in progress, alongside the quick update.
                if (graphCleaner != null)
                    graphCleaner.interrupt();
                Logs.getInstance().createLog("quickupdate from onPasswordChecked and status making a push");
                if (!makingPush) {
                    quickUpdateData();
                    apprelayVersionWarning oldVersionWarning = new apprelayVersionWarning(this);
                    if (oldVersionWarning.checkForApprelayAndOldVersion())
                        oldVersionWarning.show();
                    graphCleaner = new Thread(new GraphBackgroundThread(getApplicationContext()));
                    graphCleaner.start();
                }
                errorCount = 0;
                if (!UDPService.isReadOnly())
                    Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_right_password"), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_read_only_enabled"), Toast.LENGTH_LONG).show();
                // Cleared only after a successful check, so the status loop hides the
                // not-connected button from its next tick on.
                UDPService.getInstance().setDisconnected(false);
                setControllerName();
            }
        }

    }

    /**
     * Connecting dialog whose Cancel button cancels the task. The later setCancelable(false)
     * overrides the earlier true, so the back key does not dismiss it.
     */
    @Override
    public void onStartedConnecting(final EstablishConnectionTask connectionTask) {
        establishConnectionDiag = new ProgressDialog(this);
        establishConnectionDiag.setCancelable(true);
        establishConnectionDiag.setButton(DialogInterface.BUTTON_NEGATIVE, LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectionTask.cancel(true);
            }
        });
        establishConnectionDiag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_to_controller"));
        establishConnectionDiag.setCancelable(false);
        establishConnectionDiag.show();
    }

    /**
     * Shows "sn: 123456" when there is no saved name, or "Boiler / 123456" when name123456 holds
     * Boiler. The text is empty while disconnected or without a serial.
     */
    public void setControllerName() {
		if (UDPService.getInstance().getControllerSerial() != null && !UDPService.getInstance().isDisconnected()) {
			String customName = SecurePreferences.getStringPreference(this,"name" + UDPService.getInstance().getControllerSerial());
			String controllerInfoText;
			if (customName.equals("")) {
				controllerInfoText = "sn: " + UDPService.getInstance().getControllerSerial();
			} else {
				controllerInfoText = customName + " / " + UDPService.getInstance().getControllerSerial();
			}
			controllerName.setText(controllerInfoText);
		} else {
			controllerName.setText("");
		}

    }

    /**
     * Formats an outdoor temperature with one decimal and the degree text. For example, "5.24"
     * becomes "5.2" followed by the degree text with parentheses removed. Null or non-numeric
     * input is logged and returns an empty string.
     */
    protected String makeCityString(String cityTemp) {
        try {
            double CommaFree = Double.parseDouble(cityTemp);
            // %.1f follows the default locale, which may use a decimal comma. The replace turns
            // "5,2" back into "5.2".
            return (String.format("%.1f", CommaFree)).replace(",", ".") + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", "");
        } catch (Exception e) {
            Logs.getInstance().createLog("error creating city string -- " + e.toString());
            return "";
        }
    }

    /**
     * Turns degrees into one of 16 compass texts by shifting 11 degrees and dividing into
     * 22.5-degree sectors. For example, 200 gives 211 / 22.5 = 9.37, so index 9 (lng_wind_ssw);
     * 355 gives 366 / 22.5 = 16.27, mod 16 = 0.27, so index 0 (north).
     */
    protected String makeWindDirection(String windDegrees) {
        try {
            Integer windDeg = Integer.parseInt(windDegrees);
            // The 11-degree shift centers each sector on its compass point, so 350 to 359 fall
            // into north together with 0 to 10.
            windDeg = (windDeg + 11);
            Double windSector = windDeg / 22.5;
            windSector = windSector % 16;
            int windDirection = windSector.intValue();
            String[] compassStrings = {LanguageLoaderSingleton.getStringFromLanguage("lng_wind_n"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_nne"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_ne"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_ene"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_e"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_ese"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_se"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_sse"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_s"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_ssw"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_sw"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_wsw"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_w"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_wnw"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_nw"),
                    LanguageLoaderSingleton.getStringFromLanguage("lng_wind_nnw")
            };
            return compassStrings[windDirection];
        } catch (Exception e) {
            Logs.getInstance().createLog(e.toString());
            return "";
        }
    }

    /**
     * Shows each zone's cells and header according to its flag. With both flags false, the whole
     * table becomes INVISIBLE, which keeps its space, and the per-zone changes are skipped.
     */
    public void setWeatherTableVisibillity(boolean zone1, boolean zone2) {
        if (!zone1 && !zone2) {
            zoneTableValues.setVisibility(View.INVISIBLE);
            return;
        }
        zoneTableValues.setVisibility(View.VISIBLE);
        for (Map.Entry<String, TextView> entry : zone1ValuesMap.entrySet()) {
            entry.getValue().setVisibility(zone1 ? View.VISIBLE : View.GONE);
        }
        zoneTextMap.get("lng_zone1").setVisibility(zone1 ? View.VISIBLE : View.GONE);
        for (Map.Entry<String, TextView> entry : zone2ValuesMap.entrySet()) {
            entry.getValue().setVisibility(zone2 ? View.VISIBLE : View.GONE);
        }
        zoneTextMap.get("lng_zone2").setVisibility(zone2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the blink loop once per warning. The first tick comes after 3000 ms and the following
     * ones every 1250 ms, for as long as isWarning stays true.
     */
    private void startWarning() {
        // The guard keeps repeated updateView calls from posting more than one loop.
        if (! isShowingWarning) {
            isShowingWarning = true;
            warningHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isWarning) {
                        // When the background is a plain GradientDrawable and no alarm is showing,
                        // a fresh transition replaces it so the cast below succeeds.
                        if (screen.getBackground() instanceof GradientDrawable && !isAlarmState) {
                            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{getResources().getDrawable(R.drawable.text_bg), getResources().getDrawable(R.drawable.text_bg_warning)});
                            transition.setCrossFadeEnabled(true);
                            screen.setBackground(transition);
                        }
                        if (!isAlarmState) {
                            warningTransition = (TransitionDrawable) screen.getBackground();
                            warningTransition.setCrossFadeEnabled(true);
                            warningResetButton.setVisibility(View.VISIBLE);
                            if (!isWarningIgnored)
                                warningIgnoreButton.setVisibility(View.VISIBLE);

                            // Fades run only while the warning is not ignored: 800 ms forward,
                            // then 400 ms back, on alternating ticks.
                            if (!isWarningIgnored) {
                                if (warningDirection) {
                                    warningTransition.startTransition(800);
                                } else {
                                    warningTransition.reverseTransition(400);
                                }
                            }
                            warningDirection = !warningDirection;
                        } else {
                            warningIgnoreButton.setVisibility(View.GONE);
                            warningResetButton.setVisibility(View.GONE);
                        }
                        warningHandler.postDelayed(this, 1250);
                    } else {
                        // Once the warning is gone, the transition returns to its first layer and
                        // the loop stops posting.
                        warningTransition.resetTransition();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Setting isShowingWarning to false lets the next warning post a new loop. Setting isWarning
     * to false makes a pending tick reset the fade and stop.
     */
    private void clearWarning() {
        warningIgnoreButton.setVisibility(View.GONE);
        warningResetButton.setVisibility(View.GONE);
        isShowingWarning = false;
        isWarning = false;
        isWarningIgnored = false;
    }

    private boolean isWarningIgnored = false;
    /**
     * Stops the fading and hides the Ignore button while the Reset button stays. The ignored state
     * lasts until clearWarning.
     */
    private void ignoreWarning() {
        warningTransition.resetTransition();
        warningIgnoreButton.setVisibility(View.GONE);
        isWarningIgnored = true;
    }

    /**
     * Redraws the whole dashboard from the current fields and Parameter maps. It is called at the
     * end of every data callback.
     */
    public void updateView() {
        if (infoMessages != null ) {
            // isWarning is set after startWarning, which is in time because the first tick is 3
            // seconds away.
            if (infoMessages.contains(40) || infoMessages.contains(41)) {
                startWarning();
                isWarning = true;
            } else {
                clearWarning();
            }
        }

        // A zone shows when its weather active setting is "1". A null value counts as inactive.
        setWeatherTableVisibillity(
                weather_active != null && weather_active.equals("1"),
                weather_active2 != null && weather_active2.equals("1")
        );

        leftmenuArray.trimToSize();
        leftmenuArray.clear();

        // The weather header is hidden when the controller has no internet. INVISIBLE keeps its
        // space in the layout.
        if (UDPService.getInstance().controllerHasInternet)
            ((View)mWeatherHeaderTextView.getParent()).setVisibility(View.VISIBLE);
        else
            ((View)mWeatherHeaderTextView.getParent()).setVisibility(View.INVISIBLE);

        mWeatherHeaderTextView.setText(city);
        cityTempTxtView.setText(cityTemp);
        
        clock.setText(controllerClock.getTime().toString(DateTimeFormat.forPattern(("HH:mm"))));

        //update grid arrays
        gridViewLeftIcons.updateItems(LeftGridValues);
        try {
            gridViewRightIcons.updateItems(RightGridValues);
        } catch (NullPointerException e) {
            Logs.getInstance().createLog("Nullpointer in getting vlaue for RightGrifValues " + e.toString());
        }

        // The network diagram view is shown for v13 and v13std controller types and hidden for any
        // other known type.
        if (networkStateView != null && ControllerVersionManager.getType() != null) {
            if (ControllerVersionManager.getType().equals("v13") || ControllerVersionManager.getType().equals("v13std"))
                networkStateView.setVisibility(View.VISIBLE);
            else
                networkStateView.setVisibility(View.GONE);
        }
        handleState();
        displayData();


        // The stored boiler type selects silo drawable set 1 or set 0.
        if (SecurePreferences.getStringPreference(this, "boilertype").equals("blackstar")) {
            selectSiloDrawable(1);
        } else {
            selectSiloDrawable(0);
        }
    }

    //Gui for Main page

    public void handleState() {
        // appendToState is reset on every call, so the power suffix appears only while the state
        // is "7" or "5". The suffix is two spaces, the power percent with its unit, two spaces,
        // and the power kW with its unit.
        appendToState = "";

        if (state != null) {
            if ((state.equals("7") || state.equals("5"))) {
                Parameter powerPercent = Parameter.boiler.get("power_pct");
                Parameter powerKw = Parameter.boiler.get("power_kw");
                appendToState = "  " + powerPercent.getValueAndUnit() + "  " + powerKw.getValueAndUnit();
            }
        }

        if (state != null)
            mStoppedTempTextView.setText((state.equals("") ? "" : LanguageLoaderSingleton.getStringFromLanguage("state_" + state) + appendToState));

        // A substate of "0" or empty hides the substate line.
        if (!subState.trim().equals("0") && !subState.trim().equals("")) {
            // Timers restart only when none is running or the substate has changed. Repeated data
            // for the same substate therefore does not reset the running timer.
            if (!isCounter || !currentSubstate.equals(subState)) {
                isCounter = true;
                currentSubstate = subState;
                txtSubstate.setVisibility(View.VISIBLE);
                txtSubstateCounter.setVisibility(View.VISIBLE);
                txtSubstate.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_substate_" + subState));
                subStateValue = LanguageLoaderSingleton.getStringFromLanguage("lng_substate_" + subState);

                if (!(sub_state_sec == null) && !sub_state_sec.equals("0")) {
                    try {
                        // Converts seconds to milliseconds; for example, "90" gives 90000.
                        long millisInFuture = Long.parseLong(sub_state_sec) * 1000;
                        if (countdown != null)
                            if (isCounter) {
                                countdown.cancel();
                            }
                        // Substate 18 counts up from the given seconds instead of counting down.
                        if (subState.equals("18")) {
                            if (countUpTimer != null)
                                countUpTimer.start(millisInFuture);
                            else {
                                countUpTimer = new CountUpTimer(1000) {
                                    @Override
                                    public void onTick(long duration) {
                                        // For example, 125000 ms gives sec 5 and mins 2, shown as
                                        // "( 02 : 05 )".
                                        long sec  = (duration % (1000 * 60) / 1000);
                                        long mins = (duration / (1000 * 60));
                                        String secString = (sec < 10 ? "0" : "") + sec;
                                        String minString = (mins < 10 ? "0" : "") + mins;
                                        txtSubstate.setText(subStateValue + " ( " + minString + " : " + secString + " )");
                                    }
                                };
                                countUpTimer.start(millisInFuture);
                            }
                        } else {
                            countdown = new CountDownTimer(millisInFuture, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Same formatting as the count-up: 90000 ms shows "( 01 : 30
                                    // )".
                                    long sec = (millisUntilFinished % (1000 * 60) / 1000);
                                    long mins = (millisUntilFinished / (1000 * 60));
                                    String secString = (sec < 10 ? "0" : "") + sec;
                                    String minString = (mins < 10 ? "0" : "") + mins;
                                    txtSubstate.setText(subStateValue + " ( " + minString + " : " + secString + " )");
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown ends, the line is hidden and the counter
                                    // state cleared. The next data for the same substate then
                                    // starts a new timer.
                                    txtSubstate.setText("over");
                                    txtSubstate.setVisibility(View.INVISIBLE);
                                    currentSubstate = "";
                                    isCounter = false;
                                }
                            };
                            countdown.start();
                        }
                    } catch (NumberFormatException e) {
                        Logs.getInstance().createLog("An error occured in parsing the substate to long -- " + e);
                    }
                }

            }
        } else {
            txtSubstate.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only an exact match with INVALID_TEMP_STRING is replaced. Any other degree text or extra
     * characters leave the value unchanged.
     */
    public String removeInvalidTemp(String value) {
        return value.equals(INVALID_TEMP_STRING) ? "N/A" : value;
    }

    /**
     * Fills one dashboard section from a Parameter map. Slot n takes its key from preference
     * prefix + n, marray gets values, larray labels, rarray wanted values, and viewArray holds the
     * rows.
     */
    public void DisplayDataFromParametersMap(Map<String, Parameter> paramMap, String prefix, TextView[] marray, TextView[] larray, TextView[] rarray, View[] viewArray) {
        Integer counter = 0;
        boolean hasDistance = false;
        int paramCount = 1;
        while (counter < marray.length) {
            String param = SecurePreferences.getStringPreference(this, prefix + (counter + 1));
            if (param.equals("distance"))
                hasDistance = true;
            if (!param.equals("")) {
                // Internet-only weather rows are hidden when the controller has no internet, but
                // their text is still filled so it is ready once they show.
                if (shouldHideOnNoControllerInternet(param)) {
                    if (viewArray[counter].getVisibility() == View.VISIBLE)
                        viewArray[counter].setVisibility(View.GONE);
                } else {
                    if (viewArray[counter].getVisibility() == View.GONE)
                        viewArray[counter].setVisibility(View.VISIBLE);
                    // paramCount starts at 1 and counts shown rows, so it ends one past the number
                    // of shown rows.
                    paramCount++;
                }
                showParam(param, paramMap, marray, larray, rarray, counter);

            }
            counter++;
        }

        // For the hopper, when no slot shows distance, the distance is added at row index
        // paramCount if the reading is between 1 and 989. For example, six shown rows give
        // paramCount 7, so row index 7 shows it. Other readings, including a failed parse (-1),
        // hide that row.
        if (prefix.equals("silo") && !hasDistance && paramCount > 0) {
            int distanceValue;
            try {
                distanceValue = Integer.parseInt(distance);
            } catch (NumberFormatException e) {
                distanceValue = -1;
            }
            // Keeps the index inside the ten-row arrays.
            if(paramCount < 10) {
                if (distanceValue > 0 && distanceValue < 990) {
                    viewArray[paramCount].setVisibility(View.VISIBLE);
                    showParam("distance", paramMap, marray, larray, rarray, paramCount);
                } else {
                    viewArray[paramCount].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills one row. The label is the language reference cut at the first parenthesis, the value
     * is value plus unit, and the wanted value appears in parentheses when the parameter has a
     * wanted key. A key missing from the map shows N/A in both value and label.
     */
    private void showParam(String param, Map<String, Parameter> paramMap, TextView[] marray, TextView[] larray, TextView[] rarray, int index) {
        Parameter parameterObject = paramMap.get(param);
        if (parameterObject != null) {
            larray[index].setText(getNoUnitString(parameterObject.getLangRef()));
            marray[index].setText(parameterObject.getValue() + parameterObject.getUnit());
            if (parameterObject.getWanted() != null) {
                rarray[index].setText("(" + parameterObject.getWantedValue() + parameterObject.getWantedUnit() + ")");
                rarray[index].setVisibility(View.VISIBLE);
            } else {
                rarray[index].setText("");
                rarray[index].setVisibility(View.GONE);
            }
        } else {
            marray[index].setText("N/A");
            larray[index].setText("N/A");
        }
    }

    /**
     * Weather keys whose rows depend on the controller's internet connection.
     */
    public static List<String> internetWeatherParams = new ArrayList<String>();

    static {
        internetWeatherParams.add("wind_speed");
        internetWeatherParams.add("wind_direction");
        internetWeatherParams.add("humidity");
        internetWeatherParams.add("air_pressure");
        internetWeatherParams.add("chill_out");
        internetWeatherParams.add("clouds");
        internetWeatherParams.add("chill2_out");

    }

    /**
     * Always false while the controller has internet. Otherwise true for keys listed in
     * internetWeatherParams.
     */
    public boolean shouldHideOnNoControllerInternet(String param) {
        if (UDPService.getInstance().controllerHasInternet)
            return false;
        return internetWeatherParams.contains(param);
    }

    /**
     * Boiler rows use the l arrays, hopper rows the m arrays and DHW rows the r arrays. The plain
     * names (llabels) hold labels, the s names hold values and the r names hold wanted values.
     */
    TextView[] llabels, lslabels, lrlabels, mlabels, mslabels, mrlabels, rlabels, rslabels, rrlabels;

    /**
     * Writes the top temperatures and hopper content, then every configurable section and the zone
     * table from the current Parameter maps.
     */
    public void displayData() {
        // The degree text has its parentheses removed, so boilerWanted "65" with a degree text of
        // (°C) shows as (65°C).
        boilertempWantedTemp.setText("(" + (removeInvalidTemp(boilerWanted + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", ""))) + ")");
        boilertemp.setText((removeInvalidTemp(boiler + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", ""))));

        String trimedString;
        // For controller versions 940 and 640, dots are removed from the hopper content, so
        // "123.4" becomes "1234".
        if (ControllerVersionManager.getVer() != null && (ControllerVersionManager.getVer().equals("940") || ControllerVersionManager.getVer().equals("640"))) {
            hopperContent = hopperContent.replace(".", "");
        }
        trimedString = hopperContent + (LanguageLoaderSingleton.getStringFromLanguage("LNG_KG").replace("(", "").replace(")", ""));

        hoppercontent.setText(trimedString);

        trimedString = removeInvalidTemp(dhwTemp + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", ""));
        DHWTemp.setText(trimedString);

        trimedString = removeInvalidTemp(dhwTempWanted + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE").replace("(", "").replace(")", ""));

        DHWTempWanted.setText("(" + trimedString + ")");
        // Objects.equals needs API 19. Both branches hide the DHW values when the reading equals
        // INVALID_TEMP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Objects.equals(dhwTemp, INVALID_TEMP)) {
                DHWTemp.setVisibility(View.GONE);
                DHWTempWanted.setVisibility(View.GONE);
            } else {
                DHWTemp.setVisibility(View.VISIBLE);
                DHWTempWanted.setVisibility(View.VISIBLE);
            }
        } else {
            if (dhwTemp.equals(INVALID_TEMP)) {
                DHWTemp.setVisibility(View.GONE);
                DHWTempWanted.setVisibility(View.GONE);
            } else {
                DHWTemp.setVisibility(View.VISIBLE);
                DHWTempWanted.setVisibility(View.VISIBLE);
            }
        }

        // The argument order is value views, label views, wanted views, then rows.
        DisplayDataFromParametersMap(Parameter.weather, "vejr", wLabels, sLabels, wrLabels, weatherViews);
        DisplayDataFromParametersMap(Parameter.boiler, "kedel", lslabels, llabels, lrlabels, boilerViews);
        DisplayDataFromParametersMap(Parameter.Hopper, "silo", mslabels, mlabels, mrlabels, hopperViews);
        DisplayDataFromParametersMap(Parameter.DHW, "vvb", rslabels, rlabels, rrlabels, vvbViews);

        for (Map.Entry<String, TextView> entry : zoneTextMap.entrySet()) {
            entry.getValue().setText(LanguageLoaderSingleton.getStringFromLanguage(entry.getKey()));
        }


        for (Map.Entry<String, TextView> entry : zone1ValuesMap.entrySet()) {
            // A cell whose key is missing from zoneTableParams keeps its previous text.
            if (Parameter.zoneTableParams.containsKey(entry.getKey())) {
                entry.getValue().setText(Parameter.zoneTableParams.get(entry.getKey()).getValueAndUnit());
            }
        }
        for (Map.Entry<String, TextView> entry : zone2ValuesMap.entrySet()) {
            if (Parameter.zoneTableParams.containsKey(entry.getKey())) {
                entry.getValue().setText(Parameter.zoneTableParams.get(entry.getKey()).getValueAndUnit());
            }
        }
    }

    /**
     * Used to change the language in the GUI
     */
    public void changeLanguage() {
        // Language texts for every fixed label. It must run after init, since each view it sets
        // comes from there.
        btnNotConnected.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_disconnected_mainview_btn",true));

        ((TextView) findViewById(R.id.unstable_connection_warning_text)).setText(
                LanguageLoaderSingleton.getStringFromLanguage("lng_connection_unstable",true)
        );

        mLoginTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_login"));
        mMailTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_mail"));
        mBoilerTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_setup_screen_boiler_header"));
        mHooperTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_hopper"));
        mDhwTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_dhw"));
        mWeatherTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_weather"));
        mWeatherTextView2.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_weather2"));
        mSunControlTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_sun"));
        mConsumptionTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_consumption"));
        mChartsTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_charts"));
        mDownloadTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_download"));
        mLogTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_log"));
        mSystemTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_system"));
        mScreenTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_screen"));
        mManualTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_manual"));
        onOffText.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_onoff"));

        alarmResetButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_reset_alarm"));

        warningResetButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_reset_warning"));
        warningIgnoreButton.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_ignore_warning"));


        // Splitting at the first "(" drops a unit part; for example, "Boiler temp (°C)" gives
        // "Boiler temp ".
        boilertempTxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_boil_1").split("\\(")[0]);
        boilertempWantedTxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_boil_2").split("\\(")[0]);
        hoppercontentTxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_hopper_1").split("\\(")[0]);
        DHWTempTxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_dhw_1").split("\\(")[0]);
        DHWTempWantedTxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_dhw_2").split("\\(")[0]);


    }

    /**
     * Marks the exit as intended, so onPause does not schedule a relaunch and stopThreads stops
     * the log reporter. A stack trace is logged to show where the back press came from.
     */
    @Override
    public void onBackPressed() {
        stopDummyService();
        SecurePreferences.savePreferences(this, "intended_app_kill", 1);
        Logs.getInstance().createLog("Onbackpressed was called");
        Logs.getInstance().createLog(Log.getStackTraceString(new Exception()));
        super.onBackPressed();
    }

    /**
     * Clears the intended-exit flag on every start and starts the network icon loop: first run
     * after 1 s, then every 5 s until onStop.
     */
    @Override
    protected void onStart() {
        SecurePreferences.savePreferences(this, "intended_app_kill", 0);
        networkHandler = new Handler();
        networkRunnable = new Runnable() {
            @Override
            public void run() {
                Logs.getInstance().createLog("Setting network icon");
                setNetworkIcon();
                networkHandler.postDelayed(this, 5000);
            }
        };
        networkHandler.postDelayed(networkRunnable, 1000);
        super.onStart();
    }

    /**
     * Does nothing until onCreate has created the fetcher.
     */
    public void quickUpdateData() {
        Logs.getInstance().createLog("Making a quick update of data");
        if (mainDataFetcher != null)
            mainDataFetcher.quickUpdate();
    }

    /**
     * Blanks every shown value on the UI thread and stops any substate timers.
     */
    public void clearParameterFields() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        for (TextView t : wLabels) {
                            t.setText("");
                        }

                        for (TextView t : sLabels) {
                            t.setText("");
                        }
                        for (TextView t : wrLabels) {
                            t.setText("");
                        }


                        for (TextView t : lslabels) {
                            t.setText("");
                        }
                        for (TextView t : llabels) {
                            t.setText("");
                        }
                        for (TextView t : lrlabels) {
                            t.setText("");
                        }

                        for (TextView t : mslabels) {
                            t.setText("");
                        }
                        for (TextView t : mlabels) {
                            t.setText("");
                        }
                        for (TextView t : mrlabels) {
                            t.setText("");
                        }


                        for (TextView t : rslabels) {
                            t.setText("");
                        }
                        for (TextView t : rlabels) {
                            t.setText("");
                        }
                        for (TextView t : rrlabels) {
                            t.setText("");
                        }


                        mStoppedTempTextView.setText("");
                        txtSubstate.setText("");
                        txtInfoMessages.setText("");
                        clock.setText("");
                        gridViewLeftIcons.clear();
                        gridViewRightIcons.clear();
                        boilertemp.setText("");
                        boilertempWantedTemp.setText("");
                        DHWTemp.setText("");
                        DHWTempWanted.setText("");
                        hoppercontent.setText("");
                        cityTempTxtView.setText("");

                        // Resetting subState and sub_state_sec to "0" makes the next handleState
                        // hide the substate line until fresh data arrives.
                        state = "";
                        subState = "0";
                        sub_state_sec = "0";

                        if (countdown != null)
                            if (isCounter) {
                                countdown.cancel();
                                isCounter = false;
                            }
                        if (countUpTimer != null) {
                            countUpTimer.reset();
                            countUpTimer.stop();

                        }
                        txtSubstate.setText("");
                        mWeatherHeaderTextView.setText("");
                        clock.setText("");
                    }
                });
    }

    /**
     * The unstable-connection banner is shown only when connected and the phone's SSID does not
     * start with the fixed controller prefix. Otherwise it is hidden.
     */
    @Override
    public void onPackageLossCritical(float packetLossRate) {
        super.onPackageLossCritical(packetLossRate);
        if (UDPService.getInstance().isDisconnected() || Utils.getCurrentSSID(this).startsWith("RTB-")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unstableConnectionWarning.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unstableConnectionWarning.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides the banner once packet loss is back to an acceptable level.
     */
    @Override
    public void onPackageLossAcceptable(float packetLossRate) {
        super.onPackageLossAcceptable(packetLossRate);
        if (unstableConnectionWarning.getVisibility() == View.VISIBLE)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unstableConnectionWarning.setVisibility(View.GONE);
                }
            });
    }


    /**
     * Stops connection checking, background threads, the log reporter, data fetching and the alarm
     * thread.
     */
    public void stopThreads() {
        Logs.getInstance().createLog("Stopping threads");
        UDPService.getInstance().getConnectionChecker().stopChecking();
        if (BackgroundThread != null)
            BackgroundThread.interrupt();

        if (graphCleaner != null)
            graphCleaner.interrupt();
        // The log reporter is stopped unless the activity is finishing without an intended exit,
        // which is the case where onPause schedules a relaunch.
        if (!isFinishing() || SecurePreferences.getIntPreference(this, "intended_app_kill") != 0) {
            if (Logs.reporter != null) {
                Logs.setStopLogging(true);
                Logs.reporter.interrupt();
                Logs.reporter = null;
            }
        }

        if (mainDataFetcher != null)
            mainDataFetcher.stopFetching();
        if (ControllerAlarm.alarmThread != null) {
            ControllerAlarm.setAlarm(false);
            ControllerAlarm.alarmThread.interrupt();
        }
    }

    /**
     * One-shot RTC alarm 100 ms ahead that reopens MainActivity. FLAG_CANCEL_CURRENT with the
     * fixed request code replaces any pending relaunch.
     */
    protected void scheduleReLaunchApp() {
        Logs.getInstance().createLog("Scheduling a relaunch of the app");
        PendingIntent relaunchIntent = PendingIntent.getActivity(this, 123456, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, relaunchIntent);
    }

    /**
     * Logs available and total memory in MB and the available share. For example, 524288000 bytes
     * available out of 2097152000 gives 500 MB, 2000 MB and 25.0 percent.
     */
    public void LogResourceUsage() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // 1048576 bytes are one MB, and integer division drops the remainder.
        long availableMb = memoryInfo.availMem / 1048576L;
        long totalMb = memoryInfo.totalMem / 1048576L;
        Double percentAvailable = (double) memoryInfo.availMem / (double) memoryInfo.totalMem * 100.0;
        Logs.getInstance().createLog("Available MB was =" + availableMb + " , which is " + percentAvailable + "  percentage of the total amount(" + totalMb + ") ");
    }

    /**
     * Keeps the text before the first "("; for example, "Oxygen (%)" gives "Oxygen ". Text without
     * a parenthesis comes back whole.
     */
    public String getNoUnitString(String langRef) {
        return langRef.split("\\(")[0];
    }

    /**
     * Logs the screen size in pixels and in dp.
     */
    public void logDeviceInfo() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // dp is pixels divided by density; for example, 1080 px at density 2.625 gives about 411.4
        // dp.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        Logs.getInstance().createLog("Device info: \nDisplay size -- " + size.x + " x " + size.y + "\nDensity is -- " + density + "\ndp height is -- " + dpHeight + "\ndp width is -- " + dpWidth);
    }

    /**
     * Registers for Wi-Fi scan results only once. Later calls do nothing while the receiver
     * exists.
     */
    public void makeWifiListener() {
        if (wifiListener == null) {
            Log.i(TAG, "Creating and registering WiFi receiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            wifiListener = new WiFiListener();
            registerReceiver(wifiListener, filter);
        }
    }

    /**
     * Copies each parameter's value from the key of the same name. When the parameter names a
     * wanted key, it also copies the value stored under that key. A missing key leaves the old
     * value in place.
     */
    public void assignValuesFromMapToParameter(Map<String, String> values, Map<String, Parameter> parameters) {
        for (Map.Entry<String, Parameter> entry : parameters.entrySet()) {
            String value = values.get(entry.getKey());
            String wanted = entry.getValue().getWanted();
            if (value != null)
                entry.getValue().setValue(value);
            if (wanted != null) {
                String wantedValue = values.get(wanted);
                if (wantedValue != null)
                    entry.getValue().setWantedValue(wantedValue);
            }
        }
    }

    /**
     * Builds the row and label arrays: ten entries each for boiler, hopper and DHW, five for
     * weather. Every slot loop indexes them by slot number minus one.
     */
    public void assignTextViewArrays() {
        boilerViews = new View[]{v.findViewById(R.id.llBoiler1), v.findViewById(R.id.llBoiler2),
                v.findViewById(R.id.llBoiler3), v.findViewById(R.id.llBoiler4), v.findViewById(R.id.llBoiler5),
                v.findViewById(R.id.llBoiler6), v.findViewById(R.id.llBoiler7), v.findViewById(R.id.llBoiler8),
                v.findViewById(R.id.llBoiler9), v.findViewById(R.id.llBoiler10)};
        hopperViews = new View[]{v.findViewById(R.id.llHopper1), v.findViewById(R.id.llHopper2),
                v.findViewById(R.id.llHopper3), v.findViewById(R.id.llHopper4), v.findViewById(R.id.llHopper5),
                v.findViewById(R.id.llHopper6), v.findViewById(R.id.llHopper7), v.findViewById(R.id.llHopper8),
                v.findViewById(R.id.llHopper9), v.findViewById(R.id.llHopper10)};
        weatherViews = new View[]{v.findViewById(R.id.llWeather1), v.findViewById(R.id.llWeather2),
                v.findViewById(R.id.llWeather3), v.findViewById(R.id.llWeather4), v.findViewById(R.id.llWeather5)};
        vvbViews = new View[]{v.findViewById(R.id.llDHW1), v.findViewById(R.id.llDHW2), v.findViewById(R.id.llDHW3),
                v.findViewById(R.id.llDHW4), v.findViewById(R.id.llDHW5), v.findViewById(R.id.llDHW6),
                v.findViewById(R.id.llDHW7), v.findViewById(R.id.llDHW8), v.findViewById(R.id.llDHW9),
                v.findViewById(R.id.llDHW10)};
        wLabels = new TextView[]{(TextView) v.findViewById(R.id.weather_label1),
                (TextView) v.findViewById(R.id.weather_label2), (TextView) v.findViewById(R.id.weather_label3),
                (TextView) v.findViewById(R.id.weather_label4), (TextView) v.findViewById(R.id.weather_label5)};
        sLabels = new TextView[]{(TextView) v.findViewById(R.id.w_label1),
                (TextView) v.findViewById(R.id.w_label2), (TextView) v.findViewById(R.id.w_label3),
                (TextView) v.findViewById(R.id.w_label4), (TextView) v.findViewById(R.id.w_label5)};
        wrLabels = new TextView[]{(TextView) v.findViewById(R.id.wr_label1), (TextView) v.findViewById(R.id.wr_label2),
                (TextView) v.findViewById(R.id.wr_label3), (TextView) v.findViewById(R.id.wr_label4),
                (TextView) v.findViewById(R.id.wr_label5)};
        llabels = new TextView[]{(TextView) v.findViewById(R.id.left_label1),
                (TextView) v.findViewById(R.id.left_label2), (TextView) v.findViewById(R.id.left_label3),
                (TextView) v.findViewById(R.id.left_label4), (TextView) v.findViewById(R.id.left_label5),
                (TextView) v.findViewById(R.id.left_label6), (TextView) v.findViewById(R.id.left_label7),
                (TextView) v.findViewById(R.id.left_label8), (TextView) v.findViewById(R.id.left_label9),
                (TextView) v.findViewById(R.id.left_label10)};
        lslabels = new TextView[]{(TextView) v.findViewById(R.id.l_label1), (TextView) v.findViewById(R.id.l_label2),
                (TextView) v.findViewById(R.id.l_label3), (TextView) v.findViewById(R.id.l_label4),
                (TextView) v.findViewById(R.id.l_label5), (TextView) v.findViewById(R.id.l_label6),
                (TextView) v.findViewById(R.id.l_label7), (TextView) v.findViewById(R.id.l_label8),
                (TextView) v.findViewById(R.id.l_label9), (TextView) v.findViewById(R.id.l_label10)};
        lrlabels = new TextView[]{(TextView) v.findViewById(R.id.lr_label1), (TextView) v.findViewById(R.id.lr_label2),
                (TextView) v.findViewById(R.id.lr_label3), (TextView) v.findViewById(R.id.lr_label4),
                (TextView) v.findViewById(R.id.lr_label5), (TextView) v.findViewById(R.id.lr_label6),
                (TextView) v.findViewById(R.id.lr_label7), (TextView) v.findViewById(R.id.lr_label8),
                (TextView) v.findViewById(R.id.lr_label9), (TextView) v.findViewById(R.id.lr_label10)};
        mlabels = new TextView[]{(TextView) v.findViewById(R.id.mid_label1),
                (TextView) v.findViewById(R.id.mid_label2), (TextView) v.findViewById(R.id.mid_label3),
                (TextView) v.findViewById(R.id.mid_label4), (TextView) v.findViewById(R.id.mid_label5),
                (TextView) v.findViewById(R.id.mid_label6), (TextView) v.findViewById(R.id.mid_label7),
                (TextView) v.findViewById(R.id.mid_label8), (TextView) v.findViewById(R.id.mid_label9),
                (TextView) v.findViewById(R.id.mid_label10)};
        mslabels = new TextView[]{(TextView) v.findViewById(R.id.m_label1), (TextView) v.findViewById(R.id.m_label2),
                (TextView) v.findViewById(R.id.m_label3), (TextView) v.findViewById(R.id.m_label4),
                (TextView) v.findViewById(R.id.m_label5), (TextView) v.findViewById(R.id.m_label6),
                (TextView) v.findViewById(R.id.m_label7), (TextView) v.findViewById(R.id.m_label8),
                (TextView) v.findViewById(R.id.m_label9), (TextView) v.findViewById(R.id.m_label10)};
        mrlabels = new TextView[]{(TextView) v.findViewById(R.id.mr_label1), (TextView) v.findViewById(R.id.mr_label2),
                (TextView) v.findViewById(R.id.mr_label3), (TextView) v.findViewById(R.id.mr_label4),
                (TextView) v.findViewById(R.id.mr_label5), (TextView) v.findViewById(R.id.mr_label6),
                (TextView) v.findViewById(R.id.mr_label7), (TextView) v.findViewById(R.id.mr_label8),
                (TextView) v.findViewById(R.id.mr_label9), (TextView) v.findViewById(R.id.mr_label10)};
        rlabels = new TextView[]{(TextView) v.findViewById(R.id.right_label1),
                (TextView) v.findViewById(R.id.right_label2), (TextView) v.findViewById(R.id.right_label3),
                (TextView) v.findViewById(R.id.right_label4), (TextView) v.findViewById(R.id.right_label5),
                (TextView) v.findViewById(R.id.right_label6), (TextView) v.findViewById(R.id.right_label7),
                (TextView) v.findViewById(R.id.right_label8), (TextView) v.findViewById(R.id.right_label9),
                (TextView) v.findViewById(R.id.right_label10)};
        rslabels = new TextView[]{(TextView) v.findViewById(R.id.r_label1), (TextView) v.findViewById(R.id.r_label2),
                (TextView) v.findViewById(R.id.r_label3), (TextView) v.findViewById(R.id.r_label4),
                (TextView) v.findViewById(R.id.r_label5), (TextView) v.findViewById(R.id.r_label6),
                (TextView) v.findViewById(R.id.r_label7), (TextView) v.findViewById(R.id.r_label8),
                (TextView) v.findViewById(R.id.r_label9), (TextView) v.findViewById(R.id.r_label10)};
        rrlabels = new TextView[]{(TextView) v.findViewById(R.id.rr_label1), (TextView) v.findViewById(R.id.rr_label2),
                (TextView) v.findViewById(R.id.rr_label3), (TextView) v.findViewById(R.id.rr_label4),
                (TextView) v.findViewById(R.id.rr_label5), (TextView) v.findViewById(R.id.rr_label6),
                (TextView) v.findViewById(R.id.rr_label7), (TextView) v.findViewById(R.id.rr_label8),
                (TextView) v.findViewById(R.id.rr_label9), (TextView) v.findViewById(R.id.rr_label10)};

        // Selected so that long labels scroll
        for (TextView t : sLabels) {
            t.setSelected(true);
        }
        for (TextView t : llabels) {
            t.setSelected(true);
        }
        for (TextView t : mlabels) {
            t.setSelected(true);
        }
        for (TextView t : rlabels) {
            t.setSelected(true);
        }
    }

    /**
     * Updates the network diagram. It uses the phone's own SSID and RSSI when that SSID contains
     * the fixed controller prefix, and otherwise the controller's router name and reported RSSI.
     */
    public void setNetworkIcon() {
        WifiInfo connectionInfo = wifimaneger.getConnectionInfo();
        NetworkState wifiState;
        // The SSID contains literal quotes, which are removed before display.
        if (connectionInfo.getSSID().contains("RTB-"))
            wifiState = NetworkState.build(0, connectionInfo.getSSID().replace("\"", ""), connectionInfo.getRssi());
        else
            wifiState = NetworkState.build(1, ControllerWifiManager.getCurrentControllerNetwork().replace("\"", ""), controllerRssi);
        // The globe marks a connection that goes through the app relay.
        if (UDPService.getInstance().connectedOnAppRelay())
            globeIcon.setVisibility(View.VISIBLE);
        else
            globeIcon.setVisibility(View.INVISIBLE);
        // The first state always uses placeholder text with the controller RSSI.
        networkState = NetworkState.build(1, "---", controllerRssi);
        if (networkStateView != null)
            networkStateView.setState(networkState, wifiState);
    }

    /**
     * Maps the phone's RSSI into five levels, 0 to 4.
     */
    public int getWifiStrength() {
        return WifiManager.calculateSignalLevel(wifimaneger.getConnectionInfo().getRssi(), 5);
    }

    /**
     * Applies an operation data map on the UI thread. It updates the Parameter maps, the string
     * fields and the left and right grid values, then redraws through updateView.
     */
    @Override
    public void onOperationDataFethced(final Map<String, String> operationData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clock is set first because updateView formats controllerClock's time.
                controllerClock.setTime(operationData.get("time"));
                Parameter.weather.get("out_temp_for_weather").setValue(operationData.get("external_temp"));
                // ControllerAlarm evaluates the raw off_on_alarm value.
                ControllerAlarm.checkAlarmStatus(operationData.get("off_on_alarm"));
                assignValuesFromMapToParameter(operationData, Parameter.weather);
                assignValuesFromMapToParameter(operationData, Parameter.Hopper);
                assignValuesFromMapToParameter(operationData, Parameter.boiler);
                assignValuesFromMapToParameter(operationData, Parameter.DHW);
                assignValuesFromMapToParameter(operationData, Parameter.zoneTableParams);
                boiler = operationData.get("boiler_temp");
                boilerWanted = operationData.get("boiler_ref");
                hopperContent = operationData.get("content");
                dhwTemp = operationData.get("dhw_temp");
                dhwTempWanted = operationData.get("dhw_ref");
                dhwTemp = operationData.get("dhw_temp");
                dhwTempWanted = operationData.get("dhw_ref");
                LeftGridValues.put("WeatherData10", operationData.get("forward_temp"));
                dhw_valve_state = operationData.get("dhw_valve_state");
                LeftGridValues.put("dhw_valve_state", dhw_valve_state);
                LeftGridValues.put("DHWdata2", operationData.get("dhw_ref"));
                state = operationData.get("state");
                subState = operationData.get("substate");
                sub_state_sec = operationData.get("substate_sec");
                ash_clean = operationData.get("ash_clean");
                LeftGridValues.put("ash_clean", ash_clean);
                compressor_clean = operationData.get("compressor_clean");
                LeftGridValues.put("compressor_clean", compressor_clean);
                boiler_pump_state = operationData.get("boiler_pump_state");
                LeftGridValues.put("boiler_pump_state", boiler_pump_state);
                house_valve_state = operationData.get("house_valve_state");
                house_valve_state2 = operationData.get("house2_valve_state");
                LeftGridValues.put("house_valve_state", house_valve_state);
                LeftGridValues.put("house2_valve_state", house_valve_state2);
                house_pump_state = operationData.get("house_pump_state");
                house_pump_state2 = operationData.get("house2_pump_state");
                LeftGridValues.put("house_pump_state", house_pump_state);
                LeftGridValues.put("house2_pump_state", house_pump_state2);
                exhaust_speed = operationData.get("exhaust_speed");
                LeftGridValues.put("exhaust_speed", operationData.get("exhaust_speed"));
                RightGridValues.put("sun_pump_state", operationData.get("sun_pump_state"));
                RightGridValues.put("sun_surplus_state", operationData.get("sun_surplus_state"));
                RightGridValues.put("sun_temp", operationData.get("sun_temp"));
                RightGridValues.put("sun2_temp", operationData.get("sun2_temp"));
                RightGridValues.put("sun_dhw_temp", operationData.get("sun_dhw_temp"));
                controllerClock.setTime(operationData.get("time"));
                distance = operationData.get("distance");
                // rssi is optional, so the last reported value stays when it is absent.
                if (operationData.get("rssi") != null)
                    controllerRssi = Integer.parseInt(operationData.get("rssi"));
                System.out.println("End Boiler");
                updateView();
            }
        });
    }

    /**
     * Applies the advanced data on the UI thread: weather parameters, city, outdoor temperature
     * and the second zone's forward temperature.
     */
    @Override
    public void onAdvancedOperationDataFethced(final Map<String, String> operationData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assignValuesFromMapToParameter(operationData, Parameter.weather);
                cityTemp = makeCityString(operationData.get("outdoor_temp"));
                LeftGridValues.put("WeatherData10_2", operationData.get("forward2_temp"));
                city = operationData.get("city");
                // An empty city string means the controller has no internet. A missing city key
                // keeps the flag true.
                UDPService.getInstance().controllerHasInternet = city == null || !city.equals("");
                Parameter windDirection = Parameter.weather.get("wind_direction");
                // wind_direction arrives as degrees and is replaced in place by its compass text.
                windDirection.setValue(makeWindDirection(windDirection.getValue()));
                updateView();
            }
        });
    }

    /**
     * Each time span updates one consumption parameter on the UI thread. The dhw_days span divides
     * by the consumption computed for total_days, so it uses whatever total_days last stored.
     */
    @Override
    public void onConsumptionDataFetched(final Map<String, String> consumptionData, final String timeSpan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (timeSpan) {
                    case "total_days": {
                        Parameter consumptionParameter = Parameter.Hopper.get("consumption");
                        // Reset to 0.0 before computing, so without a consumption parameter the
                        // stored value is zero.
                        consumption = 0.0;
                        if (consumptionParameter != null) {
                            // Picks today's entry from the comma-separated daily list and stores
                            // it with one decimal.
                            consumption = calculateConsumption(consumptionData.get("total_days"));
                            consumptionParameter.setValue(String.format("%.1f", consumption).replace(",", "."));
                        }
                        break;
                    }
                    case "dhw_days": {
                        Parameter vvbParameter = Parameter.DHW.get("heat_vvb_consumption");
                        if (vvbParameter != null) {
                            // Hot water's share of today's consumption, in percent with two
                            // decimals.
                            Double vvPercent = calculateVvPercent(consumptionData.get("dhw_days"), consumption);
                            // Shown as heating/hot water rounded to whole numbers; for example, a
                            // 25 percent share gives "75/25 ".
                            vvbParameter.setValue(String.format("%.0f", 100.0 - vvPercent).replace(",", ".") + "/" + String.format("%.0f", vvPercent).replace(",", ".") + " ");
                        }
                        break;
                    }
                    case "total_years": {
                        Parameter totalParameter = Parameter.Hopper.get("consumption_total");
                        if (totalParameter != null) {
                            // Yearly values are summed and shown without decimals; for example,
                            // "10,20.5,3" gives 33.5, shown as "34".
                            totalParameter.setValue(String.format("%.0f", calculateTotalConsumption(consumptionData.get("total_years"))).replace(",", "."));
                        }
                        break;
                    }
                    default:
                        break;
                }
                updateView();
            }
        });
    }

    /**
     * Alternative source in which the packet carries the three consumption strings ready to
     * display.
     */
    @Override
    public void onConsumptionDataFetchedFromCustumPacket(final Map<String, String> consumptionData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Parameter.Hopper.get("consumption").setValue(consumptionData.get("consumption_midnight"));
                Parameter.Hopper.get("consumption_total").setValue(consumptionData.get("consumption_total"));
                Parameter.DHW.get("heat_vvb_consumption").setValue(consumptionData.get("consumption_heat_vvb"));
                updateView();
            }
        });
    }

    /**
     * Applies one setup section on the UI thread. Every registered parameter map takes its
     * matching keys, then per-prefix fields and grid values are set and updateView runs.
     */
    @Override
    public void onSetupValuesFethced(final Map<String, String> setupData, final String setupPrefix) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Generic step: every parameter map registered for this prefix takes its matching
                // keys.
                if (Parameter.parameterMaps.containsKey(setupPrefix)) {
                    for (Map<String, Parameter> parameterMap : Parameter.parameterMaps.get(setupPrefix)) {
                        assignValuesFromMapToParameter(setupData, parameterMap);
                    }
                }
                // Per-prefix step: copies the values the grids and silo picture need into fields
                // and grid maps. Prefixes not listed are skipped.
                switch (setupPrefix) {
                    case "hopper":
                        empty_distance = setupData.get("distance_max");
                        break;
                    case "weather2":
                        weather_active2 = setupData.get("active");
                        LeftGridValues.put("weather_active2", weather_active2);
                        weather_out_pump2 = setupData.get("output_pump");
                        LeftGridValues.put("weather_out_pump2", weather_out_pump2);
                        output_up2 = setupData.get("output_up");
                        LeftGridValues.put("output_up2", output_up2);
                        output_down2 = setupData.get("output_down");
                        LeftGridValues.put("output_down2", output_down2);
                        break;
                    case "hot_water": {
                        LeftGridValues.put("DHWdata3", setupData.get("diff_under"));
                        LeftGridValues.put("DHWdata6", setupData.get("output"));
                        String timerText = "1".equals(setupData.get("timer")) ? "setup_yes" : "setup_no";
                        LeftGridValues.put("DHWTimerActive", setupData.get("timer"));
                        DHWTimerActive = LanguageLoaderSingleton.getStringFromLanguage(timerText);
                        break;
                    }
                    case "regulation":
                        assignValuesFromMapToParameter(setupData, Parameter.boiler);
                        assignValuesFromMapToParameter(setupData, Parameter.Hopper);
                        break;
                    case "fan":
                        exhaust_fan = setupData.get("output_exhaust");
                        LeftGridValues.put("exhaust_fan", exhaust_fan);
                        exhaust10 = setupData.get("exhaust_10");
                        LeftGridValues.put("exhaust10", exhaust10);
                        exhaust50 = setupData.get("exhaust_50");
                        LeftGridValues.put("exhaust50", exhaust50);
                        exhaust100 = setupData.get("exhaust_100");
                        LeftGridValues.put("exhaust100", exhaust100);
                        break;
                    case "sun":
                        RightGridValues.put("output_pump", setupData.get("output_pump"));
                        RightGridValues.put("output_excess", setupData.get("output_excess"));
                        break;
                    case "vac":
                        vac_min = setupData.get("vacuum_min");
                        vac_max = setupData.get("vacuum_max");
                        break;
                    case "pump":
                        pump_output = setupData.get("pump_output");
                        LeftGridValues.put("pump_output", setupData.get("output"));
                        LeftGridValues.put("pumpStart", setupData.get("start_temp_run"));
                        LeftGridValues.put("pumpStop", setupData.get("start_temp_idle"));
                        break;
                    case "wifi":
                        Logs.getInstance().createLog("Data for wifi " + setupData.toString());
                        // A router value equal to the fixed prefix literal is stored as no
                        // network.
                        ControllerWifiManager.setCurrentControllerNetwork(setupData.get("router").equals("NBE-") ? "" : setupData.get("router"));
                        handleWifi(setupData);
                        break;
                    case "cleaning":
                        output_ash = setupData.get("output_ash");
                        LeftGridValues.put("output_ash", output_ash);
                        output_burner = setupData.get("output_burner");
                        LeftGridValues.put("output_burner", output_burner);
                        output_boiler1 = setupData.get("output_boiler1");
                        LeftGridValues.put("output_boiler1", output_boiler1);
                        output_boiler2 = setupData.get("output_boiler2");
                        LeftGridValues.put("output_boiler2", output_boiler2);
                        LeftGridValues.put("pressure_t7", setupData.get("pressure_t7"));
                        break;
                    case "weather":
                        weather_active = setupData.get("active");
                        LeftGridValues.put("weather_active", weather_active);
                        weather_out_pump = setupData.get("output_pump");
                        LeftGridValues.put("weather_out_pump", weather_out_pump);
                        output_up = setupData.get("output_up");
                        LeftGridValues.put("output_up", output_up);
                        output_down = setupData.get("output_down");
                        LeftGridValues.put("output_down", output_down);
                        break;
                    default:
                        break;
                }
                updateView();
            }
        });
    }

    /**
     * Offers the pending SSID list when the controller has no working router. Parsing errors are
     * logged and ignored.
     */
    public void handleWifi(Map<String, String> routerData) {
        try {
            // Versions above 41 report an empty router value when there is no router. Older
            // versions report a comma-separated value that must be checked for name and status.
            if (new ControllerVersionManager(this).versionHigherThan(ControllerVersionManager.getVer(), 41)) {
                if (newSSIDs != null && !newSSIDs.isEmpty() && routerData.get("router").equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadNewWifiList(newSSIDs);
                            // Cleared so the same scan is offered only once.
                            newSSIDs = null;
                        }
                    });
                }
            } else {
                // router value is a comma separated list: network name, ..., status
                String[] routerInfo = routerData.get("router").split(",");
                // Needs at least three fields; for example, "Home,a,b" gives name Home and status
                // b. The list is offered when the name is blank or the status differs from
                // STATUS_OK, and only while the screen is visible.
                if (routerInfo.length > 2) {
                    String routerName = routerInfo[0];
                    String routerStatus = routerInfo[2];
                    ControllerWifiManager.setCurrentControllerNetwork(routerName);
                    if (newSSIDs != null && !newSSIDs.isEmpty()
                            && (routerName.equals("") || !routerStatus.equals(ControllerWifiStatusChecker.STATUS_OK))
                            && getMainActivityVisible()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadNewWifiList(newSSIDs);
                                newSSIDs = null;
                            }
                        });
                    }
                }
            }
            Logs.getInstance().createLog("The fetched router was " + routerData.toString());
        } catch (Exception e) {
            Logs.getInstance().createLog(e.toString());
        }
    }

    /**
     * Stores the info codes on the UI thread and redraws, which may start or clear the warning.
     */
    @Override
    public void onInfoItemsFetched(final List items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoMessages = items;
                updateView();
            }
        });
    }

    @Override
    public void onAllValuesFethced() {
        Logs.getInstance().createLog("mainview parameters", "--------------------finished fetching----------------");
    }

    /**
     * Picks today's value from a comma-separated daily list, with index day of month minus 1. On
     * the 5th, for example, index 4 is used.
     */
    protected Double calculateConsumption(String dailyValues) {
        int day = controllerClock.getTime().getDayOfMonth() - 1;
        int index = day < 0 ? 31 : day;
        return Double.parseDouble(dailyValues.split("\\,")[index]);
    }

    /**
     * Sums every comma-separated value. An empty or non-numeric entry throws
     * NumberFormatException.
     */
    protected Double calculateTotalConsumption(String yearlyValues) {
        Double total = 0.0;
        for (String value : yearlyValues.split("\\,")) {
            total = total + Double.parseDouble(value);
        }
        return total;
    }

    /**
     * Today's hot-water value as a percentage of the total, rounded to two decimals.
     */
    protected Double calculateVvPercent(String dailyValues, Double totalConsumption) {
        int day = controllerClock.getTime().getDayOfMonth() - 1;
        int index = day < 0 ? 31 : day;
        // For example, 1 out of 3 gives 1 / 3 * 10000 = 3333.3, which rounds to 3333 and becomes
        // 33.33.
        return Math.round(Double.parseDouble(dailyValues.split("\\,")[index]) / totalConsumption * 100.0 * 100.0) / 100.0;
    }

    /**
     * Pair of callbacks around a quick update. This one shows a progress dialog on the UI thread,
     * and the end callback dismisses it.
     */
    @Override
    public void onStartetQuickUpdate() {
        Logs.getInstance().createLog("Starting quickupdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                diag = new ProgressDialog(MainActivity.this);
                diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_fetching_boiler_data"));
                diag.show();
            }
        });
    }

    @Override
    public void onEndedQuickUpdate() {
        Logs.getInstance().createLog("Ending quickupdate");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (diag != null)
                    diag.dismiss();
            }
        });
    }

    /**
     * Tablet only. Sets the boiler and hopper pictures from the stored boiler type, falling back
     * to the default set, and always sets the DHW picture.
     */
    public void setBoilerImages() {

        if (!showTabletLayout())
            return;
        String boilerType = SecurePreferences.getStringPreference(this, "boilertype");

        // Factory type detection runs only while factory_base_type_set is false and no boiler type
        // is stored.
        if (!SecurePreferences.getBooleanPreference(this, "factory_base_type_set") && boilerType == null) {
            new SetBaseBoilerTypeTask().execute();
        }

        if (boilerType != null) {
            switch (boilerType) {
                case "rtb":
                    ((ImageView) findViewById(R.id.boilerimage)).setImageResource(R.drawable.rtb_boiler_selector);
                    selectSiloDrawable(0);
                    break;
                case "blackstar":
                    ((ImageView) findViewById(R.id.boilerimage)).setImageResource(R.drawable.bs_boiler_selector);
                    selectSiloDrawable(1);
                    break;
                default:
                    ((ImageView) findViewById(R.id.boilerimage)).setImageResource(R.drawable.rtb_boiler_selector);
                    ((ImageView) findViewById(R.id.hopperImage)).setImageResource(R.drawable.rtb_silo_selector);
                    break;
            }
        } else {
            ((ImageView) findViewById(R.id.boilerimage)).setImageResource(R.drawable.rtb_boiler_selector);
            ((ImageView) findViewById(R.id.hopperImage)).setImageResource(R.drawable.rtb_silo_selector);
        }

        ((ImageView) findViewById(R.id.DHWImage)).setImageResource(R.drawable.vvb_pic_selector);
    }

    /**
     * Detects the boiler type once, in the background, by reading oxygen.regulation.
     */
    private class SetBaseBoilerTypeTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Integer type = -1;
            // Detection happens only on one fixed SSID. Everywhere else the result is -1.
            if (Utils.getCurrentSSID(MainActivity.this).equals("NBE-AUTOTEST-9350")) {
                try {
                    if (!UDPService.getInstance().isDisconnected()) {
                        Map<String,String> regulation = UDPService.getInstance().readRequest("oxygen.regulation");
                        String regulationValue = regulation.get("regulation");
                        if (regulationValue.equals("0"))
                            type = 1;
                        else if (regulationValue.equals("1"))
                            type = 0;
                        else
                            type = -1;
                    } else {
                        type = -1;
                    }

                } catch (ParseException | IOException e) {
                    type = -1;
                    e.printStackTrace();
                }
            }

            return type;
        }

        /**
         * The factory flag is saved for every result, so detection runs at most once. Type 0 or 1
         * also stores the matching boilertype string, while -1 leaves it unchanged.
         */
        @Override
        protected void onPostExecute(Integer type) {
            super.onPostExecute(type);
            switch (type) {
                case 0:
                    SecurePreferences.savePreferences(MainActivity.this, "boilertype", "rtb");
                    SecurePreferences.savePreferences(MainActivity.this, "factory_base_type_set", true);
                    break;
                case 1:
                    SecurePreferences.savePreferences(MainActivity.this, "boilertype", "blackstar");
                    SecurePreferences.savePreferences(MainActivity.this, "factory_base_type_set", true);
                    break;

                default:
                    SecurePreferences.savePreferences(MainActivity.this, "factory_base_type_set", true);
                    break;
            }
        }
    }

    /**
     * Chooses a silo fill picture from the sensor distance. Full is at distance and empty at
     * distanceEmpty, with the fill percentage banded into seven steps per boiler type.
     */
    private int selectSiloDrawable(int distance, int distanceEmpty, int value, int boilerType) {
        // For example, distance 20, empty 120 and value 70 give (120 - 70) / (120 - 20) * 100 =
        // 50, which falls in the 41-54 band and gives picture 3.
        double percentage = (double) (distanceEmpty - value) / (distanceEmpty - distance) * 100.0;
        if (boilerType == 0) {
            if (Utils.isBetween(percentage, 0, 13)) {
                return (R.drawable.rtb_silo_0);
            } else if (Utils.isBetween(percentage, 14, 26)) {
                return (R.drawable.rtb_silo_1);
            } else if (Utils.isBetween(percentage, 27, 40)) {
                return (R.drawable.rtb_silo_2);
            } else if (Utils.isBetween(percentage, 41, 54)) {
                return (R.drawable.rtb_silo_3);
            } else if (Utils.isBetween(percentage, 55, 68)) {
                return (R.drawable.rtb_silo_4);
            } else if (Utils.isBetween(percentage, 69, 85)) {
                return (R.drawable.rtb_silo_5);
            } else if (Utils.isBetween(percentage, 86, 100)) {
                return (R.drawable.rtb_silo_6);
            } else if (Utils.isBetween(percentage, 100, 250))
                /* Faulty empty value, so its max */ {
                return (R.drawable.rtb_silo_6);
            }

            return R.drawable.rtb_silo;
        } else if (boilerType == 1) {
            if (Utils.isBetween(percentage, 0, 13)) {
                return (R.drawable.bs_silo_0);
            } else if (Utils.isBetween(percentage, 14, 26)) {
                return (R.drawable.bs_silo_1);
            } else if (Utils.isBetween(percentage, 27, 40)) {
                return (R.drawable.bs_silo_2);
            } else if (Utils.isBetween(percentage, 41, 54)) {
                return (R.drawable.bs_silo_3);
            } else if (Utils.isBetween(percentage, 55, 68)) {
                return (R.drawable.bs_silo_4);
            } else if (Utils.isBetween(percentage, 69, 85)) {
                return (R.drawable.bs_silo_5);
            } else if (Utils.isBetween(percentage, 86, 100)) {
                return (R.drawable.bs_silo_6);
            } else if (Utils.isBetween(percentage, 100, 250))
                /* Faulty empty value, so its max */ {
                return (R.drawable.bs_silo_6);
            }

        }

        return R.drawable.bs_silo;
    }

    /**
     * Configures the hopper picture from the vacuum limits and the current and empty distances.
     * Any empty or unparseable value switches the overlay off and shows the plain silo for the
     * type.
     */
    private void selectSiloDrawable(int boilerType) {
        if (vac_min != null && vac_max != null && distance != null) {
            // empty_distance is not part of this check, but an empty value fails parsing and ends
            // up in the catch below.
            if (!vac_min.equals("") && !vac_max.equals("") && !distance.equals("")) {
                try {
                    int vac_min_int = Integer.parseInt(vac_min);
                    int vac_max_int = Integer.parseInt(vac_max);
                    int distance_int = Integer.parseInt(distance);
                    // The vacuum minimum is passed as the full-level distance when choosing the
                    // fill picture.
                    int empty_distance_int = Integer.parseInt(empty_distance);
                    if (hopperImage != null) {
                        hopperImage.setUnitString(LanguageLoaderSingleton.getStringFromLanguage("LNG_CM"));
                        hopperImage.setMaxDesiredCm(vac_min_int);
                        hopperImage.setMinDesiredCm(vac_max_int);
                        hopperImage.setDistanceSensorValue(distance_int);
                        hopperImage.setShouldDraw(true);
                        int drawable = selectSiloDrawable(vac_min_int, empty_distance_int, distance_int, boilerType);
                        hopperImage.setImageResource(drawable);
                    }
                } catch (NumberFormatException e) {
                    if (hopperImage != null) {
                        hopperImage.setShouldDraw(false);
                        if (boilerType == 0) {
                            hopperImage.setImageResource(R.drawable.rtb_silo);
                        }
                        if (boilerType == 1) {
                            hopperImage.setImageResource(R.drawable.bs_silo);
                        }
                    }
                }
            } else {
                if (hopperImage != null) {
                    hopperImage.setShouldDraw(false);
                    if (boilerType == 0) {
                        hopperImage.setImageResource(R.drawable.rtb_silo);
                    }
                    if (boilerType == 1) {
                        hopperImage.setImageResource(R.drawable.bs_silo);
                    }
                }
            }
        } else {
            // Without values, -999.0 / 0 in double arithmetic gives negative infinity rather than
            // an exception, and the bands decide from that value.
            int drawableID = selectSiloDrawable(0, 0, 999, boilerType);
            if (hopperImage != null)
                hopperImage.setImageResource(drawableID);
        }
    }


    /**
     * Otto subscriber that clears the min/max cache when asked to.
     */
    @Subscribe
    public void onDeleteMinMaxCacheEvent(DeleteMinMaxCacheEvent deleteMinMaxCacheEvent){
        MinMaxController.getInstance().deleteAll(this);
    }

    /**
     * Otto subscriber that records an app relay connection as an analytics event.
     */
    @Subscribe
    public void onConnectedOnStokerCloudEvent(ConnectedOnStokerCloudEvent connectedOnStokerCloudEvent) {
        //Track event! Controller uses stokercloud/app-relay
        App.getApp().trackEvent("Communication", "App Relay");
    }

    /**
     * Otto subscriber that explains the controller type is not supported. The positive button
     * opens the store listing, and the neutral button returns to the controller list.
     */
    @Subscribe
    public void onVersionNotAllowedEvent(VersionNotAllowedEvent versionNotAllowedEvent) {
        String title = LanguageLoaderSingleton.getStringFromLanguage("lng_controller_type_low_title_v7");
        String message = LanguageLoaderSingleton.getStringFromLanguage("lng_controller_type_low_message_v7");
        String okButton = LanguageLoaderSingleton.getStringFromLanguage("lng_controller_type_low_ok_button_v7");
        String cancelButton = LanguageLoaderSingleton.getStringFromLanguage("lng_cancel");
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Opens the store listing through a market URI, falling back to a web URL when no app
        // handles that URI.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peldavia.pelletburner")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.peldavia.pelletburner")));
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ControllerConnectionDialog connectionDialog = new ControllerConnectionDialog(MainActivity.this);
                connectionDialog.setValidationListener(MainActivity.this);
                connectionDialog.setOnConnectedListener(MainActivity.this);
                connectionDialog.makeControllerList(controllerConnectionAdmins);
                stokercloudConnectDialog = connectionDialog.show();
            }
        });
        dialog.show();
    }

    @Override
    public void onCustomValuesFethced(Map<String, String> customData, String customPrefix) {
    }

	/**
	 * Sends a misc command with value 1, rereads state and substate, and reports success or
	 * disconnection on the UI thread.
	 */
	public class setAlarmStatus extends AsyncTask<String, String, Integer> {
		ProgressDialog diag;
		boolean success = false;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// success becomes true only when setRequest returns true. A parse or IO failure
				// leaves it false.
				success = UDPService.getInstance().setRequest(params[0], "1");
				Map<String, String> statusVals = UDPService.getInstance().operationRequest("*");

				// The fresh state is read right after the command, so handleState in onPostExecute
				// shows the result.
				state = statusVals.get("state");

				subState = statusVals.get("substate");
				sub_state_sec = statusVals.get("substate_sec");
			} 	catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
            }catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
            }
			if (params[0].equals("misc.reset_alarm")) {
				Logs.getInstance().createLog("Alarm was reset");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			diag = new ProgressDialog(MainActivity.this);
			diag.setCancelable(false);
			diag.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			diag.dismiss();

			// A failed command marks UDPService disconnected, which the status loop then shows as
			// the not-connected button.
			if (!success) {
                UDPService.getInstance().setDisconnected(true);
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"))
                        .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                        .show();
			} else {
				handleState();
				// The alarm flags change after a 1000 ms delay on the UI thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ControllerAlarm.setAlarm(false);
						ControllerAlarm.setAlarmJustReset(true);
					}
				}, 1000);
				Toast.makeText(MainActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_success"), Toast.LENGTH_SHORT).show();
				screen.setBackground(getResources().getDrawable(R.drawable.main_panel_warning_transition));
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			diag.dismiss();
		}

	}

    /**
     * Sends the given request with value 1 and wraps either the result or the exception in
     * AsyncTaskResult.
     */
    private class ResetWarning extends AsyncTask<String, Void, AsyncTaskResult<Boolean>> {

        @Override
        protected AsyncTaskResult<Boolean> doInBackground(String... params) {
            boolean success;
            try {
                success = UDPService.getInstance().setRequest(params[0],"1");
                return new AsyncTaskResult<Boolean>(success);
            } catch (ParseException e) {
                return new AsyncTaskResult<Boolean>(e);
            } catch (IOException e) {
                return new AsyncTaskResult<Boolean>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> result) {
            super.onPostExecute(result);
            // An exception shows a failure toast. Any other result clears the local warning state.
            if (result.getError() != null) {
                result.getError().printStackTrace();
                Toast.makeText(MainActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_backup_failed"), Toast.LENGTH_SHORT).show();
            } else {
                clearWarning();
                Toast.makeText(MainActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_success"), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads off_on_alarm and offers the matching action: 0 start, 1 stop, 2 reset alarm, 3 a
     * notice that the error cannot be recovered. An IO or parse failure shows the not-connected
     * toast.
     */
    public class getAlarmStatus extends AsyncTask<String, String, String> {
        AlertDialog diag;
        boolean notConnected = false;
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> result = UDPService.getInstance().operationRequest("off_on_alarm");
                String status = result.get("off_on_alarm");
                Logs.getInstance().createLog("On/off status was " + status);
                return status;
            } catch (ParseException e) {
                Logs.getInstance().createLog(e.toString());
                notConnected = true;
            } catch (IOException e) {
                Logs.getInstance().createLog(e.toString());
                notConnected = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            diag = new ProgressDialog(MainActivity.this);
            diag.setCancelable(false);
            diag.show();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // Dismissing may throw if the window is already gone. diag is set to null in every
            // case.
            try {
                if (diag != null && diag.isShowing())
                    diag.dismiss();
            } catch (Exception e) {

            } finally {
                diag = null;
            }
            // notConnected is checked first because status is null after a failure.
            if (notConnected) {
                Toast.makeText(MainActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            } else if (status.equals("0")) {
                makeDiag("lng_start_controller", "misc.start");

            } else if (status.equals("1")) {
                makeDiag("lng_stop_controller", "misc.stop");
            } else if (status.equals("2")) {
                makeDiag("lng_reset_alarm", "misc.reset_alarm");
            } else if (status.equals("3")) {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_unrecoverable_error_warning"))
                        .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                        .show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            diag.dismiss();
        }

        /**
         * Confirmation dialog whose OK button sends the given request through setAlarmStatus.
         */
        private void makeDiag(String msg, final String UDPreq) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(LanguageLoaderSingleton.getStringFromLanguage(msg));
            builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new setAlarmStatus().execute(UDPreq);
                }
            });
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }
    }


}
