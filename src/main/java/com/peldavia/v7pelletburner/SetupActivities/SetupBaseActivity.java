/*
 * An abstract base for settings screens that read and write a controller's values over UDP.
 * onCreate registers for disconnect events, lets the subclass set up through initialize, and
 * starts AsyncCaller. In the background, AsyncCaller parses the menu from settingsXmlFile, reads
 * the values of this screen's namespace and of every other namespace the fields use, resolves
 * field dependencies and loads min/max data. It then builds two submenu cards per row and starts a
 * 5-second poll that re-reads the values and rewrites each tagged value view. Tapping a value
 * opens a slider, numpad or list dialog, and saving runs SaveSettingTask, which writes one field,
 * re-reads it and refreshes the views. onStop cancels all tasks and the poll, and onStart resumes
 * them.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.adaptors.DropDownArrayAdaptor;
import com.peldavia.common.ApplicationGlobles;
import com.peldavia.common.events.NumPadSavedEvent;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SettingMenu;
import com.peldavia.model.entities.DropDownfieldsets;
import com.peldavia.model.entities.DropDownfieldsetsFields;
import com.peldavia.model.entities.FieldMinMax;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.controllers.MinMaxController;
import com.peldavia.v7pelletburner.controllers.RemoteSensorController;
import com.peldavia.v7pelletburner.utils.AuthBase;
import com.peldavia.v7pelletburner.utils.CancelableProgressdiag;
import com.peldavia.v7pelletburner.utils.RangeSeekBar;
import com.peldavia.v7pelletburner.utils.numpad;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses implement initialize and may replace settingsXmlFile there. The text before the first
 * dot of settingsXmlFile is this screen's namespace: with "boiler.xml", the values are read with
 * "boiler.*", and a field whose udp name starts with any other namespace is served from
 * otherNamespaceValues.
 */
public abstract class SetupBaseActivity extends AuthBase implements ConnectionListener {

	/**
	 * Starts as an empty menu so the views built after a skipped load still have something to
	 * read. AsyncCaller replaces it with the menu parsed from settingsXmlFile.
	 */
	public SettingMenu settingMenu = new SettingMenu();
	public TextView TextViewMax;
	/**
	 * Keyed by the field's full udp name ("namespace.key"). updateMinMaxValues fills it, whether
	 * the min/max came from the cache or from the controller.
	 */
	Map<String, FieldMinMax> minMaxFromUdpValue;
	public TextView TextViewMin;
	/**
	 * Each OnEditTextTouched and OnEditTextTouchedForSpinner constructor puts itself here under
	 * its field. A later listener for the same field replaces the earlier entry.
	 */
	HashMap<SettingSubMenuField, OnClickListener> onClickListeners;
	AsyncCaller asyncCaller;
	protected ProgressBar progressBar;
	/**
	 * Every text, numpad and dropdown value view, tagged with its field's udp name. The refresh
	 * after each poll and save walks this list, and getEdtByTag searches it.
	 */
	ArrayList<View> valueFields;
	TextView backText, title, helptext;
	/**
	 * lvSubmenuFields is reassigned by every makeFieldLayout call, so it holds the field container
	 * of the card built last.
	 */
	LinearLayout LinearLayoutMainContainer, layoutSetTwoCome, lvSubmenuFields;
	View mainView;
	/**
	 * Holds only the most recent save task, which is the one onStop cancels.
	 */
	SaveSettingTask saveTask;
	public String settingsXmlFile;
	UdpateAllFields update;
	/**
	 * The poll task started last by the runner; onStop cancels this one.
	 */
	UdpateAllFields updater;
	private static final String TAG = "SetupBaseActivity";

	/****
	 * Registers for connection events and starts loading the settings menu,
	 * the values from udp and their min/max values in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to exist before AsyncCaller's background load, because updateMinMaxValues puts into
		// it.
		minMaxFromUdpValue = new HashMap<String, FieldMinMax>();
		// onDisconnected finishes this activity while it stays registered. onDestroy removes it
		// again.
		UDPService.getInstance().connectionListeners
				.add(SetupBaseActivity.this);
		super.onCreate(savedInstanceState);
		mainView = v;
		// The opener's "xmlFile" extra, if any, is the default; subclasses set settingsXmlFile here.
		// AsyncCaller, started below, reads it.
		settingsXmlFile = getIntent().getStringExtra("xmlFile");
		// When initialize finishes the activity, the return below skips the view lookups and the
		// load task entirely.
		initialize();
		if (isFinishing())
			return;
		// Both collections are created before the load task starts, because its onPostExecute
		// builds the value views that register in them.
		onClickListeners = new HashMap<SettingSubMenuField, View.OnClickListener>();
		valueFields = new ArrayList<View>();
		backText = (TextView) mainView.findViewById(R.id.txtBack);
		helptext = (TextView) mainView.findViewById(R.id.txtHelp);
		LinearLayoutMainContainer = (LinearLayout) mainView
				.findViewById(R.id.LinearLayoutMainContainer);
		backText.setText(LanguageLoaderSingleton
				.getStringFromLanguage("lng_button_back"));
		helptext.setText(LanguageLoaderSingleton
				.getStringFromLanguage("lng_button_help"));
		ApplicationGlobles.hideKeyboard(SetupBaseActivity.this);
		// The background load reads settingsXmlFile, so it starts only after initialize has had
		// its chance to set the file.
		asyncCaller = new AsyncCaller();
		asyncCaller.execute();
		// Looked up on the activity's own layout and may be null. The refresh method checks for
		// that before hiding it.
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected View getInflatedView() {

		// The tablet and phone variants are inflated the same way. Every other inflate in this
		// class makes the same showTabletLayout choice.
		if (showTabletLayout()) {
			return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tablet_setup_base_layout, null, false);
		} else {
			return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.setup_base_layout, null, false);
		}
	}

	protected abstract void initialize();

	@Override
	protected void onStart() {
		super.onStart();

		// mHandler is non-null only after the first load has finished and called
		// startControllerPolling, so a return to the screen posts the runner at once. On the very
		// first start the handler is null and the load task is not cancelled, so nothing happens
		// here.
		if (mHandler != null)
			mHandler.post(runner);
		else if (asyncCaller != null && asyncCaller.isCancelled()) {
			// Left during the first load: load again.
			asyncCaller = new AsyncCaller();
			asyncCaller.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts a constant key/value pair into the saved state, so the bundle always holds at least
		// one entry of its own before the superclass adds its state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both are created in startControllerPolling. The runner re-posts itself until onStop removes
	 * it.
	 */
	Handler mHandler;
	Runnable runner;

	@Override
	protected void onStop() {
		// cancel(true) interrupts each running background request. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so no dialog is opened and no view is refreshed
		// after the screen stops. AsyncCaller's onCancelled also dismisses its loading dialog.
		if (asyncCaller != null) {
			asyncCaller.cancel(true);
		}
		if (saveTask != null) {
			saveTask.cancel(true);
			Logs.getInstance().createLog("Canceling save task");
		}
		if (update != null)
			update.cancel(true);
		if (updater != null)
			updater.cancel(true);
		// Removing the callbacks ends the 5-second loop, and onStart posts the runner again.
		if (mHandler != null)
			mHandler.removeCallbacks(runner);
		if (getOuputMappingsTask != null)
			getOuputMappingsTask.cancel(true);
		if (getInputMappings != null)
			getInputMappings.cancel(true);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		UDPService.getInstance().connectionListeners
				.remove(SetupBaseActivity.this);
		super.onDestroy();
	}

	/**
	 * Class that saves the value from the clicked view.
	 */

	protected class SaveSettingTask extends
			AsyncTask<SettingSubMenuField, Void, Boolean> {
		/**
		 * Keeps the clicked field for onPostExecute, which only receives the Boolean result.
		 */
		SettingSubMenuField f;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(SettingSubMenuField... clickedField) {
			// Stays false when setRequest throws, so onPostExecute then shows the save-error
			// toast.
			boolean ok = false;
			SettingSubMenuField field = clickedField[0];
			f = field;
			try {
				// setRequest writes the field's current value under its udp name. The value is
				// then re-read, even after a failed write, so the refresh that follows shows what
				// the controller now holds rather than what the user typed.
				ok = UDPService.getInstance().setRequest(field.getFieldudp(),
						field.getFieldValue());
				getValuesForField(field.Fieldudp);

			} catch (IOException e1) {
				Logs.getInstance().createLog(e1.toString());
			} catch (ParseException e) {
				Logs.getInstance().createLog(e.toString());
			}

			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the subclass hook runs first, then every value view is rewritten from the
			// refreshed maps.
			if (result) {

				valuesSavedWithSuccess(f);
				updateAllValueFieldsFromNewSettingsValues();

			} else {
				Toast.makeText(
						getApplicationContext(),
						LanguageLoaderSingleton
								.getStringFromLanguage("lng_error_saving_setting"),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

	}

	/**
	 * Hook for subclasses, called on the UI thread after a successful save and before the views
	 * are refreshed. Empty here.
	 */
	public void valuesSavedWithSuccess(SettingSubMenuField f) {
	}

	/**
	 * Refreshes every registered value view from the latest poll. The tag "namespace.key" says
	 * where to read: settingValues for this screen's namespace, otherwise the map for that
	 * namespace. A failure in one view is logged and the loop moves on to the next view.
	 */
	protected void updateAllValueFieldsFromNewSettingsValues() {
		// The first refresh after loading hides the progress bar; later refreshes find it already
		// gone.
		if (progressBar != null && progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}

		for (View view : valueFields) {
			try {

				// A tag "boiler.temp" gives namespace "boiler" and key "temp", and findField looks
				// up the field whose udp name is the full tag. A tag without a dot throws here,
				// and the catch below logs it and moves to the next view.
				String tag = view.getTag().toString();
				SettingSubMenuField fieldFromTag = findField(
						tag.split("\\.")[0], tag.split("\\.")[1]);
				// The screen's own map is used only when the key is present in it. A view of this
				// namespace whose key is missing from settingValues falls to the other-namespace
				// branch, where it is normally not found, so the view keeps its text.
				if (tag.split("\\.")[0].equals(settingsXmlFile.split("\\.")[0])
						&& settingValues.containsKey(tag.split("\\.")[1])) {
					String newValue = settingValues.get(tag.split("\\.")[1]);
					Logs.getInstance().createLog("Updating for field " + tag);

					// A text field with no min/max throws on getDecimals. The catch logs it and
					// the view keeps its previous text.
					if (fieldFromTag.getFieldstype().equals("text")) {
						((TextView) view).setText(getStringWithSameNumberOfDecimals(newValue, fieldFromTag.getMinMax().getDecimals()));
					} else if (fieldFromTag.getFieldstype().equals("dropdown")) {
						// Finds the option set named by the field's fieldset, then shows the
						// translated label of the option whose value equals the polled value.
						for (DropDownfieldsets set : settingMenu
								.getArrayDropDownfieldsets()) {
							if (set.getDropDownfieldsetsName().equals(fieldFromTag.getFieldset())) {

								DropDownfieldsetsFields field = set
										.getFieldFromValue(newValue);
								((TextView) view).setText(LanguageLoaderSingleton.getStringFromLanguage(field
										.getDropDownfieldsetsFieldstxtid()));

							}
						}
					}
				} else {
					// A namespace that was not loaded on the last poll leaves the view untouched.
					if (otherNamespaceValues.containsKey(tag.split("\\.")[0])) {

						String namespace = tag.split("\\.")[0];
						String fieldValue = tag.split("\\.")[1];
						String udpValue = otherNamespaceValues.get(namespace)
								.get(fieldValue);
						if (fieldFromTag.getFieldstype().equals("text")) {
							((TextView) view).setText(getStringWithSameNumberOfDecimals(udpValue, fieldFromTag.getMinMax().getDecimals()));

						} else if (fieldFromTag.getFieldstype().equals(
								"dropdown")) {
							for (DropDownfieldsets set : settingMenu
									.getArrayDropDownfieldsets()) {
								if (set.getDropDownfieldsetsName().equals(
										fieldFromTag.getFieldset())) {

									DropDownfieldsetsFields field = set
											.getFieldFromValue(udpValue);
									((TextView) view).setText(LanguageLoaderSingleton.getStringFromLanguage(field
											.getDropDownfieldsetsFieldstxtid()));

								}
							}
						}
					}
				}

			} catch (Exception e) {
				// The catch is inside the loop, so one bad view stops only its own update.
				Logs.getInstance().createLog(
						"Error updating field values -- " + e.toString());
			}
		}
	}

	/**
	 * Formats as makeTextField does: ("21.456", 1) gives "21.5" and ("21.9", 0) gives "21".
	 */
	protected String getStringWithSameNumberOfDecimals(String value, int numberOfDecimals) {
		// With zero decimals the value is cut at the point, not rounded. A value with no point is
		// returned as it is.
		if (numberOfDecimals == 0)
			return value.split("\\.")[0];
		// With one or more decimals the value is rounded and padded by getStringWithDecimals, for
		// example ("7", 2) gives "7.00".
		return getStringWithDecimals(value, numberOfDecimals);

	}

	/**
	 * Fetches the udp value of a single field and stores it with the other
	 * values of its namespace.
	 * 
	 * @param udpfield
	 */
	private void getValuesForField(String udpfield) {
		Map<String, String> values;
		// The namespace is the text before the first dot of the udp name, e.g. "boiler" from
		// "boiler.temp".
		String namespace = udpfield.split("\\.")[0];
		try {
			// For this screen's namespace only the returned keys are written into settingValues,
			// so values already polled for other keys stay. For any other namespace,
			// getOtherUdpNamespaces is called with the field's namespace as the one to leave out,
			// and it rebuilds otherNamespaceValues from fresh requests.
			if (namespace.equals(settingsXmlFile.split("\\.")[0])) {
				values = getData(udpfield);

				if (values != null) {
					for (Map.Entry<String, String> set : values.entrySet()) {
						settingValues.put(set.getKey(), set.getValue());
					}
				}
			} else
				getOtherUdpNamespaces(namespace);
		} catch (ParseException e) {
			// A parse failure leaves both maps as they were.
			e.printStackTrace();
		}

	}

	protected void startControllerPolling() {
		// Called once AsyncCaller's onPostExecute has built the views, so the first tick already
		// has value views to update.
		mHandler = new Handler();
		runner = new Runnable() {

			@Override
			public void run() {
				Logs.getInstance().createLog("Updating data");
				// Each tick starts a new task without waiting for the previous one, and updater
				// keeps only the latest.
				updater = new UdpateAllFields();
				updater.execute();
				updateItemsAuthentication();
				// Re-posting from inside run makes the poll repeat every 5000 ms until onStop
				// removes the callbacks.
				mHandler.postDelayed(runner, 5000);
			}
		};
		mHandler.post(runner);
	}

	/**
	 * Re-reads every namespace and dependency off the UI thread, then rewrites the views on it.
	 */
	public class UdpateAllFields extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// getValuesForFields replaces settingValues and otherNamespaceValues and recomputes
			// dependencies, all before onPostExecute runs.
			getValuesForFields();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateAllValueFieldsFromNewSettingsValues();
		}

	}

	/**
	 * Editor for text fields: a slider dialog is built and shown, then performNumpadClick at once
	 * replaces it with the numpad dialog whenever the field has min/max data.
	 */
	public class OnEditTextTouched implements OnClickListener {
		SettingSubMenuField field;
		String currentValue;
		ImageView showNumpad;
		AlertDialog alertDialog;
		TextView edt;

		public OnEditTextTouched(SettingSubMenuField field, TextView edt) {
			this.field = field;
			this.edt = edt;
			// Registering in the constructor means every text field built by makeTextField that is
			// not read-only gets an entry.
			onClickListeners.put(field, this);
		}

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {

			// If the field's auth level calls for a password, this tap only opens the password
			// dialog and no editor.
			if (shouldShowPasswordDiag(field.getAuth())) {
				showPasswordDialog(field.getAuth(), v);

			} else {
				// Marks the edit as not made by the app, so the numpad's save posts a
				// NumPadSavedEvent (see numpadAlert).
				field.setAppClicked(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetupBaseActivity.this);

				builder.setTitle(LanguageLoaderSingleton
						.getStringFromLanguage(field.getFieldsTxtId()));

				LayoutInflater inflater = getLayoutInflater();

				// The FrameLayout serves as the inflate parent, so the popup's layout params are
				// resolved without attaching it. It is added by hand on the next line.
				FrameLayout rl = new FrameLayout(getApplicationContext());

				View layout;
				if (showTabletLayout()) {
					layout = inflater.inflate(
							R.layout.tablet_boilersliderpopup, rl, false);
				} else {
					layout = inflater.inflate(R.layout.boilersliderpopup, rl,
							false);
				}
				rl.addView(layout);
				showNumpad = (ImageView) layout.findViewById(R.id.showNumpad);

				builder.setView(rl);
				// oldValue is kept for Cancel. The field's value is also reset to the text on
				// screen before any editing.
				final String oldValue = edt.getText().toString();
				field.setFieldValue(oldValue);
				currentValue = oldValue;

				final FieldMinMax minMax = field.getMinMax();

				final LinearLayout layoutSeekbar = (LinearLayout) rl
						.findViewById(R.id.layoutSeekbar);

				TextViewMin = (TextView) rl.findViewById(R.id.TextViewMin);
				TextViewMax = (TextView) rl.findViewById(R.id.TextViewMax);

				if (minMax != null) {

					// A field with decimals gets a Double seek bar and one without gets an Integer
					// seek bar. Both cast the same view id.
					if (minMax.getDecimals() > 0) {
						final RangeSeekBar<Double> seekBar = (RangeSeekBar<Double>) layoutSeekbar
								.findViewById(R.id.seekBar2);

						seekBar.setNumberOfDecimals(minMax.getDecimals());

						// 0.5 is used to round the min/max labels when the field has no interval.
						// The seek bar's own interval is set only when the field gives one.
						Double interval = 0.5;

						String fieldInterval = field.getInterval();
						if (!"".equals(fieldInterval)) {

							interval = Double.parseDouble(fieldInterval);
							seekBar.setInterval(interval);

						}

						TextViewMin
								.setText(String.valueOf(seekBar
										.roundToInterval(
												(Double) minMax.getMin(),
												interval)));
						TextViewMax
								.setText(String.valueOf(seekBar
										.roundToInterval(
												(Double) minMax.getMax(),
												interval)));

						seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

							@Override
							public void onRangeSeekBarValuesChanged(
									RangeSeekBar<?> bar, Double minValue,
									Double maxValue) {

								// Every move of the thumb writes the bar's formatted value into
								// the value view and currentValue, so Save sends what is on
								// screen.
								String number = bar.getDecimalFormatter().format(maxValue);
								edt.setText(number);
								currentValue = number;
								edt.invalidate();

							}

						});
						// Range and selection are set only for a real value, so the slider never
						// starts from "N/A".
						String strValue = edt.getText().toString();
						// "N/A" or "" leaves the seek bar without range or selection.
						if (!strValue.equals("N/A") && !strValue.equals("")) {
							Double newValue = Double.parseDouble(strValue);

							seekBar.setRangeValues(minMax.getMin(), minMax.getMax());
							seekBar.setNotifyWhileDragging(true);
							// The selected max is used as the single thumb. Its listener above
							// mirrors it back into the text.
							seekBar.setSelectedMaxValue(newValue);
						}

					} else {
						final RangeSeekBar<Integer> seekbarInt = (RangeSeekBar<Integer>) layoutSeekbar
								.findViewById(R.id.seekBar2);
						seekbarInt
								.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

									@Override
									public void onRangeSeekBarValuesChanged(
											RangeSeekBar<?> bar,
											Integer minValue, Integer maxValue) {

										String number = String.valueOf(maxValue);
										edt.setText(number);
										currentValue = number;
										edt.invalidate();
									}
								});

						// Unlike the decimal branch, here the min/max labels and the interval are
						// also set only when there is a value.
						String strValue = edt.getText().toString();
						// "N/A" or "" leaves the integer seek bar without range or selection.
						if (!strValue.equals("N/A") && !strValue.equals("")) {
							Integer newValue = Integer.parseInt(strValue);

							Double interval = 0.5;
							String fieldInterval = field.getInterval();
							if (!"".equals(fieldInterval)) {

								interval = Double.parseDouble(fieldInterval);
								seekbarInt.setInterval(interval);

							}

							// "%.0f" rounds half up, so a rounded minimum of 2.5 is labelled "3".
							TextViewMin.setText(String.format("%.0f",
									seekbarInt.roundToInterval(
											(Double) minMax.getMin(), interval)));

							TextViewMax.setText(String.format("%.0f",
									seekbarInt.roundToInterval(
											(Double) minMax.getMax(), interval)));

							// intValue truncates the double limits, e.g. a max of 9.9 gives an
							// integer range ending at 9.
							seekbarInt.setRangeValues(Double.valueOf(
									minMax.getMin()).intValue(), Double.valueOf(
									minMax.getMax()).intValue());

							seekbarInt.setNotifyWhileDragging(true);

							seekbarInt.setSelectedMaxValue(newValue);

						}
					}

				}

				builder.setNegativeButton(LanguageLoaderSingleton
						.getStringFromLanguage("lng_cancel"),
						new DialogInterface.OnClickListener() {
							// Cancel writes back the text from before the dialog and so undoes
							// live slider edits. The field's value was already set to that text.
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.cancel();
								edt.setText(oldValue);
							}
						});
				builder.setPositiveButton(LanguageLoaderSingleton
						.getStringFromLanguage("lng_save"),
						new DialogInterface.OnClickListener() {
							// currentValue starts as the old text, so Save without touching the
							// slider writes the old value back to the controller.
							public void onClick(DialogInterface dialog, int id) {

								field.setFieldValue(currentValue);
								edt.setText(currentValue);
								saveValues(field);
							}
						});

				// The slider dialog is shown first. When minMax is null, the numpad click below
				// returns early and this dialog is the one the user sees.
				alertDialog = builder.create();

				alertDialog.show();

				showNumpad.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (minMax == null)
							return;
						// The info text turns "<br />" and "{newline}" into blank lines for the
						// numpad.
						String infotext = null;
						if (field.getInfo() != null) {

							infotext = LanguageLoaderSingleton.getStringFromLanguage(field.getInfo()).
									replace("<br />", "\n\n").replace("{newline}", "\n\n");
						}
						numpadAlert nAlert = new numpadAlert(SetupBaseActivity.this, field, edt, infotext);

						nAlert.show();

						// The slider dialog is dismissed only after the numpad is up, leaving just
						// the numpad on screen.
						OnEditTextTouched.this.alertDialog.dismiss();
					}
				});

				performNumpadClick();

			}

		}

		/**
		 * Opens the numpad in place of the slider dialog. It works only after onClick has wired
		 * showNumpad.
		 */
		public void performNumpadClick() {
			showNumpad.performClick();

		}
	}

	/**
	 * Editor for dropdown fields. The adapter of the off-screen list passed in is reused in a
	 * dialog list, and the choice is saved on Save.
	 */
	public class OnEditTextTouchedForSpinner implements OnClickListener {
		TextView edt;
		ListView list;
		SettingSubMenuField field;
		DropDownfieldsets set;
		DropDownfieldsetsFields currentValue;

		public OnEditTextTouchedForSpinner(SettingSubMenuField field,
				ListView list, TextView edt, DropDownfieldsets set) {
			this.edt = edt;
			this.list = list;
			this.field = field;
			this.set = set;
			onClickListeners.put(field, this);
		}

		@Override
		public void onClick(View v) {

			if (shouldShowPasswordDiag(field.getAuth())) {
				showPasswordDialog(field.getAuth(), v);

			} else {
				// The same adapter serves the list built in makeDropdownField and this dialog, so
				// entries added to it stay for later openings.
				final DropDownArrayAdaptor dataAdapter = (DropDownArrayAdaptor) list
						.getAdapter();

				// For these four udp names, remote wifi sensors are read in the background and
				// offered as extra options.
				boolean isBurnerInput = field.getFieldudp().equals(
						"hot_water.input")
						|| field.getFieldudp().equals(
								"weather.input_reference")
						|| field.getFieldudp().equals(
								"weather2.input_reference")
						|| field.getFieldudp().equals("boiler.ext_input");

				if (isBurnerInput) {
					RemoteSensorController.ReadSensorValues read = new RemoteSensorController.ReadSensorValues(
							new RemoteSensorController.ReadSensorValues.OnRemoteSensorListener() {

								@Override
								public void onRead(ArrayList<RemoteSensor> list) {

									for (RemoteSensor s : list) {
										String title = "wifi-" + s.getMac()
												+ " (" + s.getTemp()
												+ LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE")+" - "
												+ LanguageLoaderSingleton.getStringFromLanguage("LNG_LAST")
												+ " "
												+ s.getSecondsSinceLastReading()
												+ "s - "
												+ LanguageLoaderSingleton.getStringFromLanguage("LNG_MAX_TIMEOUT")
												+ " " + s.getTimeout() + " "
												+ LanguageLoaderSingleton.getStringFromLanguage("LNG_TOTAL")
												+ " "
												+ s.getTransmissionsSent()
												+ ")";
										DropDownfieldsetsFields new_item = new DropDownfieldsetsFields();
										new_item.setDropDownfieldsetsFieldstxtid(title);
										new_item.setDropDownfieldsetsFieldsvalue(s.getMac());
										new_item.setIsEnabled(true);
										// A sensor is added only when its temperature is under 900
										// and its MAC is not already in the adapter, which keeps
										// repeated openings from making duplicates. Each new entry
										// goes to position 1, right after the first option.
										if ((s.getTemp() < 900) && !dataAdapter.getPosition(s.getMac()))
											dataAdapter.insert(new_item, 1);
									}

								}
							});

					// The sensor read runs while the dialog is built and shown, so sensor entries
					// can appear after the list is already visible.
					read.execute();

				}
				// currentValue starts as the option matching the field's stored value, and index
				// is its position, used below to check that row.
				final int index = dataAdapter.getPosition(currentValue = set
						.getFieldFromValue(field.getFieldValue()));

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SetupBaseActivity.this);

				View root;
				if (showTabletLayout()) {
					root = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.tablet_country_dialog_fragment,
									null);
				} else {
					root = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.country_dialog_fragment, null);
				}

				TextView txtCurrent = (TextView) root
						.findViewById(R.id.txtCurrent);
				// The "current selected" line is shown only when the stored value matches an
				// option.
				if (currentValue != null) {
					txtCurrent.setText(LanguageLoaderSingleton
							.getStringFromLanguage("lng_current_selected")
							+ ": "
							+ LanguageLoaderSingleton
									.getStringFromLanguage(currentValue.DropDownfieldsetsFieldstxtid));
				}
				final ListView newList = (ListView) root
						.findViewById(R.id.dialoglist);
				newList.setAdapter(dataAdapter);
				newList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A tap only records the choice. Nothing is sent until Save.
						view.setSelected(true);
						currentValue = (DropDownfieldsetsFields) newList
								.getItemAtPosition(position);

					}
				});

				builder.setTitle(LanguageLoaderSingleton
						.getStringFromLanguage(field.getFieldsTxtId()));
				builder.setView(root);
				builder.setNegativeButton(LanguageLoaderSingleton
						.getStringFromLanguage("lng_cancel"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();

							}
						});
				builder.setPositiveButton(LanguageLoaderSingleton
						.getStringFromLanguage("lng_save"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Save does nothing while no option is known. The view shows only
								// the first word of the translated label, so a sensor entry
								// "wifi-<mac> (…)" shows as "wifi-<mac>".
								if (field != null && currentValue != null) {
									field.setFieldValue(currentValue
											.getDropDownfieldsetsFieldsvalue());
									String strTittle = LanguageLoaderSingleton
											.getStringFromLanguage(currentValue
													.getDropDownfieldsetsFieldstxtid());
									String[] a = strTittle.split(" ");
									edt.setText(a[0]);
									list.setSelection(newList
											.getSelectedItemPosition());
									saveValues(field);
								}
							}
						});
				// Checks the row of the current value before the dialog appears.
				newList.setItemChecked(index, true);
				// For fieldsets starting with "outputs" or "inputs", the current mappings are
				// fetched first and the dialog is shown by that task once they arrive. These
				// static adaptor fields are shared by every dropdown, so each path sets or clears
				// them for the list it is about to show.
				if (field.getFieldset().startsWith("outputs")) {
					DropDownArrayAdaptor.currentSelection = index;
					getOuputMappingsTask = new getOuputMappings();
					getOuputMappingsTask.execute(builder);

				} else if (field.getFieldset().startsWith("inputs")) {

					DropDownArrayAdaptor.currentSelection = index;
					getInputMappings = new getInputMappings();
					getInputMappings.execute(builder);
				} else {
					DropDownArrayAdaptor.outputMappings = null;
					builder.show();

				}

			}
		}
	}
	/**
	 * Held so that onStop can cancel a mapping fetch that is still running.
	 */
	getOuputMappings getOuputMappingsTask;
	getInputMappings getInputMappings;

	/**
	 * Shows a progress dialog, fetches the output mappings for the adaptor, then opens the list
	 * dialog.
	 */
	public class getOuputMappings extends
			AsyncTask<AlertDialog.Builder, Void, Void> {

		AlertDialog.Builder builder;
		Map<String, String> map;
		ProgressDialog diag;

		@Override
		protected Void doInBackground(Builder... builders) {

			// The builder is kept for onPostExecute, which opens it.
			builder = builders[0];
			try {
				map = UDPService.getInstance().getOutputMappings();
				// Setting output mappings clears input mappings, so the adaptor sees only one kind
				// at a time. On an exception both static fields keep their earlier values.
				DropDownArrayAdaptor.outputMappings = map;
				DropDownArrayAdaptor.inputMappings = null;

				Logs.getInstance().createLog(
						"Fetched output mappings -- " + map.toString());

			} catch (ParseException e) {

				Logs.getInstance().createLog(e.toString());
			} catch (IOException e) {

				Logs.getInstance().createLog(e.toString());

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			diag = new ProgressDialog(SetupBaseActivity.this);
			diag.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list dialog is opened whether or not the fetch succeeded.
			diag.dismiss();
			builder.show();

		}

	}

	/**
	 * Same flow as getOuputMappings, but for input mappings, whose values are lists.
	 */
	public class getInputMappings extends
			AsyncTask<AlertDialog.Builder, Void, Void> {

		AlertDialog.Builder builder;
		Map<String, List<String>> map;
		ProgressDialog diag;

		@Override
		protected Void doInBackground(Builder... builders) {

			builder = builders[0];

			try {
				map = UDPService.getInstance().getInputMappings();
				// Setting input mappings clears output mappings, the mirror of getOuputMappings.
				DropDownArrayAdaptor.inputMappings = map;
				DropDownArrayAdaptor.outputMappings = null;

				Logs.getInstance().createLog(
						"Fetched input mappings -- " + map.toString());

			} catch (ParseException e) {

				Logs.getInstance().createLog(e.toString());
			} catch (IOException e) {

				Logs.getInstance().createLog(e.toString());

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			diag = new ProgressDialog(SetupBaseActivity.this);
			diag.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			diag.dismiss();
			// As with outputs, the list dialog opens even after a failed fetch.
			builder.show();

		}

	}

	// reads the values for the given request from udp.
	public Map<String, String> getData(final String str) throws ParseException {

		// An IOException is logged and turns into a null result, so callers must handle null. A
		// ParseException is passed on to the caller.
		try {

			Map<String, String> values = UDPService.getInstance().readRequest(
					str);
			return values;
		} catch (IOException e) {
			Logs.getInstance().createLog(e.toString());
		}
		return null;
	}

	/**
	 * The first load of the screen. Its loading dialog cannot be dismissed by the user and closes
	 * either in onPostExecute or on cancellation.
	 */
	private class AsyncCaller extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdLoading = new CancelableProgressdiag(
				SetupBaseActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdLoading.setMessage(LanguageLoaderSingleton
					.getStringFromLanguage("lng_loading_settings"));
			pdLoading.setCancelable(false);
			pdLoading.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the load at display priority so the screen fills in sooner.
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

			// Connection state is checked before each step, so a disconnect part way through skips
			// only the steps still to come. onPostExecute then builds whatever the menu holds.
			if (!UDPService.getInstance().isDisconnected()) {
				settingMenu = SettingMenu.getSettingsFromXml(
						getApplicationContext(), settingsXmlFile);
			}
			if(!UDPService.getInstance().isDisconnected()){
				getValuesForFields();
			}
			// Min/max is loaded after the values, so by the time the views are built each field
			// already carries the decimals used to format its text.
			if(!UDPService.getInstance().isDisconnected()){
				// load minmax  with valHashmap
				updateMinMaxValues(getApplicationContext());
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The header is set from the menu name, translated.
			title = (TextView) mainView.findViewById(R.id.txtHeaderTop);
			title.setText(LanguageLoaderSingleton
					.getStringFromLanguage(settingMenu.getMenuName()));

			// Views are built before the dialog closes and before polling starts, so the first
			// tick finds every value view in valueFields.
			tryToCreateView();

			pdLoading.dismiss();

			finishedLoadingInflation();

			startControllerPolling();
		}

		@Override
		protected void onCancelled() {
			// Dismisses the dialog when onStop cancels the load. onStart then starts a new one.
			pdLoading.dismiss();
			super.onCancelled();
		}
	}

	@Override
	public void onDisconnected() {
		// Fired through the registration made in onCreate. The screen closes on any disconnect.
		Logs.getInstance().createLog(
				"The activity was cancelled due to event");
		finish();
	}

	/**
	 * Hook for subclasses, called after the views are built and before polling starts.
	 */
	public void finishedLoadingInflation(){};

	/**
	 * Called for fields whose type is not text, dropdown or numpad. makeFieldLayout does not add
	 * those rows, so an override must place its own view.
	 */
	public void LoadCustomView(SettingSubMenuField f, int index) {

	};

	/**
	 * A NullPointerException anywhere in building the views closes the screen after a short error
	 * toast.
	 */
	public void tryToCreateView() {
		try {
			CreateCustomViewsFromBoilerSettings();
		} catch (NullPointerException ex) {
			Logs.getInstance().createLog(
					"SettingsActivity -- tryToCreateView --  " + ex);
			Toast.makeText(SetupBaseActivity.this, "Error occured",
					Toast.LENGTH_SHORT).show();
			SetupBaseActivity.this.finish();
		}
	}

	public void makeFieldLayout(View v, int j, int i) {

		// i selects the submenu and j the field inside it; j is also the row's position in the
		// card.
		final SettingSubMenuField f = settingMenu.getArraySettingSubMenu().get(i)
				.getSettingSubMenuFields().get(j);

		// Looked up in the card passed in, so each field goes into its own submenu's list.
		lvSubmenuFields = (LinearLayout) v.findViewById(R.id.lvSubmenuFields);
		View fieldView;
		if (showTabletLayout()) {
			fieldView = getLayoutInflater().inflate(
					R.layout.tablet_boilerfieldslayout, null);
		} else {
			fieldView = getLayoutInflater().inflate(R.layout.setup_row, null);
		}

		// Now lets find the textField and set its text.
		TextView txtFieldName = (TextView) fieldView
				.findViewById(R.id.textViewFieldname);
		// The unit loses its parentheses and is wrapped again: text "Temp" with unit "(°C)" gives
		// "Temp (°C )", and an empty unit gives "Temp ".
		String title = f.getFieldsTxtId()
				+ " "
				+ (!f.getFieldUnitTxt().equals("") ? "("
						+ f.getFieldUnitTxt().replace("(", "").replace(")", " ")
						+ ")" : "");

		txtFieldName.setText(title);

		// now set the info button :)

		ImageView imgHelp = (ImageView) fieldView.findViewById(R.id.imgHelp);
		// A help id equal to the text "null" hides the help icon. Any other id opens a tip with
		// that text.
		if (!f.getFieldshelptxtid().equals("null")) {
			imgHelp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					showTip(f.getFieldsTxtId(), f.getFieldshelptxtid());
				}
			});
		} else {
			imgHelp.setVisibility(View.GONE);
		}

		// now check which type it is and fill the value field accordingly

		if (f.Fieldstype.equals("text")) {

			makeTextField(f, fieldView);
            
		} else if (f.getFieldstype().equals("dropdown")) {

            makeDropdownField(f, fieldView);

		} else if(f.getFieldstype().equals("numpad")){
          makeNumpad(f, fieldView);
		}else {

			LoadCustomView(f, j);
		}
		// Rows with auth "nbe" and a met dependency are collected in nbeItems and start hidden.
		// Rows with "smith" are collected in smithItems and stay visible.
		if (f.getAuth().equals("nbe") && f.dependencySatisfied) {
			nbeItems.add(fieldView);
			fieldView.setVisibility(View.GONE);
		} else if (f.getAuth().equals("smith") && f.dependencySatisfied) {
			smithItems.add(fieldView);
		}
		// A row whose dependency is not met is hidden whatever its auth level.
		if (!f.isDependencySatisfied())
			fieldView.setVisibility(View.GONE);
		
		// Only rows of the three built-in types are inserted, at index j, which keeps them in menu
		// order.
		if (f.getFieldstype().equals("text") || f.getFieldstype().equals("dropdown")
				|| f.getFieldstype().equals("numpad")) {
			lvSubmenuFields.addView(fieldView, j);
		}
		
	}

	/**
	 * Builds one submenu card inside the given row and returns it for its fields to be added.
	 */
	public View makeSubmenuLayout(LinearLayout LinearLayout_comp,
			int currentIndex) {
		View view;
		if (showTabletLayout()) {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.tablet_bookingmainview, null);
		} else {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bookingmainview, null);
		}

		RelativeLayout rlcont = (RelativeLayout) view.findViewById(R.id.rlcont);
		if (showTabletLayout()) {
			// On tablets two cards share a row, so each gets half the screen width minus 20 px,
			// e.g. 620 on a 1280 px screen. On phones a card spans the width minus 20.
			rlcont.getLayoutParams().width = (getScreenSize()[0] / 2) - 20;
		} else {
			rlcont.getLayoutParams().width = getScreenSize()[0] - 20;
		}
		rlcont.invalidate();
		LinearLayout_comp.addView(view);

		// set the txtTitle in the upper to the name in menu


        TextView txtTitle = (TextView) view.findViewById(R.id.txtTItle);
		txtTitle.setText(settingMenu.getArraySettingSubMenu().get(currentIndex)
				.getTxtId());

        LinearLayout lvSubmenuFields = (LinearLayout) view.findViewById(R.id.lvSubmenuFields);
        // getLayoutTransition is null unless the card's layout enables layout transitions, so the
        // card layouts have to keep that setting.
        LayoutTransition layoutTransition = lvSubmenuFields.getLayoutTransition();
        layoutTransition.setDuration(LayoutTransition.APPEARING, 100);
        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 150);

		return view;
	}

	/**
	 * Lays out the submenus two per row: an even index opens a new row and the next odd index
	 * fills its second slot. With three submenus the rows are [0, 1] and [2, spacer].
	 */
	private void CreateCustomViewsFromBoilerSettings() {
		// goes through the submenus and puts two of them in each row,
		// making a new row beneath for every second submenu
		for (int i = 0; i < settingMenu.getArraySettingSubMenu().size(); i++) {

			// layoutSetTwoCome is set only on even indexes, so the odd submenu that follows lands
			// in the same row.
			if (i % 2 == 0) {
				View orientation = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.boilersettingsorietation, null);

				LinearLayoutMainContainer.addView(orientation);

				layoutSetTwoCome = (LinearLayout) orientation
						.findViewById(R.id.layoutSetTwoCome);
				// Tablets place a row's two cards side by side and phones stack them.
				if (showTabletLayout()) {
					layoutSetTwoCome.setOrientation(LinearLayout.HORIZONTAL);
				} else {
					layoutSetTwoCome.setOrientation(LinearLayout.VERTICAL);
				}

				View v = makeSubmenuLayout(layoutSetTwoCome, i);

				ArrayList<SettingSubMenuField> fields = settingMenu
						.getArraySettingSubMenu().get(i)
						.getSettingSubMenuFields();
				for (int j = 0; j < fields.size(); j++) {

					makeFieldLayout(v, j, i);
				}

			} else {
				View v = makeSubmenuLayout(layoutSetTwoCome, i);

				ArrayList<SettingSubMenuField> fields = settingMenu
						.getArraySettingSubMenu().get(i)
						.getSettingSubMenuFields();
				for (int j = 0; j < fields.size(); j++) {

					makeFieldLayout(v, j, i);
				}
			}
			View view;
			if (showTabletLayout()) {
				view = getLayoutInflater().inflate(
						R.layout.tablet_bookingmainview, null);
			} else {
				view = getLayoutInflater().inflate(R.layout.bookingmainview,
						null);
			}

			TextView txtTitle = (TextView) view.findViewById(R.id.txtTItle);
			txtTitle.setText(settingMenu.getArraySettingSubMenu().get(i)
					.getTxtId());
		}
		// An odd count leaves the last row half empty, so an invisible card of half width fills
		// the second slot and keeps the last card its proper size.
		if (settingMenu.getArraySettingSubMenu().size() % 2 != 0) {
			View emptyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bookingmainview, null);
			RelativeLayout rlcont = (RelativeLayout) emptyView
					.findViewById(R.id.rlcont);

			rlcont.getLayoutParams().width = (getScreenSize()[0] / 2) - 20;
			emptyView.setVisibility(View.INVISIBLE);
			layoutSetTwoCome.addView(emptyView);

		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * For each field with a udp name, the cached min/max is used when present. Otherwise
	 * "namespace.*" min/max is requested, parsed, cached and attached to the field. Fields with an
	 * empty udp name are skipped.
	 */
	public void updateMinMaxValues(Context context) {
		Logs.getInstance().createLog(
				"SettingsActivity Udating MinMaxValues for " + settingsXmlFile);

        Map<String, String> minMaxMap = null;
		String minMaxNamespace = null;
		for (SettingSubMenu subMenu : settingMenu.getArraySettingSubMenu()) {

			for (SettingSubMenuField f : subMenu.getSettingSubMenuFields()) {

				if (!f.getFieldudp().equals("")) {

					// The key in the min/max map is the part after the first dot, e.g. "temp" from
					// "boiler.temp".
					String splittedField = f.getFieldudp().split("\\.")[1];
					MinMaxController minMaxController = MinMaxController
							.getInstance();
					FieldMinMax minMax = minMaxController.fetch(context,
							f.getFieldudp());

					if (minMax == null) {

						// The map from the last request is reused while it is of the field's namespace
						// and holds the wanted key, so fields of one namespace usually cost one
						// request.
						if (minMaxMap == null || !f.getFieldudp().split("\\.")[0].equals(minMaxNamespace)
								|| minMaxMap.get(splittedField) == null) {
							minMaxNamespace = f.getFieldudp().split("\\.")[0];
							minMaxMap = getMinMaxValues(minMaxNamespace + ".*");
						}
						if (minMaxMap != null) {

							try {

								Logs.getInstance()
										.createLog(
												"SettingsActivity -- updateMinMaxValues -- fetching minmax for "
														+ minMaxMap
																.entrySet()
																.toString()
														+ "With valuee: "
														+ splittedField + "And fieldUDP was : " + f.getFieldudp().toString());
								// The entry is "min,max,interval,decimals": "5,85,0.5,1" gives min
								// 5.0, max 85.0, interval 0.5 and 1 decimal. A key missing from
								// the map makes str null, and the catch below leaves the field
								// without min/max.
								String str = minMaxMap.get(splittedField);
								String[] strArray = str.split(",");

								double minValue = Double
										.parseDouble(strArray[0]);
								double maxValue = Double
										.parseDouble(strArray[1]);
								double intervalValue = Double
										.parseDouble(strArray[2]);

								int decimals = Integer.parseInt(strArray[3]);
								FieldMinMax minmaxF = new FieldMinMax(
										f.getFieldudp(), minValue, maxValue,
										intervalValue, decimals);

								f.setMinMax(minmaxF);
								// Saving to the controller cache lets later loads of this field
								// skip the request.
								minMaxController.save(context, minmaxF);
								minMaxFromUdpValue.put(f.Fieldudp, minmaxF);

							} catch (NullPointerException ex) {

								Logs.getInstance()
										.createLog(
												"SettingsActivity -- updateMinMaxValues -- The map cast an exception on contain the field: "
														+ splittedField);

							}

						}
					}

					else {

						f.setMinMax(minMax);

						minMaxFromUdpValue.put(f.Fieldudp, minMax);

					}

				}

			}
		}
	}

	/**
	 * Formats with exactly the given number of decimals and always '.' as separator, whatever the
	 * locale: ("3.14159", 2) gives "3.14". A non-numeric value throws NumberFormatException, which
	 * callers catch.
	 */
	public String getStringWithDecimals(String value, Integer decimals) {
		double da = Double.parseDouble(value);

		final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		BigDecimal ebd = new BigDecimal(da);
		ebd.setScale(decimals, RoundingMode.HALF_UP);

		// One zero is added per decimal, e.g. 2 decimals give the pattern "0.00".
		String pattern = "0.";
		for (int i = 0; i < decimals; i++) {
			pattern += "0";
		}
		DecimalFormat decimalFormat = new DecimalFormat(pattern, otherSymbols);

		return decimalFormat.format(ebd.doubleValue());
	}

	/**
	 * Shows a help popup with the given title and text. It closes on OK, on Back or on a touch
	 * outside.
	 */
	protected void showTip(String title, String text) {
		Logs.getInstance().createLog("Show Tip With Text :  ", String.valueOf(title));

		final Dialog dialog = new Dialog(SetupBaseActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dailog_tip);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		TextView txtTip = (TextView) dialog.findViewById(R.id.txtTIP);
		txtTip.setText(text);

		TextView helpTitle = (TextView) dialog.findViewById(R.id.txtHelpTitle);
		helpTitle.setText(title);
		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Returns {width, height} of the default display in pixels. From API 13 on getSize is used,
	 * and below that the older Display getters.
	 */
	public int[] getScreenSize() {
		Point size = new Point();
		WindowManager w = getWindowManager();

		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(size);
			int measuredWidth = size.x;
			int measuredHeight = size.y;
			return new int[] { measuredWidth, measuredHeight };

		} else {
			Display d = w.getDefaultDisplay();
			int measuredWidth = d.getWidth();
			int measuredHeight = d.getHeight();
			return new int[] { measuredWidth, measuredHeight };

		}

	}

	/**
	 * settingValues is replaced as a whole on every poll and is null if the request failed.
	 * otherNamespaceValues is keyed by namespace and rebuilt on every poll.
	 */
	Map<String, String> settingValues = null;
	Map<String, Map<String, String>> otherNamespaceValues = null;
	String myIP = null;
	boolean shouldUpdate = false;

	/**
	 * Runs on background threads, first in AsyncCaller and then on every poll. The own namespace
	 * is read first, then the other namespaces, then the dependencies.
	 */
	protected void getValuesForFields() {

		String controller = settingsXmlFile.split("\\.")[0];
		String params = controller + ".*";
		try {
			Logs.getInstance().createLog(
					"SettingsActivity -- getValuesForFields -- requesting values with "
							+ params);
			try {
				// A ParseException leaves the previous map in place, while an IOException inside
				// getData sets it to null.
				settingValues = getData(controller + ".*");
			} catch (ParseException e) {
				Logs.getInstance().createLog(
						" getValuesForFields -- An error occurred "
								+ e.toString());
			}
			Logs.getInstance().createLog(
					"SettingsActivity -- getValuesForFields -- Fetched values for "
							+ settingsXmlFile);

		} catch (NullPointerException ex) {

			Logs.getInstance()
					.createLog(
							"SettingsActivity -- getValuesForFields -- null pointer when fetching values in "
									+ settingsXmlFile);
		}

		// The own namespace is passed so that it is left out of the other-namespace requests.
		getOtherUdpNamespaces(controller);
		getDependencies();

	}

	/**
	 * Makes one "namespace.*" request per distinct namespace, other than controller, used by a
	 * text, dropdown, timer or timer_minutes field.
	 */
	public void getOtherUdpNamespaces(String controller) {
		// A fresh map on each call, so namespaces no longer used by any field drop out.
		otherNamespaceValues = new HashMap<String, Map<String, String>>();

		for (SettingSubMenu subMenu : settingMenu.getArraySettingSubMenu()) {

			for (SettingSubMenuField f : subMenu.getSettingSubMenuFields()) {

				// Only the four listed types are looked at. Fields of any other type are skipped
				// and the scan goes on with the next field.
				if (f.getFieldstype().equals("text")
						|| f.getFieldstype().equals("dropdown")
						|| f.getFieldstype().equals("timer")
						|| f.getFieldstype().equals("timer_minutes")) {

					String newController = f.getFieldudp().split("\\.")[0];

					if (!newController.equals(controller)) {

						Logs.getInstance().createLog("getting values from namespace - " + newController);
						// add to udp values, if not containing something

						if (otherNamespaceValues.get(newController) == null) {
							Map<String, String> m;
							try {
								m = getData(newController + ".*");
								otherNamespaceValues.put(newController, m);
							} catch (ParseException e) {
								Logs.getInstance().createLog("A parse exception happened in getting values from namespace " + newController);
							} catch (NullPointerException e) {
								Logs.getInstance().createLog("An exception happened fetching other udp namespaces -- " + e);
							}
						}
					}

				} else
					continue;

			}

		}

	}

	/**
	 * Sets each field's dependencySatisfied by comparing its dependency's current value with the
	 * value it expects. Values are cached per call, so a dependency shared by many fields costs
	 * one request.
	 */
	public void getDependencies() {

		Map<String, String> dependencyValues = new HashMap<String, String>();
		for (SettingSubMenu subMenu : settingMenu.getArraySettingSubMenu()) {

			for (SettingSubMenuField f : subMenu.getSettingSubMenuFields()) {

				String gstredVaule = dependencyValues.get(f
						.getUdpDependency());
				// A cached value is compared directly. For dependency "boiler.mode" with expected
				// "1" and a controller value "1", the field is satisfied.
				if (gstredVaule != null) {
					f.setDependencySatisfied(gstredVaule.equals(f
							.getUdpDependencyValue()));
				} else {
					gstredVaule = getUdpDependencyValueFromController(f);
					// A failed read marks the field unsatisfied and is not cached, so the next
					// field with the same dependency tries again.
					if (gstredVaule == null)
						f.setDependencySatisfied(false);
					else {
						dependencyValues.put(f.getUdpDependency(),
								gstredVaule);
						f.setDependencySatisfied(gstredVaule.equals(f
								.getUdpDependencyValue()));
					}
				}
			}

		}
	}

	/**
	 * Both failure kinds are logged and give null. updateMinMaxValues then leaves the affected
	 * fields without min/max.
	 */
	private Map<String, String> getMinMaxValues(String str) {

		try {

			Map<String, String> values = UDPService.getInstance()
					.MinMaxRequest(str);
			return values;
		} catch (IOException e) {
			Logs.getInstance()
					.createLog(
							"SettingsActivity -- updateMinMaxValues exception -- "
									+ e.toString());
		} catch (ParseException e) {
			Logs.getInstance()
					.createLog(
							"SettingsActivity -- updateMinMaxValues exception -- "
									+ e.toString());
		}
		return null;

	}

	/***
	 * Saves the value of the field in the controller in the background.
	 * 
	 * @param field
	 */
	public void saveValues(SettingSubMenuField field) {
		// Each save gets its own task. saveTask holds the newest, and an earlier one keeps
		// running.
		saveTask = new SaveSettingTask();
		saveTask.execute(field);

	}

	/**
	 * Returns "" when the field has no dependency, the controller value when the read works, and
	 * null when it fails. A field with no dependency is therefore satisfied only when its expected
	 * value is also "".
	 */
	public String getUdpDependencyValueFromController(SettingSubMenuField field) {

		if (!field.getUdpDependency().equals("")) {

			try {
				Logs.getInstance()
						.createLog(
								"Fetching udp dependency value from controller -- "
										+ field.getUdpDependency());
				// A null map from getData makes get throw. That is caught below and ends in the
				// null return.
				return getData(field.getUdpDependency()).get(
						field.getUdpDependency().split("\\.")[1]);
			} catch (ParseException e) {
				Logs.getInstance().createLog(
						"SettingsActivity -- Could not parse dependencyValue for -- "
								+ field.getFieldudp());
			} catch (NullPointerException ex) {
				Logs.getInstance().createLog(
						"SettingsActivity -- Null exception dependencyValue -- "
								+ field.getFieldudp());
			}
		} else
			return "";

		return null;
	}

	/**
	 * Everything is read-only while UDPService is read-only. Otherwise only a readOnly of "1"
	 * locks the field, and an empty or any other value leaves it editable.
	 */
	public boolean checkReadOnlyValue(SettingSubMenuField field) {

		if (UDPService.isReadOnly())
			return true;
		else
			return !field.getReadOnly().equals("") ? field.getReadOnly()
					.equals("1") : false;
	}

	public void showHelpBox(View v) {

		animateView(v);
		// TODO display message.
		Toast.makeText(SetupBaseActivity.this, "Not Implemented",
				Toast.LENGTH_SHORT).show();
	}

	

	/**
	 * A unit of exactly "(g)" forces 0 decimals on the field's min/max object itself and cuts the
	 * value at the point: "12.7" gives "12".
	 */
	public String checkForGramsUnit(SettingSubMenuField f, String value) {

		if (f.getFieldUnitTxt().equals("(g)")) {
			f.getMinMax().setDecimals(0);

			return value.split("\\.")[0];
		} else
			return value;
	};

	/**
	 * Linear search for the first field whose udp name is controller + "." + udpField. Returns
	 * null when none matches.
	 */
	public SettingSubMenuField findField(String controller, String udpField) {

		for (SettingSubMenu subMenu : settingMenu.getArraySettingSubMenu()) {

			for (SettingSubMenuField f : subMenu.getSettingSubMenuFields()) {

				if (f.Fieldudp.equals(controller + "." + udpField)) {

					return f;
				}
			}
		}
		return null;

	};

	public void backPressed(View view) {
		animateView(view);
		finish();
	}

	/**
	 * setBackgroundResource can replace the view's padding with the drawable's, so the padding is
	 * saved and put back. Returns the same view.
	 */
	@SuppressWarnings("deprecation")
	public View setBackgroundDrawable(View v, int id) {
		int paddingBottom = v.getPaddingBottom();
		int paddingRight = v.getPaddingRight();
		int paddingTop = v.getPaddingTop();
		int paddingLeft = v.getPaddingLeft();

		v.setBackgroundResource(id);

		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		return v;
	}

	/**
	 * The background color marks the auth level: "smith" gets the blue selector, "nbe" the red
	 * one, and no auth the green one. Any other auth value keeps the current background.
	 */
	public void makeFieldPrivilliges(TextView v, SettingSubMenuField field) {
		String auth = field.getAuth();
		if (!auth.equals("")) {
			if (auth.equals("smith")) {
				setBackgroundDrawable(v, R.drawable.spinner_blue_selector);
			} else if (auth.equals("nbe")) {
				setBackgroundDrawable(v, R.drawable.sppinner_red_selector);
			}
		} else {
			setBackgroundDrawable(v, R.drawable.spinner_selector_green);

		}

	}
	
	/**
	 * Fills a text field's view from the polled maps, registers it for refreshes and wires the
	 * slider/numpad editor unless the field is read-only.
	 */
	protected TextView makeTextField(SettingSubMenuField field, View v) {
		TextView edt = (TextView) v.findViewById(R.id.txtSpinnerBoiler1);
		makeFieldPrivilliges(edt, field);
		edt.setTag(field.getFieldudp());
		valueFields.add(edt);
		String controller = field.getFieldudp().split("\\.")[0];
		String parameterTemp = "" + field.getFieldudp().split("\\.")[1];
		if (!controller.equals(settingsXmlFile.split("\\.")[0])) {
			try {
				// A missing key gives the text "null", which fails parsing below and is logged,
				// leaving the view's text as inflated.
				String otherUdpValue = String.valueOf(otherNamespaceValues.get(controller).get(parameterTemp));
				field.setFieldValue(otherUdpValue);

				otherUdpValue = checkForGramsUnit(field, otherUdpValue);

				Integer decimals = field.getMinMax().getDecimals();

				// With zero decimals the integer part is parsed and shown: "-3.8" gives "-3". The
				// field keeps the unformatted value, not the text on screen.
				if (decimals.intValue() > 0) {
					edt.setText(getStringWithDecimals(otherUdpValue, decimals));
				} else {
					edt.setText(String.valueOf(Integer.parseInt(otherUdpValue.split("\\.")[0])));
				}
				field.setFieldValue(String.valueOf(otherUdpValue));
			} catch (NullPointerException ex) {
				Logs.getInstance().createLog("null pointer exception reading" + field.getFieldudp());
			} catch (NumberFormatException ex) {
				Logs.getInstance().createLog("NumberFormat exception reading" + field.getFieldudp());
			}
		} else {
			try {
				// A missing key makes value null, and the NullPointerException catch below logs
				// it.
				String value = checkForGramsUnit(field, settingValues.get(parameterTemp));
				Integer decimals = field.getMinMax().getDecimals();

				if (decimals.intValue() > 0) {
					edt.setText(getStringWithDecimals(value, decimals));
				} else {
					edt.setText(String.valueOf(Integer.parseInt(value.split("\\.")[0])));
				}
				edt.invalidate();

				field.setFieldValue(String.valueOf(value));

			} catch (NullPointerException ex) {
				Logs.getInstance().createLog("null pointer exception reading" + field.getFieldudp());
			} catch (NumberFormatException ex) {
				Logs.getInstance().createLog("NumberFormat exception reading" + field.getFieldudp());
			}
		}

		// Read-only fields are disabled with the read-only background and get no editor.
		if (checkReadOnlyValue(field)) {
			edt.setEnabled(false);
			setNewDrawable(edt, R.drawable.spinner_readonly2);
		} else {
			edt.setOnClickListener(new OnEditTextTouched(field, edt));
		}
		field.setEdt(edt);
		edt.invalidate();
		return edt;
		
	}

	/**
	 * A numpad field is built as a text field, then its click listener is replaced by a simple
	 * numeric input dialog. A field disabled as read-only by makeTextField still gets no clicks,
	 * because disabled views do not deliver them.
	 */
	protected TextView makeNumpad(final SettingSubMenuField f, View v){
		final TextView valueField = makeTextField(f, v);

		valueField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText edt = new EditText(SetupBaseActivity.this);
				// TYPE_CLASS_NUMBER without extra flags offers digits only, with no sign or
				// decimal point.
				edt.setInputType(InputType.TYPE_CLASS_NUMBER);
				edt.setText(f.getFieldValue());
				AlertDialog.Builder builder = new AlertDialog.Builder(SetupBaseActivity.this);
				builder.setView(edt);
				builder.setMessage(f.getFieldsTxtId());
				builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_save"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveNumPadValues(edt, f, valueField);
					}
				});
				
				builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
				
						
					}
				});
				builder.show();
				edt.requestFocus();
				// The cursor goes to the end of the prefilled value so typing appends to it.
				edt.setSelection(edt.getText().length());
			}
		});
		return valueField;
		
	}
	
	/**
	 * Accepts only a number inside [min, max], both ends included. Anything else opens an alert
	 * showing the allowed range and saves nothing. A valid value is formatted to the field's
	 * decimals, shown and saved. The keyboard is hidden in both cases.
	 */
	public void saveNumPadValues(EditText edt, SettingSubMenuField field,TextView valueField){
		String fieldValue = edt.getText().toString();
		boolean isNumeric = false;
		Double fieldValueDouble = 0.0;
		try{
			fieldValueDouble = Double.parseDouble(fieldValue);
			isNumeric = true;
		}catch(NumberFormatException ex){
			Logs.getInstance().createLog("invalid number entered in numpad - "+ex.toString());
		}
		if(!isNumeric || (fieldValueDouble < field.getMinMax().getMin()) || (fieldValueDouble > field.getMinMax().getMax())){
			AlertDialog.Builder alert = new AlertDialog.Builder(SetupBaseActivity.this);
			alert.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_not_valid_interval") + " " + field.getMinMax().getMin() + " - " + field.getMinMax().getMax());
			alert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null);
			alert.show();
		}else{
			// String.format follows the default locale, so a comma separator is turned into '.':
			// 12.345 with 1 decimal may format as "12,3" and is stored as "12.3".
			String formattedNumber = String.format("%." + field.getMinMax().getDecimals() + "f", fieldValueDouble).replace(",", ".");
			valueField.setText(formattedNumber);
			field.setFieldValue(formattedNumber);
			saveValues(field);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}
	// if dropdown field
    protected TextView makeDropdownField(SettingSubMenuField field, View fieldView ){
        
		// The text before the first dot selects the namespace map and the text after it is the
		// key.
		String controller = field.getFieldudp().split("\\.")[0];
		String parameter = "" + field.getFieldudp().split("\\.")[1];
		TextView edt = (TextView) fieldView.findViewById(R.id.txtSpinnerBoiler1);
		edt.setTag(field.getFieldudp());

		makeFieldPrivilliges(edt, field);
		edt.setTag(field.getFieldudp());
		field.setEdt(edt);
		// Registered before the value is read, so even a field that fails here is refreshed by
		// later polls.
		valueFields.add(edt);
		// check if field is from the same namespace.
		if (!controller.equals(settingsXmlFile.split("\\.")[0])) {
			// if not, then it is outside this dropdown

			try {
				// A missing key gives the text "null", which matches no option and is shown as it
				// is.
				String newValue = String.valueOf(otherNamespaceValues.get(
						controller).get(parameter));

				field.setFieldValue(newValue);
			} catch (NullPointerException ex) {
				System.out.print("Caught the NullPointerException");
			}

		} else {
			// the value is from the current namespace..
			try {

				field.setFieldValue(String.valueOf(settingValues.get(parameter)));
			} catch (NullPointerException ex) {
				System.out.print("Caught the NullPointerException");
			}
		}
		// Only the option set named by the field's fieldset is used. Its translated label replaces
		// the raw value when an option matches.
		for (final DropDownfieldsets drop : settingMenu
				.getArrayDropDownfieldsets()) {
			if (drop.getDropDownfieldsetsName().equals(field.getFieldset())) {
				try {

					DropDownfieldsetsFields drt = null;
					String strValue = field.getFieldValue();
					drt = drop.getFieldFromValue(strValue);

					if (drt != null)
						strValue = LanguageLoaderSingleton
								.getStringFromLanguage(drt
										.getDropDownfieldsetsFieldstxtid());
					// An off-screen list whose adapter is later shown in
					// OnEditTextTouchedForSpinner's dialog. The options are filtered by controller
					// type first.
					final ListView list = new ListView(getApplicationContext());

					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					DropDownArrayAdaptor dataAdapter = new DropDownArrayAdaptor(
							SetupBaseActivity.this,
							showTabletLayout() ? R.layout.tablet_row_gallery_list
									: R.layout.row_gallery_list,
							filterDropDownforVersion(drop
									.getDropDownfieldsetsFields()));

					list.setAdapter(dataAdapter);

					edt.setText(strValue);

					if (checkReadOnlyValue(field)) {
						edt.setEnabled(false);
						setNewDrawable(edt, R.drawable.spinner_readonly2);
					} else

						edt.setOnClickListener(new OnEditTextTouchedForSpinner(
								field, list, edt, drop));

				} catch (NullPointerException ex) {
					Logs.getInstance().createLog(
							"SettingsActivity -- Null exception reading from "
									+ field.getFieldudp());
				}
			}
		}
		return edt;
        
    }
	
	/**
	 * Keeps the options that have no type, or whose type is a prefix of the controller type: a
	 * type "A" option stays for controller type "AB", while a type "B" option is dropped.
	 */
	ArrayList<DropDownfieldsetsFields> filterDropDownforVersion(
			ArrayList<DropDownfieldsetsFields> fields) {
		ArrayList<DropDownfieldsetsFields> filtered = new ArrayList<DropDownfieldsetsFields>();
		String type = ControllerVersionManager.getType();
		for (DropDownfieldsetsFields f : fields)
			if (f.getType().equals("") || type.startsWith(f.getType()))
				filtered.add(f);
		return filtered;
	}


	/**
	 * Same padding-preserving background change as setBackgroundDrawable, without returning the
	 * view.
	 */
	@SuppressWarnings("deprecation")
	public void setNewDrawable(View v, int id) {
		int paddingBottom = v.getPaddingBottom();
		int paddingRight = v.getPaddingRight();
		int paddingTop = v.getPaddingTop();
		int paddingLeft = v.getPaddingLeft();

		v.setBackgroundResource(id);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * Returns the first registered value view whose tag equals the given udp name, or null.
	 */
	protected View getEdtByTag(String tag) {
		for (View v : valueFields) {
			if (v.getTag().toString().equals(tag))
				return v;
		}
		return null;
	}
	
	/**
	 * Numpad dialog for one field. It accepts a minus sign only when the field's minimum is below
	 * zero and enters the field's number of decimals.
	 */
	public class numpadAlert extends Builder {
		numpad nump;
		TextView edt;
		SettingSubMenuField field;
		private String infoText;

		public numpadAlert(Context context, final SettingSubMenuField field, final TextView edt,
				String info) {
			super(context);
			this.field = field;
			this.edt = edt;
			boolean allowNegativeNumbers = field.getMinMax().getMin() < 0;
			nump = new numpad(context, allowNegativeNumbers, info);
			// The numpad starts from the text currently on screen.
			nump.getEdt().setText(edt.getText());
			nump.setNumberOfDecicimals(field.getMinMax().getDecimals());
			this.setView(nump.getView());

			this.setPositiveButton(
					LanguageLoaderSingleton.getStringFromLanguage("lng_save"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// saveNumPadValues validates and saves. The event is then posted, with
							// the numpad text, whenever the edit was not made by the app, whatever
							// the validation decided.
							saveNumPadValues(nump.getEdt(), field, edt);
							
							if(!field.isAppClicked()){
								BusProvider.getInstance().post(new NumPadSavedEvent(field, nump.getEdt().getText().toString()));
							}

						}

					});
			this.setNegativeButton(
					LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Cancel puts the field's stored value back into the view, undoing any
							// live slider edit made before the numpad opened.
							edt.setText(field.getFieldValue());
						}
					});
		}

	}

}
