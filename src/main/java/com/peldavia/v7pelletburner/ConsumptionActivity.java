/*
 * Shows fuel consumption charts in a four-page pager and reloads their data from the controller
 * once a minute while the activity is started. onStart schedules a timer. On each tick, if the app
 * is visible, the timer launches a background task on the UI thread. The task requests eight
 * comma-separated series over UDP, splits them into the public static arrays and zeroes near-zero
 * values. On success it attaches the pager adapter once and then calls every registered
 * ConsumptionListener. The radio group and the pager follow each other in both directions, and a
 * full wake lock is held between onResume and onPause.
 */
package com.peldavia.v7pelletburner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.core.ControllerRequest;
import com.peldavia.networking.core.ControllerResponse;
import com.peldavia.networking.core.UDPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConsumptionActivity extends BaseActivity implements View.OnClickListener {

	ViewPager viewPager;

	PagerTabStrip strip;
	/**
	 * Maps page index 0 to 3 to the radio button at the same child position in the group, so a
	 * page change can check the matching button.
	 */
	SparseArray<RadioButton> buttonID;
	RadioGroup rgp;
	LinearLayout main_container;
	Toast toast;

	/**
	 * Holds the most recently launched load. The dialog's cancel listener and the cancellation
	 * checks in doInBackground go through this field, not through the running task itself.
	 */
	private getConsuptionData getConsuptionDataTask = null;

	/**
	 * Each array starts empty, so a series the controller answers without values draws no bars;
	 * a successful load replaces it with the split values.
	 */
	public static String[] totalHourArray = {};
	public static String[] dhwHourArray = {};

	public static String[] totalDaysArray = {};
	public static String[] dhwDaysArray = {};

	public static String[] totalMonthsArray = {};
	public static String[] dhwMonthsArray = {};

	public static String[] totalYearsArray = {};
	public static String[] dhwYearsArray = {};

	/**
	 * True until the first successful load attaches the adapter; the pager has no pages until
	 * then.
	 */
	Boolean firstTimeRunning;
	/**
	 * Set while a load is running and cleared on success, on failure or when the dialog is
	 * cancelled.
	 */
	public static boolean updating;
	Timer myTimer;

	RelativeLayout llBack;
	TextView txtBack, txtHeaderTop, txtHelp;
	/**
	 * Views that redraw on new data. The list is replaced with an empty one in each onCreate, and
	 * its entries are called in list order after every successful load.
	 */
	public static List<ConsumptionListener> consumptionListener;

	PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones are fixed to landscape; tablets keep the orientation the system gives them.
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		firstTimeRunning = true;
		updating = false;

		consumptionListener = new ArrayList<ConsumptionListener>();

		Logs.getInstance().createLog("Custum View Set OnCreate AS ",
				"consumption_activity_swipe");

		viewPager = (ViewPager) v.findViewById(R.id.pager);
		strip = (PagerTabStrip) v.findViewById(R.id.strip);
		rgp = (RadioGroup) v.findViewById(R.id.radioGroup1);

		buttonID = new SparseArray<RadioButton>();
		buttonID.put(0, (RadioButton) rgp.getChildAt(0));
		buttonID.put(1, (RadioButton) rgp.getChildAt(1));
		buttonID.put(2, (RadioButton) rgp.getChildAt(2));
		buttonID.put(3, (RadioButton) rgp.getChildAt(3));

		// The first button starts checked, matching page 0, which the pager shows first.
		RadioButton selected = (RadioButton) rgp.getChildAt(0);
		selected.setChecked(true);

		// Style the text views of the title strip
		for (int i = 0; i < strip.getChildCount(); ++i) {
			View nextChild = strip.getChildAt(i);
			if (nextChild instanceof TextView) {
				TextView textViewToConvert = (TextView) nextChild;
				textViewToConvert.setTypeface(Typeface.createFromAsset(
						getAssets(), "OPENSANS-LIGHT.TTF"));
				// getDimension already returns pixels, so the size is set in PX units to avoid
				// scaling it a second time.
				textViewToConvert.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.onezero));

			}
		}

		// Set the color of the background drawable to transparent
		viewPager.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		txtHelp = (TextView) v.findViewById(R.id.txtHelp);
		txtBack = (TextView) v.findViewById(R.id.txtBack);
		txtHeaderTop = (TextView) v.findViewById(R.id.txtHeaderTop);
		llBack = (RelativeLayout) v.findViewById(R.id.llBack);
		llBack.setOnClickListener(this);

		txtBack.setText(LanguageLoaderSingleton
				.getStringFromLanguage("lng_button_back"));
		txtHelp.setText(LanguageLoaderSingleton
				.getStringFromLanguage("lng_button_help"));
		txtHeaderTop.setText(LanguageLoaderSingleton
				.getStringFromLanguage("lng_button_consumption"));

		// If adding the inflated view throws, the trace is printed and setup carries on with the
		// listeners and the wake lock below.
		try {
			main_container = (LinearLayout) findViewById(R.id.main_container);
			main_container.addView(v);
		} catch (Exception e) {
			e.printStackTrace();

		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions come from the adapter's four pages, 0 to 3, which are exactly the keys
				// put into buttonID above.
				RadioButton selected = buttonID.get(position);
				rgp.check(selected.getId());

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		Logs.getInstance().createLog("Setting Wakelock For Screen Dim Issue",
				TimeUtils.getNow());
		// A full wake lock keeps the screen on at full brightness. It is acquired in onResume and
		// released in onPause, so each acquire has one matching release.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				"Full Wake Lock");
	}

	@Override
	protected View getInflatedView() {
		// Inflates the tablet layout when showTabletLayout() returns true, otherwise the phone
		// layout, without attaching it to a parent.
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = vi.inflate(
				showTabletLayout() ? R.layout.tablet_consumption_activity_swipe
						: R.layout.consumption_activity_swipe, null, false);

		return view;
	}

	/**
	 * Cancels any earlier timer before creating a new one, so repeated onStart calls leave one
	 * schedule running. The first tick fires at once (delay 0), then every 60000 ms, that is once
	 * a minute.
	 */
	public void resetTimer() {
		if (myTimer != null) {
			myTimer.cancel();
		}
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// AsyncTask.execute must be called on the main thread, so the timer thread posts
				// the launch there rather than starting the task itself.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// While the app is not visible the tick is skipped, not queued; the next
						// tick a minute later tries again.
						if (App.isAppVisible()) {
							// A new task is made on every tick because an AsyncTask instance can
							// be executed only once.
							ConsumptionActivity.this.getConsuptionDataTask = new getConsuptionData();
							getConsuptionDataTask.execute();
							Logs.getInstance().createLog(
									"made an update of the consumption data",
									TimeUtils.getNow());
						}
					}

				});

			}
		}, 0, 60000);
	}

	/**
	 * Loads all consumption series in the background while a cancelable progress dialog is shown,
	 * then hands the result to the pager and the listeners on the UI thread.
	 */
	public class getConsuptionData extends AsyncTask<Void, Void, Void> {

		ProgressDialog diag;
		/**
		 * Set when any request or parse step throws; onPostExecute reads it to choose between the
		 * failure and success paths.
		 */
		boolean error = false;

		ControllerRequest cr;
		ControllerResponse response;
		Map<String, String> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			diag = new ProgressDialog(ConsumptionActivity.this);
			diag.setCancelable(true);
			diag.setMessage(LanguageLoaderSingleton
					.getStringFromLanguage("lng_loading_charts"));
			diag.show();
			// Cancelling the dialog clears the updating flag and cancels the task, and AsyncTask
			// then calls onCancelled instead of onPostExecute.
			diag.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					updating = false;
					getConsuptionDataTask.cancel(true);

				}
			});

			updating = true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The order is fixed: four total series, then four dhw series, one request each. A
				// cancellation seen between requests returns early, and the later arrays keep
				// their values from the previous load.
				error = false;

				// Retrieve Hourly Total consumption data

				map = UDPService.getInstance().consumptionRequest("total_hours");
				Logs.getInstance().createLog("The consumption returned for total_hours: " + map, TimeUtils.getNow());

				// Each map value is split on commas, e.g. "1.2,0.03,4" gives {"1.2","0.03","4"}.
				// If the map holds several entries, each overwrites the array, so only the last
				// one iterated is kept. An empty map leaves the previous array in place.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					totalHourArray = commaSeperatedValues.split(",");

				}
				// Checked through the field, which points at this task unless a newer tick has
				// replaced it.
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("total_days");
				
				Logs.getInstance().createLog("The consumption returned for total_days: " + map, TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					totalDaysArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("total_months");
				
				Logs.getInstance().createLog("The consumption returned for total_months: " + map, TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					totalMonthsArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("total_years");
				
				Logs.getInstance().createLog("The consumption returned for total_years: " + map, TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					totalYearsArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("dhw_hours");
				
				Logs.getInstance().createLog("The consumption returned for dhw_hours: " + map,
						TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ",
							String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					dhwHourArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("dhw_days");
				
				Logs.getInstance().createLog("The consumption returned for dhw_days: " + map, TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					dhwDaysArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("dhw_months");
				
				Logs.getInstance().createLog("The consumption returned for dhw_months: " + map,
						TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ",
							String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					dhwMonthsArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				map = UDPService.getInstance().consumptionRequest("dhw_years");
				
				Logs.getInstance().createLog("The consumption returned for dhw_years: " + map, TimeUtils.getNow());

				for (Map.Entry<String, String> entry : map.entrySet()) {
					Logs.getInstance().createLog(entry.getKey() + ": ", String.valueOf(entry.getValue()));
					String commaSeperatedValues = entry.getValue();
					dhwYearsArray = commaSeperatedValues.split(",");

				}
				if (getConsuptionDataTask.isCancelled()) { return null; }

				// Rounding runs only after all eight series have arrived. An exception above skips
				// it, and any arrays already replaced in this run keep their new, unrounded
				// values.
				roundValuesToZero(totalHourArray);
				roundValuesToZero(totalDaysArray);
				roundValuesToZero(totalMonthsArray);
				roundValuesToZero(totalYearsArray);

				roundValuesToZero(dhwHourArray);
				roundValuesToZero(dhwDaysArray);
				roundValuesToZero(dhwMonthsArray);
				roundValuesToZero(dhwYearsArray);

			} catch (Exception e) {
				// Any exception ends the whole load and marks it failed; this includes a failing
				// request, or a null map from one.
				e.printStackTrace();
				error = true;
			}

			return null;
		}

		/**
		 * Replaces every entry below 0.05 with "0" in place, e.g. {"0.04","-1","1.2"} becomes
		 * {"0","0","1.2"}. An entry that is not a number is logged and left unchanged, and a null
		 * array is ignored.
		 */
		public void roundValuesToZero(String[] array) {
			if (array == null) {
				return;
			}
			for (int i = 0; i < array.length; i++) {
				try {
					if (Float.valueOf(array[i]) < 0.05) {
						array[i] = "0";
					}
				} catch (Exception e) {
					Logs.getInstance().createLog(e.toString(), TimeUtils.getNow());
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {

			diag.dismiss();

			// On failure the next load is left to the minute-long timer schedule.
			if (error) {
				updating = false;

			} else {
				
				if (toast != null) {					
					toast.cancel();
				}
				
				// Installed again on every successful load, replacing the previous listener. It
				// maps the checked button's child index to the page with the same index. Before
				// the first successful load no listener is set, so tapping a button moves no page.
				rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						View checkedRadioButton = group
								.findViewById(group.getCheckedRadioButtonId());
						int idx = group.indexOfChild(checkedRadioButton);

						viewPager.setCurrentItem(idx);

					}
				});

				// The adapter is attached only once; later loads reach the charts only through the
				// listeners below.
				if (firstTimeRunning) {
					viewPager
							.setAdapter(new ConsumptionViewPagerAdapter(
									getSupportFragmentManager()));
					firstTimeRunning = false;
				}
				updating = false;

				// Listeners run after updating is cleared and after every array holds this run's
				// values.
				for (ConsumptionListener listener : consumptionListener) {
					listener.loadCunsumptionData();
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Runs instead of onPostExecute after a cancel, so it must dismiss the dialog itself.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			diag.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the back area are handled here.
		if (v == llBack) {
			animateView(v);
			this.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		Logs.getInstance().createLog("Wakelock: ", "  wakeLock.acquire");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Released on every pause so the screen can turn off once the activity leaves the
		// foreground.
		wakeLock.release();
		Logs.getInstance().createLog("Wakelock: ", "  wakeLock.release");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start begins a fresh one-minute schedule with an immediate load.
		resetTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping the timer ends further ticks; a load that is already running is not cancelled
		// here.
		if (myTimer != null) {
			myTimer.cancel();
		}

	}

	public void showHelpBox(View btn) {
		animateView(btn);
		Toast.makeText(this, "Not Implemented", Toast.LENGTH_SHORT).show();

	}

}
