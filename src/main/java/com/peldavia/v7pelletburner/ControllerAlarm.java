/*
 * Keeps a process-wide alarm flag and, while it is set, runs a background thread that makes each
 * registered listener blink. Each cycle goes red, then white a second later, then off a second
 * later, repeating until the flag is cleared or the thread is interrupted. checkAlarmStatus maps
 * the controller's status string to the flag and to a recoverable or unrecoverable mark. The flag
 * and the listener list are guarded by alarmLock. Callbacks are posted to each listener's UI
 * thread, so every listener must be an Activity.
 */
package com.peldavia.v7pelletburner;

import android.app.Activity;
import android.os.SystemClock;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In this mode there is a separated thread to handle the alarm status that can
 * be set from anywhere.
 * 
 * <p>The ControllerAlarm notifies the {@code AlarmListener} 
 * when the alarm is active.
 */
public class ControllerAlarm implements Runnable {

	public static Object alarmLock = new Object();
	public static boolean stopThread;
	/**
	 * One blink thread runs at a time: setAlarm starts a new one only when this is null or
	 * terminated.
	 */
	public static Thread alarmThread = null;

	final int COLOR_1 = 0xAAFF0000; // semi-transparent red
	final int COLOR_2 = 0xFFFFFFFF; // opaque white

	/**
	 * Guarded by alarmLock; a listener already in the list is not added twice.
	 */
	private static List<AlarmListener> alarmListeners = new ArrayList<AlarmListener>();
	public static synchronized void setStopThread(boolean stopThread) {
		ControllerAlarm.stopThread = stopThread;
	}

	/**
	 * Arms a one-shot skip: the next setAlarm call still stores its value but starts no thread,
	 * then disarms the skip.
	 */
	public static void setAlarmJustReset(boolean alarmJustReset) {
		ControllerAlarm.alarmJustReset = alarmJustReset;
	}

	private static boolean alarm; //true = alarm state
	private static boolean alarmJustReset; //true = the next setAlarm call only updates the state and starts no thread
	
	public static boolean isAlarm() {
		synchronized (alarmLock) {
			return alarm;
		}
	}

	/**
	 * The value is stored first, under alarmLock, so isAlarm sees it even when the call is
	 * skipped. Example: after setAlarmJustReset(true), setAlarm(true) sets the flag, clears the
	 * skip and returns without a thread. A second setAlarm(true) then starts one.
	 */
	public static void setAlarm(boolean value) {
		synchronized (alarmLock) {
			alarm = value;
			Logs.getInstance().createLog("Alarm status is now " + value ,
					TimeUtils.getNow());
			if (alarmJustReset) {
				Logs.getInstance().createLog("tried to set alarm to " + value + ", but it was just reset. Ignoring...",
						TimeUtils.getNow());
				alarmJustReset = false;
				return;
			}
			if (value) {
				//Start a new alarm thread if none is running
				if (alarmThread == null || alarmThread.getState() == (Thread.State.TERMINATED)) {
					alarmThread = new Thread(new ControllerAlarm());
					alarmThread.start();
				}
			}
		}
	}

	public static void addToAlarmListener(AlarmListener listener) {
		synchronized (alarmLock) {
			if (!alarmListeners.contains(listener)) {
				alarmListeners.add(listener);
			}
		}
	}

	public static void removeFromAlarmListener(AlarmListener listener) {
		synchronized (alarmLock) {
			alarmListeners.remove(listener);
		}
	}


	@Override
	public void run() {

		try {
			// The flag is read again at the start of each cycle of about two seconds, so clearing
			// it stops the thread only after the current cycle ends.
			while (!Thread.currentThread().isInterrupted() && isAlarm()) {

				Logs.getInstance().createLog("New loop in ControllerAlarm", TimeUtils.getNow());

				if (isAlarm()) {
					//alarm goes red
					synchronized (alarmLock){
						// The cast needs every listener to be an Activity; otherwise the
						// ClassCastException is caught below and the thread ends. The runnables
						// are only posted while the lock is held and run later on the UI thread.
						for (final AlarmListener l : alarmListeners) { 
							((Activity)l).runOnUiThread(new Runnable() { // run on UI thread

								@Override
								public void run() {
									Logs.getInstance().createLog("alarm red",
											TimeUtils.getNow());
									l.alarmRed(COLOR_1);										

								}
							});

						}
					}
				}
				SystemClock.sleep(1000);


				// Checked again after the sleep, so an alarm cleared during the red phase skips
				// the white step.
				if (isAlarm()) {
					//alarm goes white
					synchronized (alarmLock){
						for (final AlarmListener l : alarmListeners) { 
							((Activity)l).runOnUiThread(new Runnable() { // run on UI thread

								@Override
								public void run() {
									Logs.getInstance().createLog("alarm white",
											TimeUtils.getNow());


									l.alarmwhite(COLOR_2);										

								}
							});

						}
					}
				}
				SystemClock.sleep(1000);


				// alarmOff is posted every cycle without checking the flag, so the final cycle
				// after clearing still turns each listener off.
				synchronized (alarmLock){
					for (final AlarmListener l : alarmListeners) { 
						((Activity)l).runOnUiThread(new Runnable() { // run on UI thread

							@Override
							public void run() {
								Logs.getInstance().createLog("alarm off",
										TimeUtils.getNow());

								l.alarmOff();										

							}
						});

					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the thread, and a later setAlarm(true) starts a new one because
			// this thread is then terminated.
			Logs.getInstance().createLog("An error happened in the alarm thread", TimeUtils.getNow());
		}
	}

	static private boolean isAlarmUnrecoverable;

	/**
	 * "2" marks a recoverable alarm and "3" an unrecoverable one, and both turn the alarm on. Any
	 * other value turns it off and leaves the unrecoverable mark as it was. A null status throws
	 * NullPointerException.
	 */
	public static void checkAlarmStatus(String alarmStatus) {
		Logs.getInstance().createLog("checking alarm status", TimeUtils.getNow());
		if (alarmStatus.equals("2")) {
			setAlarmUnrecoverable(
					false);

			Logs.getInstance().createLog(
					"Alarm status was " + alarmStatus, TimeUtils.getNow());
			setAlarm(true);
		} else if (alarmStatus.equals("3")) {
			setAlarmUnrecoverable(true);

			Logs.getInstance().createLog(
					"Alarm status was " + alarmStatus, TimeUtils.getNow());
			setAlarm(true);
		} else {
			setAlarm(false);
		}

	}


	/**
	 * Synchronized on the class, not on alarmLock, so this mark is guarded separately from the
	 * alarm flag.
	 */
	public synchronized static boolean isAlarmUnrecoverable() {
		return isAlarmUnrecoverable;

	}

	public synchronized static void setAlarmUnrecoverable(
			boolean b) {
		isAlarmUnrecoverable = b;

	}

}
