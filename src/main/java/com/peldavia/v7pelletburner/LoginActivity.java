/*
 * Shows the settings screen layout without a title bar; onStart adds nothing beyond the default.
 */
package com.peldavia.v7pelletburner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the title bar
		setContentView(R.layout.screen_settings);

	}

	@Override
	protected void onStart() {
		super.onStart();


	}
}
