/*
 * Builds alert dialogs that switch to full screen right after they are shown, with the status and
 * navigation bars hidden. API levels 12 to 18 are the exception.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;

public class CustomAlertDialogBuilder extends android.app.AlertDialog.Builder {
	Context context;

	public CustomAlertDialogBuilder(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public AlertDialog.Builder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		return super.setNegativeButton(textId, listener);
	}

	@Override
	public android.app.AlertDialog show() {
		// The window flags are applied to the dialog that super.show() returns, and that same
		// dialog is returned.
		android.app.AlertDialog dialog = super.show();
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		// Strictly between HONEYCOMB (11) and KITKAT (19), that is API 12 to 18, the dialog only
		// logs. Every other level, 11 and below or 19 and above, gets the full-screen window flag
		// and the immersive-sticky UI flags.
		if (currentapiVersion > android.os.Build.VERSION_CODES.HONEYCOMB
				&& currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) { // older than sdk 19
			Logs.getInstance().createLog("older than sdk 19",
					TimeUtils.getNow());

		} else {

			// FLAG_FULLSCREEN hides the status bar for this window, and the visibility flags also
			// hide the navigation bar. Sticky immersive mode lets the bars reappear briefly on a
			// swipe and then hide again.
			Window window = dialog.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		return dialog;
	}
}
