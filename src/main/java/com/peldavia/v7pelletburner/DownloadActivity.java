/*
 * Lists the firmware versions a connected controller offers and lets the user download and install
 * one over the UDP link. onCreate registers with UDPService for connection events, starts
 * getVersionList to fill the list, and starts a VersionFetcher whose newVersion callback fills the
 * version header. Tapping a row goes through the confirmation in downloadVersion to a
 * VersionDownloader, which polls the helper for status and progress and drives a progress dialog.
 * onStop cancels the downloader and the fetcher, onDestroy unregisters the listener, and a
 * disconnect finishes the activity.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.adaptors.VersionListAdaptor;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.VersionUDPHelper;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.v7pelletburner.utils.VersionFetcher;

import java.util.List;

/**
 * Handle UI interaction and comunication with controller(use UDP)
 * 
 * 
 */
public class DownloadActivity extends ParentLockBase implements ConnectionListener,VersionFetcher.VersionListener{
	
	 /**
	  * Status codes compared with the values from helper.getDownloadStatus(); onPostExecute counts
	  * only IDLE and FINISHED as success, so any other code, or null, ends in the error toast.
	  */
	 private final int IDLE = 0;
	 private final int IN_PROGRESS = 1;
	 private final int FINISHED = 2;
	 private final int ERROR_TIMEOUT  = 3;
	 private final int ERROR_CHECKSUM  = 4;
	 /**
	  * Also the starting status of every VersionDownloader run, so a refused download request
	  * (errorCode != 0) leaves this value in place and is reported as an error.
	  */
	 private final int NO_ACTION_DONE  = 5;
	 /**
	  * Also set locally when the install loop passes its deadline.
	  */
	 private final int ERROR_ON_INSTALL = 6;
	 /**
	  * In seconds, 120 would be two minutes; the install loop below uses it as its deadline.
	  */
	 private final int INSTALL_MAX_TIME = 120;
	 
	 /**
	  * Shared by both AsyncTasks for every request to the controller: the version list, starting a
	  * download, and reading status and progress.
	  */
	 VersionUDPHelper helper;	 
	 LinearLayout main_container;
	 VersionListAdaptor adaptor;	
	 ListView versionList;
	 /**
	  * Holds the running download so onStop can cancel it and dismiss its dialog; null until the
	  * user confirms a download.
	  */
	 VersionDownloader downloader;
	 TextView date;
	 TextView download;
	 TextView layoutTitle;
	 TextView title;
	 TextView txtBack;
	 TextView txtHelp;
	 TextView version;
	  
	 /**
	  * Started in onCreate and stopped in onStop; reports back through newVersion.
	  */
	 VersionFetcher fetcher;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 //general actions taken by ParentLockBase
		super.onCreate(savedInstanceState);
			
		//get views and the helper for the connection to the burner
		txtBack = (TextView)v.findViewById(R.id.txtBack); 
		txtHelp = (TextView)v.findViewById(R.id.txtHelp); 
		helper = new VersionUDPHelper();
		// onDestroy removes this activity from the same collection, so the two calls must stay
		// paired.
		UDPService.getInstance().connectionListeners.add(this);
		versionList = (ListView) v.findViewById(R.id.version_list);
		title = (TextView)v.findViewById(R.id.txtHeaderTop);	
		layoutTitle = (TextView) v.findViewById(R.id.txtTItle);
		version = (TextView) v.findViewById(R.id.version);
		date = (TextView) v.findViewById(R.id.date);
		download = (TextView) v.findViewById(R.id.download);
		
		//setup texts across languages
		txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
		txtHelp.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_help"));
		date.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_date"));
		download.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_download"));
		layoutTitle.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_available_versions"));
		title.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_download"));
		//get list of versions from controller
		new getVersionList().execute();
		
		
		//start fetching the newest version
		fetcher = new VersionFetcher(this); //create a new instance of VersionFetcher
        fetcher.setListener(this); //set the listener to notify of a successfully loaded newest version
        fetcher.start(); 
	}	
	 /**
	  * Picks the tablet or phone download layout from showTabletLayout(), inflated without a
	  * parent.
	  */
	 @Override
	 protected View getInflatedView() {
		 	if (showTabletLayout()) {
		 		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			 	return inflater.inflate(R.layout.tablet_activity_download, null, false);
		 	}
		 	else {
		 		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			 	return inflater.inflate(R.layout.activity_download, null, false);
		 	}
	}
	 
	 @Override
	protected void onStop() {
		super.onStop();
		//stop downloader if it still alive
		if(downloader != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the progress
			// dialog has to be dismissed here rather than there.
			downloader.cancel(true);
			if (downloader.bar != null)
				downloader.bar.dismiss();
		}
		//stop fetching new version
		if(fetcher != null)
			fetcher.stop();
	}
	@Override
	protected void onDestroy() {
		UDPService.getInstance().connectionListeners.remove(this);
		super.onDestroy();
	}
	/**
	 * Called when user clicks download for a picked version
	 * asks for confirmation and starts the download
	 * 
	 * @param version
	 */
	public void downloadVersion(final ControllerVersion version) {
		// When the link is down no prompt is shown and the activity finishes instead.
		if (!UDPService.getInstance().isDisconnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_downloading_version_prompt", true) + " " +version.getVersion() +"?");
			builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_install"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 // A new VersionDownloader is created for each confirmation because an
					 // AsyncTask instance can be executed only once.
					 downloader = new VersionDownloader();
					 downloader.execute(version);
				}
			});
	
			builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		else finish();
	}
	

	/**
	 * Gets the version list from the controller and shows it
	 */
	public class getVersionList extends AsyncTask<Void, Void, List<ControllerVersion>> {

		/**
		 * Opened in onPreExecute and dismissed at the end of onPostExecute on both the success and
		 * the failure path.
		 */
		public ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(DownloadActivity.this, "", LanguageLoaderSingleton.getStringFromLanguage("lng_getting_download_list"), true);
		}

		@Override
		protected List<ControllerVersion> doInBackground(Void... voids) {
			 if (!UDPService.getInstance().isDisconnected()) {
				 // Runs off the UI thread; a null result, whether from the disconnected check or
				 // from the helper, leads to the not-connected toast.
				 return helper.getVerionList();
			 }
			 else return null;
		}

		@Override
		protected void onPostExecute(final List<ControllerVersion> versions) {
			//if received valid entries show them
			if (versions!=null) {	
				//setup view adapter
				if (showTabletLayout())
					adaptor = new VersionListAdaptor(DownloadActivity.this, R.layout.tablet_controller_version_layout, versions);
				else
					adaptor = new VersionListAdaptor(DownloadActivity.this, R.layout.controller_version_layout, versions);
				versionList.setAdapter(adaptor);
				
				//setup selected item listener for version list 
				versionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position indexes the same list the adaptor was built from, so it
						// maps straight to the chosen version.
						downloadVersion(versions.get(position));					
					}
	
				});
				
				//inform adaptor that view should be redrawn
				versionList.invalidate();
			}
			else 
				Toast.makeText(DownloadActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();;
			pDialog.dismiss();
		}
	}
	
	
	/**
	 * Downloads a version to the controller and follows
	 * the download progress and the installation status
	 * 
	 */
	public class VersionDownloader extends AsyncTask<ControllerVersion, Integer, Integer> {
		 /**
		  * Set on each failure path, but the outcome shown to the user is decided from status
		  * alone.
		  */
		 boolean error = false;
		 Integer status;
		 ControllerVersion version;
		 ProgressDialog bar;
		 @Override
		    protected Integer doInBackground(ControllerVersion... versions) {
		        Integer errorCode;
		        // Starting at NO_ACTION_DONE means an early return keeps a non-success status,
		        // e.g. errorCode 1 returns with status 5 and the user sees the error toast.
		        status = NO_ACTION_DONE;
		        version = versions[0];
		        
		        errorCode=helper.downloadVersion(version.getVersion());
		        Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- errorCode was " + errorCode, TimeUtils.getNow());
		        if(errorCode != 0){
		        	error = true;
		        	return null;
		        }
		        
	          //check download status
	        status = helper.getDownloadStatus();
	        Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- status was " + status, TimeUtils.getNow());
			// With no first status the task ends with status null, which onPostExecute reports as
			// an error.
			if (status == null){
				error = true;
           		return null;
            }
           	 
           	 // Polls with no pause between requests and publishes each non-null progress value; a
           	 // null status breaks out and hands over to the install loop below.
           	 while (status == IN_PROGRESS ){
	           	Integer progress = helper.getDownloadProgress();
	           	Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- progress was " + progress, TimeUtils.getNow());
	           	if (progress!=null)
	           		 publishProgress(progress);
           		 status = helper.getDownloadStatus();
           		 Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- status was(in progress loop) " + status, TimeUtils.getNow());
           		 if (status == null) break;                  	 
           	 }
           	 
            //monitor communication with controller during and after installation
            long to = System.currentTimeMillis() + INSTALL_MAX_TIME * 1000L;   	 
            // Polls once a second while no status comes back; a disconnect fails at once, any
            // non-null status ends the loop with that code, and past the deadline of now + 120 *
            // 1000 = 120000 ms the status becomes ERROR_ON_INSTALL.
            while (status == null) {
           		 Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- status was(in instalation loop) " + status, TimeUtils.getNow());
           		if (UDPService.getInstance().isDisconnected()) { //error
           			error = true;
           			break;
           		}
           		else {
           			//install in progress, show a static progress bar
           			publishProgress(100);
           		}
           		SystemClock.sleep(1 * 1000); //every 1 second
           		status = helper.getDownloadStatus();
            
           		if (System.currentTimeMillis() > to) {
           			Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- reached INSTALL_MAX_TIME limit", TimeUtils.getNow());
           			error = true;
           			status = ERROR_ON_INSTALL;
           			break;
           		}
            }
            // The result is not used; the outcome travels in the status field that onPostExecute
            // reads.
            return null;
		 	}
		 
		 
		 protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so only onPostExecute or onStop dismisses it; the maximum of 100
			// matches the progress values published in doInBackground.
			bar = new ProgressDialog(DownloadActivity.this);
			bar.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_downloading_version", true)); 
			bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			bar.setCancelable(false);
			bar.setMax(100);
			bar.setProgress(0);
			bar.show();
			
		 }
		 
		 protected void onPostExecute(Integer returnCode) {
		 	 super.onPostExecute(returnCode); 
		 	 bar.dismiss();
		 	 Logs.getInstance().createLog("DownloadActivity -- VersionDownloader -- on exit status was " + status, TimeUtils.getNow());
		 	 
		 	 // Success only for a final status of IDLE (0) or FINISHED (2); for example
		 	 // ERROR_ON_INSTALL (6) after the timeout, or null, shows the error toast.
		 	 if(status == null || (status != IDLE && status != FINISHED)) {
		 		
		 		Toast.makeText(DownloadActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_error_on_download"), Toast.LENGTH_SHORT).show();
		 	 }
		 	 else {
		 		Toast.makeText(DownloadActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_on_download_succes"), Toast.LENGTH_SHORT).show();	
		 	 }
		 	 
		}
		 protected void onProgressUpdate(Integer... progress) {
			 super.onProgressUpdate(progress);
			 // A value of 100, which the install loop publishes every second, switches the bar to
			 // indeterminate with the installing message; a download progress that reaches 100
			 // switches it the same way.
			 if (progress[0] == 100 ) {
				 DownloadActivity.this.runOnUiThread(new Runnable() {
					
					
					public void run() {
						VersionDownloader.this.bar.setIndeterminate(true);
						VersionDownloader.this.bar.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_installing_version", true));
					}
				});
			 }
	         bar.setProgress(progress[0]); 
		 }

	}


	/**
	 * Only a disconnect triggers anything; the connected and not-connected events are ignored.
	 */
	@Override
	public void onConnected() {
		
	}
	@Override
	public void onNotConnected() {
		
	}
	@Override
	public void onDisconnected() {
		// Leaving on disconnect matches downloadVersion, which also finishes when the link is
		// down.
		finish();
	}
	@Override
	public void newVersion() {
		//update the version header with the current controller version
		ControllerVersionManager manager = new ControllerVersionManager(this);	
		// Shows the localized version label followed, in parentheses, by the current-version label
		// and the full controller version string from ControllerVersionManager.
		this.version.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_version") + " ("+ LanguageLoaderSingleton.getStringFromLanguage("lng_current_version") + " - " + manager.getFullControllerVersionString()+ ")");
		
	}	
	
	/**
	 * Only plays the button animation and shows a fixed toast.
	 */
	public void showHelpBox(View v){
		animateView(v);
		//ToDo: implement helpbox
		Toast.makeText(DownloadActivity.this, "Not implemented", Toast.LENGTH_SHORT).show();
	}
	
	public void goBack(View v) {
		animateView(v);
		finish();
	}	
}
