/*
 * Polls the controller for its program version while started and tells a listener when the version
 * changes. start schedules a runnable after a delay, and the runnable launches a FetchVersionTask.
 * The task reschedules the runnable from onPostExecute, so a new fetch starts only after the last
 * one has finished. stop removes the pending runnable and cancels a running task; a cancelled task
 * never reaches onPostExecute, so the loop ends there.
 */
package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;

//Fetches the current version from the Controller every period 
public class VersionFetcher {
	/**
	 * Milliseconds before the first fetch and between the end of one fetch and the start of the
	 * next.
	 */
	final int delay = 3000;
	Handler mHandler;
	Runnable mRunner;
	Context context;
	VersionListener listener;
	FetchVersionTask task;

	public VersionFetcher(Context context) {
		this.context = context;
	}

	public void setListener(VersionListener listener) {
		this.listener = listener;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, normally the UI thread.
	 */
	public void start() {
		mRunner = new Runnable() {

			@Override
			public void run() {
				Logs.getInstance().createLog("Fething the current version");
				task = new FetchVersionTask();
				task.execute();

			}
		};
		mHandler = new Handler();
		mHandler.postDelayed(mRunner, delay);

	}

	public void stop() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunner);
		}
		if (task != null) {
			task.cancel(true);
		}
	}

	public class FetchVersionTask extends AsyncTask<Void, Void, Void> {
		boolean success;
		String version;

		@Override
		protected Void doInBackground(Void... arg0) {
			// While disconnected nothing is requested and success stays false, but onPostExecute
			// still reschedules, so polling goes on.
			if (!UDPService.getInstance().isDisconnected()) {
				try {
					version = UDPService.getInstance().advancedRequest("program_version").get("program_version");
					if (version == null) {
						success = false;
					}
                    success=true;
				} catch (ParseException e) {
					Logs.getInstance().createLog("Error fetching version -- " + e.toString());
					success = false;
				} catch (IOException e) {
					Logs.getInstance().createLog("Error fetching version -- " + e.toString());
					success = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success && version != null) {
				Logs.getInstance().createLog("Fetched version was " + version);
				String current = ControllerVersionManager.getVer();
				// The stored version is only replaced when a listener is set; with none, later
				// polls keep finding the same difference.
				if (!version.equals(current)) {
					if (listener != null) {
						ControllerVersionManager.setVer(version);
						listener.newVersion();
					}
				}

			}

			// Runs whether or not the fetch succeeded, which keeps the polling loop alive.
			mHandler.postDelayed(mRunner, delay);

		}
	}

	public interface VersionListener {
		public void newVersion();
	}
}
