package com.peldavia.v7pelletburner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;

/**
 * A Dummy broadcast reciever that only logs the intents it receives
 */
public class DummyBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only logs; the intent content and context are not used.
		Logs.getInstance().createLog("Dummy broadcast received an intent", TimeUtils.getNow());
		
	
		
	};
	
}
