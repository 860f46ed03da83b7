package com.peldavia.v7pelletburner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextSwitcher;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageDownloader;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.core.UDPService;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Background loop that refreshes languages, rescans wifi, checks hourly for app updates, and
 * rotates the info text every 10 seconds until the thread is interrupted.
 */
public class BackgroundChecker implements Runnable {

	// Constants
	final int UPDATE_TIME_LOOP_COUNTS = 36*5; // Number of loops before downloading new language (180 loops of 10 seconds == 30 mins)
	private static final String ChecksumURL ="http://translations.example/import/getlanguagechecksum.php?languageid=1";
	/**
	 * 180 loops of 10 seconds each add up to 30 minutes between language downloads.
	 */
	final int UPDATE_LANG_TIME_LOOP_COUNTS = 3;
	
	// Milliseconds to sleep between loops
	final int SLEEP_TIME = 1000*10;

    final int UPDATE_TIMEOFDAY = 12;
    final int UPDATE_DAYOFWEEK = 3;
	
	// member vars 
	private int loopCounter = 0;
	Context context;
    VersionChecker versionChecker;
	int infoMessagesNumber=0;
    /**
     * Written and read through the locker-guarded accessors so the check-then-set in
     * checkForUpdates sees the value from other threads.
     */
    public static boolean updateActivityIsLoaded = false;

    public static boolean isUpdateActivityIsLoaded() {
        synchronized (locker) {
            return updateActivityIsLoaded;
        }
    }

    public static void setUpdateActivityIsLoaded(boolean updateActivityIsLoaded) {
        synchronized (locker) {
            BackgroundChecker.updateActivityIsLoaded = updateActivityIsLoaded;
        }
    }

    public static boolean enteredLangMenu = false;
    static Object locker = new Object();
		
	// Constructor
	public BackgroundChecker(Context context) {
		this.context = context;		
		
	}
	@Override
	public void run() {

        // Starting one hour back makes the first loop pass the hourly check at once.
        DateTime oneHoursAgo = DateTime.now().minusHours(1);

        // Give this background thread low priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	
		versionChecker = new VersionChecker(context);
		
		// Force in first job
		loopCounter = UPDATE_TIME_LOOP_COUNTS;

        // One scan is done before the loop, so results exist even when the first loop takes the
        // language branch.
        scanWifi(context);
        while(!Thread.currentThread().isInterrupted()) {
        	
        	Logs.getInstance().createLog("status disconnected - "+UDPService.getInstance().isDisconnected(),TimeUtils.getNow());

            // Find the language that we use currently
            int langChosen = SecurePreferences.getIntPreference(context, "lng_chosen");

            if(SecurePreferences.getIntPreference(context, "hideAutoUpdate") ==1)
            	checkHideAutoUpdate();

            // Every loop checks for a new language. Wait a few loops until we actually do something.
            Logs.getInstance().createLog("New loop", TimeUtils.getNow());
			ConnectivityManager connManager1 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean connected = mWifi.isConnectedOrConnecting();
			connManager1.getActiveNetworkInfo();
			// Languages are only refreshed while a network is available and lng_chosen is 1;
			// otherwise each loop rescans wifi.
			if((connected || connManager1.getActiveNetworkInfo() != null) && langChosen == 1)
			{
			
					// Count up until it is time to download new language
					if (++loopCounter > UPDATE_TIME_LOOP_COUNTS ) {
						Logs.getInstance().createLog("Updating language", TimeUtils.getNow());

                        // Two separate LanguageDownloader instances: one for English, one for the chosen language
                        LanguageDownloader lngDownloader = new LanguageDownloader(context,Constants.languageNameEnglise);
                        lngDownloader.checkForLanguage();
						
						// Download new language based on choice of user
                        lngDownloader = new LanguageDownloader(context,SecurePreferences.getStringPreference(context, Constants.prefLanguage));
						lngDownloader.checkForLanguage();
						
						// Reset loopcounter	
						loopCounter=0;
				}
			}
			else {
			
				// Each loop performes a scan of wifi-networks in the vicinity, for use in connectivitysetup-maneuvering
				scanWifi(context);

			}

            // The update check runs at most once per hour, and only after the scheduled update
            // time has passed.
            if (oneHoursAgo.plusHours(1).isBefore(DateTime.now())) {
                oneHoursAgo = DateTime.now();
                Logs.getInstance().createLog("Making an updateCheck", TimeUtils.getNow());
                if (getUpdateTime().isBefore(DateTime.now())) {
                    checkForUpdates();
                }
            }

            switchInfoText();

    		SystemClock.sleep(SLEEP_TIME);
    		
   
        }
        
	}

    /**
     * Once the stored timeout has passed, hideAutoUpdate is cleared; an unparsable or missing
     * timeout is only logged.
     */
    public void checkHideAutoUpdate() {

        try {
            DateTime updateTime = DateTime.parse(SecurePreferences.getStringPreference(context, "hideAutoUpdateTimeout"), DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss"));

            if (DateTime.now().isAfter(updateTime)) {
                SecurePreferences.savePreferences(context, "hideAutoUpdate", 0);
                Logs.getInstance().createLog("Disabled the disabled hideAutoUpdate", TimeUtils.getNow());
            }
        }catch(Exception e){
            Logs.getInstance().createLog("An exception happened during check of autoUpdateTimeout - "+e.toString(), TimeUtils.getNow());
        }
    }

    /**
     * The UI is changed on the main looper, and context must be a MainActivity or the cast fails.
     */
    public void switchInfoText() {

        Runnable doWork = new Runnable() {
            @Override
            public void run() {


                final MainActivity main = (MainActivity) context;
                List infoMessages = main.infoMessages;
                final TextSwitcher txtInfoMessages = main.txtInfoMessages;


                // The index is reset once it reaches the list size, so the messages cycle, for
                // example 0, 1, 2, 0 for three messages.
                if (infoMessages == null)
                    return;
                // Change the text in txtInfoMessages when we have multiple messages


                if (infoMessagesNumber >= infoMessages.size()) {
                    // Restart infoMessageNumber, since we re-check the messages each run
                    infoMessagesNumber = 0;
                }
                // Don't do anything if no text is in list
                if (infoMessages.size() != 0) {
                    // Choose the correct string from the strings-file
                    String infoMessage = LanguageLoaderSingleton.getStringFromLanguage("lng_info_" + infoMessages.get(infoMessagesNumber));

                    // Change the text of the infoMessages textswitcher (scroller)
                    txtInfoMessages.setText(infoMessage);
                    Logs.getInstance().createLog("Changed the text of infomessage to " + infoMessage, TimeUtils.getNow());
                } else {
                    txtInfoMessages.setText("");
                }
                infoMessagesNumber++;
            }
        };
        Handler h = new Handler(context.getMainLooper());
        h.post(doWork);


    }		
	
	 public static void scanWifi(Context context) {
	        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        wm.startScan();

	    }

        public void checkForUpdates() {
            final Double onlineVersion;
            boolean isNewer = false;
            boolean showDialog = false;

            // Check version
            try {
                // If the online version cannot be fetched, the check is abandoned silently for
                // this hour.
                isNewer =(onlineVersion = versionChecker.getOnlineVersion()) > versionChecker.getThisVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Check if we should show the dialog. If there's no user activity and no prevent check
            if (!isUpdateActivityIsLoaded() && SecurePreferences.getIntPreference(context, "hideAutoUpdate") == 0 && App.isAppVisible()) {
                showDialog = true;
            }

            if (!isNewer)
                return;

            if(showDialog) {
                // Interact with the views etc, which we don't have access to
                setUpdateActivityIsLoaded(true);
                Runnable doWork = new Runnable() {
                    @Override
                    public void run() {

                        Intent upd = new Intent(context, UpdateDialogActivity.class);
                        upd.putExtra("new", onlineVersion);
                        upd.putExtra("old", versionChecker.getThisVersion());
                        // Auto update is enabled only when connected to that exact SSID.
                        upd.putExtra("autoUpdate",(Utils.getCurrentSSID(context).equals("NBE-AUTOTEST-9350")));

                        // Required because it's launched from a thread
                        upd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(upd);

                    }
                };
                Handler h = new Handler(context.getMainLooper());
                h.post(doWork);

                // Schedule the next time for the update check
                scheduleNewUdpateTime();
            }
        }

    /**
     * The first call sets a time one minute ago so the next check runs right away; later calls
     * pick the next day with UPDATE_DAYOFWEEK at 12:00, moving a week ahead if that time has
     * already passed.
     */
    public void scheduleNewUdpateTime() {

        DateTime now = new DateTime();

        // If no update time has been saved before, just set it to 1 minute before
        DateTime updateTime;
        if (SecurePreferences.getStringPreference(context, "updateTime").equals(""))
            updateTime = now.minusMinutes(1);
        else {
            updateTime = now.withDayOfWeek(UPDATE_DAYOFWEEK).withHourOfDay(UPDATE_TIMEOFDAY).withMinuteOfHour(0).withSecondOfMinute(0);

            // If the updateTime is before 'right now', we add a week to the timeout
            if (updateTime.isBefore(DateTime.now())) {
                updateTime = updateTime.plusDays(7);
            }
        }

        // Save the string as a prefernce
        String stringTime = updateTime.toString(DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss"));
        Logs.getInstance().createLog("Scheduled reenabling autoupdate on time -- " + stringTime, TimeUtils.getNow());
        SecurePreferences.savePreferences(context, "updateTime", stringTime);

    }

    public DateTime getUpdateTime() {
        String updateTimeString = SecurePreferences.getStringPreference(context, "updateTime");

        Logs.getInstance().createLog("updateTiemString was " + updateTimeString, TimeUtils.getNow());

        // An empty preference is filled in first so the parse below has a value in the same
        // pattern.
        if (updateTimeString.equals("")) {
            scheduleNewUdpateTime();
            updateTimeString = SecurePreferences.getStringPreference(context, "updateTime");
        }

        DateTime updateTime = DateTime.parse(updateTimeString, DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss"));

        return updateTime;
    }
}
