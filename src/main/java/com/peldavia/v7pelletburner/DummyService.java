package com.peldavia.v7pelletburner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.peldavia.common.logging.Logs;

/**
 * A Dummy sticky service that only logs when it is started and destroyed
 * 
 */
public class DummyService extends Service {

	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		Logs.getInstance().createLog("Dummy service Started");		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	 }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logs.getInstance().createLog("Dummy service destroyed");
	}
}
