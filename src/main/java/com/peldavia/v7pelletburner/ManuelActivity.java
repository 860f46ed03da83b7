/*
 * Shows the controller's outputs as rows the user can switch by hand while the controller is held
 * in manual mode. onCreate starts loading the outputs in the background and builds one row per
 * output. onStart shows a warning dialog, and only its OK button asks the controller to enter
 * manual mode. After that succeeds, two handlers each repost every 5 seconds: one sends a
 * keep-alive, and the other closes the screen once the controller stops reporting manual mode. A
 * 30-minute countdown shows the remaining time, and onStop leaves manual mode and halts both
 * loops.
 */
package com.peldavia.v7pelletburner;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Output;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.utils.CancelableProgressdiag;

import java.io.IOException;

public class ManuelActivity extends ParentLockBase{
	
	LinearLayout main_container,sub_container;
	/**
	 * One inflated row per output, in the same index order as outputs.
	 */
	View[] manualRows;
	Output[] outputs;
	int numberOfOutputs;
	ManualUDPManager fetcher;
	TextView header,txtBack,txtHelp,timeoutText;
	/**
	 * Holds the task that switches manual mode on, not the output fetch, so that onStop can cancel
	 * it.
	 */
	AsyncTask<Void, Void, Void> fetchOutputs;
	CustomAlertDialogBuilder alert;
	
	/**
	 * Created only after manual mode is confirmed, so they stay null if the user cancels or
	 * activation fails; every use checks for null.
	 */
	Handler 
	keepaliveHandler,
	timeoutHandler;
	
	Runnable 
	keepaliveRunable,
	timeoutRunnable;
	
    TimeoutTimer timeoutCounter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.getApp().trackScreenView("Settings - Manual");
		
		fetcher = new ManualUDPManager(this);
		
		// The header views are looked up in the parent's view v, while timeoutText below is looked
		// up on the activity itself.
		sub_container = (LinearLayout)v.findViewById(R.id.container);
		
		header = (TextView)v.findViewById(R.id.txtHeaderTop);
		
		txtBack = ((TextView)v.findViewById(R.id.txtBack));
		
		txtHelp = ((TextView)v.findViewById(R.id.txtHelp));
		
		timeoutText = (TextView)findViewById(R.id.timeoutcounter);
		
		header.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_manual"));
		
		txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
		
		txtHelp.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_help"));
		
		// Built here but shown in onStart, so the warning appears again each time the activity
		// comes back to the foreground.
		alert = new CustomAlertDialogBuilder(this);
		alert.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_manual_warning",true));
		alert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fetchOutputs = new AsyncTask<Void, Void, Void>() {
					
					boolean success;
					@Override
					protected Void doInBackground(Void... params) {
						// The network call runs off the main thread; its result is kept in a field
						// so onPostExecute can read it on the main thread.
						success = fetcher.activateManuel();
						return null;
					}
					
					protected void onPostExecute(Void result) {
						//started manuel
						
						if(!success){
							new CustomAlertDialogBuilder(ManuelActivity.this)
							.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_manual",true))
							.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Failure to enter manual mode closes the screen once the user
									// acknowledges the error.
									finish();
								}
							}).show();
						}else{
							keepaliveHandler =  new Handler();
							keepaliveRunable = new Runnable(){
								@Override
								public void run() {
									new keepalive().execute(); // keep manual mode alive
									// Reposting itself makes the keep-alive repeat every 5000 ms
									// until removeCallbacks is called in onStop or by
									// TimeOutChecker.
									keepaliveHandler.postDelayed(this, 5000);
								}
							};
							// start established connection with the port
							keepaliveHandler.postDelayed(keepaliveRunable, 0);
							
							// send keep alive every 5 seconds to keep 
							// the manual connection active
							
							// every 5 seconds init a timeout check to close the activity if timeout occous
							
							timeoutHandler = new Handler();
							timeoutRunnable = new Runnable() {
								
								@Override
								public void run() {
									// check if manual mode is still active on the controller
									new TimeOutChecker().execute();
									// The first check runs at once and each later one 5000 ms
									// after the previous run.
									timeoutHandler.postDelayed(this, 5000);
									Logs.getInstance().createLog("Checking timeout");
								}
							};
							timeoutHandler.postDelayed(timeoutRunnable, 0);
							// 1800 seconds becomes 1,800,000 ms in TimeoutTimer, ticking once per
							// second.
							timeoutCounter = new TimeoutTimer(1800); // 30 mins
							timeoutCounter.start();
						}
						
						super.onPostExecute(result);
					};
				};
				fetchOutputs.execute();
				dialog.dismiss();
			}
		});
		alert.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				
			}
		});
		
		// Output loading starts straight away, alongside the warning dialog, not after it is
		// confirmed.
		new fetchOutputData().execute();
	}
	
	@Override
	protected View getInflatedView() {
		// Chooses the tablet or phone layout; the parent class is what consumes this view.
		return ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(showTabletLayout() ? R.layout.tablet_activity_mannuel : R.layout.activity_mannuel, null,
				false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		alert.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The deactivation request is sent on every stop, even when manual mode was never
		// confirmed.
		AsyncTask<Void, Void, Void> stopManuel = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				
				Logs.getInstance().createLog("stopping manuel");

				fetcher.deActivateManuel(); 
				return null;
			}

		};
		stopManuel.execute();

		if(timeoutCounter != null){
			// The timer is not cancelled here; the flag makes its next onTick call cancel().
			timeoutCounter.shouldStop = true;
		}
		
		if(keepaliveHandler != null)
			keepaliveHandler.removeCallbacks(keepaliveRunable);
		
		if(timeoutHandler != null)
			timeoutHandler.removeCallbacks(timeoutRunnable);
		
		if(fetchOutputs != null)
			fetchOutputs.cancel(true);
		
	}
	
	public void backPressed(View v){
		animateView(v);
		onBackPressed();
	}
	
	public void showHelpBox(View v){
		animateView(v);
		Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Loads the output list behind a progress dialog and builds the rows; any failure ends the
	 * activity.
	 */
	public class fetchOutputData extends AsyncTask<Void, Void, Void>{
		
		CancelableProgressdiag diag;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			diag = new CancelableProgressdiag(ManuelActivity.this);
			diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_fetching_outputs",true));
			diag.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// outputs stays null if either exception is thrown.
				outputs = fetcher.getCurrentOutputStatus();
			} catch (ParseException e) {
				Logs.getInstance().createLog(e.toString());
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, which
				// dismisses the dialog and finishes.
				cancel(true);
			} catch (IOException e) {

				Logs.getInstance().createLog(e.toString());
				cancel(true);
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			diag.dismiss();
			
			if(outputs ==  null){
				Logs.getInstance().createLog(ManuelActivity.class.getSimpleName(), "outputs null");
				Toast.makeText(ManuelActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_manual"), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// For example, 4 outputs give 4 inflated rows, added to sub_container in the same
			// order as the array.
			numberOfOutputs = outputs.length;
			manualRows = new View[numberOfOutputs];
			
			for(int x = 0; x < numberOfOutputs ; x++){
				View rowLayout = ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.manual_row, null, false);
				manualRows[x] =  rowLayout;
				assignDataToView(outputs[x], rowLayout);
				
				sub_container.addView(rowLayout);
			}
			
			// The list is revealed only after all rows are in place.
			findViewById(R.id.scroll).setVisibility(View.VISIBLE);
		}
		protected void onCancelled() {
			super.onCancelled();
			
			diag.dismiss();
			
			finish();
		};
		
		/**
		 * Fills one row from an output and installs its click handler, which captures the output
		 * and the row's child views.
		 */
		protected void assignDataToView(Output output, View row){
			TextView outputNo = (TextView)row.findViewById(R.id.output);
			TextView btnDescText = (TextView)row.findViewById(R.id.button);
			LinearLayout rowLayout = (LinearLayout)row.findViewById(R.id.llrow);
			CheckBox checker = (CheckBox)row.findViewById(R.id.checkbox);
			Chronometer counterText = (Chronometer)row.findViewById(R.id.timer);
			
			outputNo.setText(output.getOutputNumber());
			btnDescText.setText(output.getParameter());
			checker.setChecked(output.getActivated());
			
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A refused toggle leaves both the row and the output untouched.
					if (!checkAllowedSetting(output)) {
						return;
					}
					
					// The new state is the inverse of the checkbox. The row is updated before the
					// change is sent, and the chronometer restarts from zero on each switch-on.
					Boolean isChecked = !checker.isChecked();
					if (isChecked) {
						rowLayout.setBackgroundResource(R.drawable.border_darkblue);
						btnDescText.setTextColor(0xFFFFFFFF);
						counterText.setBase(SystemClock.elapsedRealtime());
						counterText.start();
					} else {
						rowLayout.setBackgroundResource(R.drawable.border_white);
						btnDescText.setTextColor(0xFF000000);
						counterText.stop();
					}
					checker.setChecked(isChecked);
					output.setActivated(isChecked);

					// The send runs in the background; saveOutputStatus reverts this row if it
					// fails.
					new saveOutputStatus(row).execute(output);
				}
			});
			
			// Only the colours are set for outputs that are already active; their chronometer is
			// not started.
			if (output.getActivated()) {
				rowLayout.setBackgroundResource(R.drawable.border_darkblue);
				btnDescText.setTextColor(0xFFFFFFFF);
			} else {
				rowLayout.setBackgroundResource(R.drawable.border_white);
				btnDescText.setTextColor(0xFF000000);
			}
			
		}
		
		
		/**
		 * this method is checking if the output is a ventil and if the
		 * clicked output is a ventil and also trying to CLOSE the output,
		 * then it should check, if the on the other ventil is open. 
		 * 
		 * @param output The output that would be called status from if the user wants to toggle the status.
		 * @return True if the change may continue or false if is should be cancelled.
		 */
		public boolean checkAllowedSetting(Output output) {
			
			// Applies when the clicked output is the first valve and is currently off, so the
			// click would turn it on. For example, if the second valve is active, it returns
			// false; the next block is the mirror case.
			if (output.getLanguageRef().equals("LNG_SETUP_VEJR_UDGANG_VENTIL_1")  && !output.getActivated()) {
				
				for (Output out : outputs) {
					if (out.getActivated() && out.getLanguageRef().equals("LNG_SETUP_VEJR_UDGANG_VENTIL_2")) {
						return false;
					}
				}
			}
			
			if (output.getLanguageRef().equals("LNG_SETUP_VEJR_UDGANG_VENTIL_2") && !output.getActivated()) {
				
				for (Output out : outputs) {
					if (out.getActivated() && out.getLanguageRef().equals("LNG_SETUP_VEJR_UDGANG_VENTIL_1")) {
						return false;
					}
				}
			}
			// Any output other than the two valves is always allowed.
			return true;
		}
	}
	
	
	/**
	 * Sends an output change in the background and undoes the row's visual toggle if the send
	 * fails.
	 */
	public class saveOutputStatus extends AsyncTask<Output, Void, Void>{
		View row;
		CancelableProgressdiag diag;
		Output output;
		
		public saveOutputStatus(View row) {
			this.row = row;
		}
		
		@Override
		protected Void doInBackground(Output... params) {
			// Lowers this worker thread's priority so the send yields to other threads.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Kept so onCancelled can flip the output's state back.
			output = params[0];
			
			// send output change back
			try {
				fetcher.setNewOutputStatus();
			} catch (ParseException e) {
				Logs.getInstance().createLog(e.toString());
				// Cancelling routes to onCancelled(Void) below, which reverts the row.
				cancel(true);
			} catch (IOException e) {
				Logs.getInstance().createLog(e.toString());
				cancel(true);
			}
			
			return null;
		}
		
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			
			TextView btnDescText = (TextView)row.findViewById(R.id.button);
			LinearLayout rowLayout = (LinearLayout)row.findViewById(R.id.llrow);
			CheckBox checker = (CheckBox)row.findViewById(R.id.checkbox);
			
			// Flips the checkbox and colours back to the state they had before the click.
			Boolean isChecked = !checker.isChecked();
			if (isChecked) {
				rowLayout.setBackgroundResource(R.drawable.border_darkblue);
				btnDescText.setTextColor(0xFFFFFFFF);
			} else {
				rowLayout.setBackgroundResource(R.drawable.border_white);
				btnDescText.setTextColor(0xFF000000);
			}
			checker.setChecked(isChecked);
			
			// The clicked output takes back its previous state too.
			if(output != null)
				output.setActivated(!output.getActivated());
			
			if (diag != null) {
				diag.dismiss();
			}
		}
	
	}
	
	/**
	 * Asks the controller whether manual mode is still on. A null answer, any value other than
	 * "1", or an exception all count as off.
	 */
	public class TimeOutChecker extends AsyncTask<Void, Void, Void>{
		
		boolean success;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String response = UDPService.getInstance().readRequest("manual.manual_mode").get("manual_mode");
				
				if(response == null){
					Logs.getInstance().createLog("Responde from manuel_mode was null");
					success = false;
				}else{
					success = response.equals("1");
					Logs.getInstance().createLog("Responde from manuel_mode was "+response);
				}
				
			} catch (ParseException e) {
				Logs.getInstance().createLog(e.toString());
				success = false;
			} catch (IOException e) {
				Logs.getInstance().createLog(e.toString());
				success = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Stops both repeating loops before finishing; onStop then sends the deactivation
			// request.
			if(!success){
				if(keepaliveHandler != null)
					keepaliveHandler.removeCallbacks(keepaliveRunable);
				if(timeoutHandler != null)
					timeoutHandler.removeCallbacks(timeoutRunnable);
				
				finish();
				Logs.getInstance().createLog("Timeout closing manuel");
			}
		}
	}
	
	/** 
	 * sets the keep alive boolean on the controller, to keep the manuel mode from 
	 * timing out.
	 */
	public class keepalive extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Errors are only logged; the handler tries again 5 seconds later either way.
			try {
				Logs.getInstance().createLog("keeping alive");
				UDPService.getInstance().setRequest("manual.keep_alive","1","-");
				Logs.getInstance().createLog("keeping alive -- success");
			} catch (ParseException e) {
				Logs.getInstance().createLog("Error setting the keep alive "+e.toString());
			} catch (IOException e) {
				Logs.getInstance().createLog("Error setting the keep alive "+e.toString());
			}
			return null;
		}
	}
	
	
	
	/**
	 * Counts down the manual session and writes the remaining time as minutes and seconds into
	 * timeoutText on each tick.
	 */
	public class TimeoutTimer extends CountDownTimer{
		
		public boolean shouldStop = false;
		public boolean finished = false;
		
		/**
		 * Read once when the timer is built, not on each tick.
		 */
		public String stringPrefix = LanguageLoaderSingleton.getStringFromLanguage("lng_manuel_countdown_text");
		
		public TimeoutTimer(long timeInSeconds) {
			super(timeInSeconds*1000, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			if(!shouldStop){
				// For example, 125000 ms gives seconds = 5 and mins = 2, shown as " ( 02 : 05 )".
				long seconds = (millisUntilFinished % 60000 / 1000);
				long mins = (millisUntilFinished / 60000);
				String secondsText = (seconds < 10 ? "0" : "")+Long.toString(seconds);
				String minsText = (mins < 10 ? "0" : "")+Long.toString(mins);
				String timeText = " ( "+minsText+" : "+secondsText+" )";
				timeoutText.setText(stringPrefix+" "+timeText);
				
				Logs.getInstance().createLog("timetext in countdown: "+ timeText);
			}else{
				// Honours shouldStop on the next tick, so the timer may tick once more after
				// onStop.
				cancel();
			}
			
		}
		@Override
		public void onFinish() {
			finished = true;
		}
	}
	
}
