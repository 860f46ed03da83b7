/*
 * Relaunches SplashScreen after boot, but only when the broadcast is BOOT_COMPLETED, the
 * AutoStartApp preference reads 0 and the model name is exactly rk312x.
 */
package com.peldavia.v7pelletburner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.peldavia.common.utils.SecurePreferences;

public class StartAppBootReciever extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		//CHECK FOR AUTO-START TO BE ENABLED
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& SecurePreferences.getIntPreference(context,"AutoStartApp") == 0 && Build.MODEL.equals("rk312x")) {
			Intent i = new Intent();
			i.setClassName("com.peldavia.v7pelletburner", "com.peldavia.v7pelletburner.SplashScreen");
			// A receiver's context has no activity task of its own, so the new activity must be
			// started with FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
