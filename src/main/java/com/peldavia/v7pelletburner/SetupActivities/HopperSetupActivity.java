/*
 * Builds the hopper setup screen on top of SetupBaseActivity. initialize picks the settings XML
 * from the controller version and type, and the base class inflates the fields. This class then
 * adds two timer field types and a rule that locks the three auger amount fields while auto
 * calculation is on. One SnailTimer, held in countdown, drives both countdown text views;
 * updateTimer is the only place that replaces it, and it flags the old timer so that timer cancels
 * itself on its next tick. Numpad saves of auger capacity or consumption arrive through an Otto
 * subscription, which offers to copy the value to the partner field and then reloads all fields.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.events.NumPadSavedEvent;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerSetRequest;
import com.peldavia.model.entities.ControllerSetResult;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.task.SetValueTask;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.CustomButtonRegularSans;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class HopperSetupActivity extends SetupBaseActivity implements View.OnClickListener {
    private TextView externalFeedTextView;
    private RelativeLayout externalFeedView;
    /**
     * The dialog shown while the six-minute countdown runs; onPause and SnailTimer.onFinish
     * dismiss it only while it is showing.
     */
    AlertDialog countdownDiag;
    /**
     * The one live timer; it stays null until a timer field or the countdown dialog starts one,
     * which is why onStop checks for null.
     */
    SnailTimer countdown;
    /**
     * The views every tick of the current timer writes to: the seconds view of the timer field,
     * and the time-left label of the countdown dialog.
     */
    TextView countdownSecondsEdt;
    TextView countdownMinutesEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Hopper");

        externalFeedView = (RelativeLayout) findViewById(R.id.ext_feed);
        externalFeedTextView = (TextView) findViewById(R.id.ext_feed_text);

        externalFeedTextView.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_ext_feed"));
        // This throws NumberFormatException if the version string has a non-digit prefix. A null
        // version finishes the screen, as in initialize(). initialize() instead strips the first
        // character before parsing.
        if (ControllerVersionManager.getVer() == null) {
            finish();
            return;
        }
        // Only versions above 986 show the external feed row, so "987" shows it and "986" leaves
        // it as the layout defines it; the click listener is attached either way.
        int ver = Integer.parseInt(ControllerVersionManager.getVer());
        if (ver > 986) {
            externalFeedView.setVisibility(View.VISIBLE);
        }
        externalFeedView.setOnClickListener(this);

    }

    /**
     * Picks the settings XML before fields load. The number after the first character and the
     * whole version decide together. "984" gives 84, which is below 85, and 984 is below 999, so
     * the type string decides. "986" gives 86, and "1000" gives 0 but fails the below-999 test;
     * both take hopper.min.86.xml. In the type branch, a second character of '7', or "10" in
     * second and third place, takes hopper.min.86.xml only when the number is above 63; every
     * other case gets hopper.xml.
     */
    @Override
    protected void initialize() {
        String type = ControllerVersionManager.getType();
        String ver = ControllerVersionManager.getVer();
        if (ver == null) {
            finish();
            return;
        }
        int version = Integer.parseInt(ver.substring(1));
        try {
            if (version < 85 && Integer.parseInt(ver) < 999) {
                if (type.charAt(1) == '7') {
                    if (version > 63) {
                        settingsXmlFile = "hopper.min.86.xml";
                    } else {
                        settingsXmlFile = "hopper.xml";
                    }
                } else if (type.charAt(1) == '1' && type.charAt(2) == '0') {
                    if (version > 63) {
                        settingsXmlFile = "hopper.min.86.xml";
                    } else {
                        settingsXmlFile = "hopper.xml";
                    }
                } else {
                    settingsXmlFile = "hopper.xml";
                }
            } else {
                settingsXmlFile = "hopper.min.86.xml";
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            settingsXmlFile = "hopper.xml";
        }
    }

    @Override
    protected void onStop() {
        // Only flags the timer, so it cancels itself at its next tick rather than writing to the
        // views of a stopped screen.
        super.onStop();
        if (countdown != null)
            countdown.shouldStop = true;

    }

    /**
     * Runs checkAutoCalc once all fields exist, because it looks up the auger views by tag.
     */
    @Override
    public void finishedLoadingInflation() {
        super.finishedLoadingInflation();
        checkAutoCalc();
    }

    /**
     * Re-applies the lock when the auto calculation setting itself is saved, so the three auger
     * fields follow the new value at once.
     */
    @Override
    public void valuesSavedWithSuccess(SettingSubMenuField field) {
        super.valuesSavedWithSuccess(field);
        if (field.getFieldudp().equals("auger.auto_calculation")) {
            checkAutoCalc();
        }
    }

    /**
     * Appends the two timer field types to the end of the field list after the base class has
     * handled the field.
     */
    @Override
    public void LoadCustomView(SettingSubMenuField mf, int pos) {
        super.LoadCustomView(mf, pos);
        if (mf.getFieldstype().equals("timer")) {
            View ctf = MakeCountDownTimerField(mf);
            lvSubmenuFields.addView(ctf);
        }
        if (mf.getFieldstype().equals("timer_minutes")) {
            View ctf = MakeCountDownTimerMniutesField(mf);
            lvSubmenuFields.addView(ctf);
        }
    }


    /**
     * Locks or unlocks the three auger amount fields from the auto calculation value, read from
     * the field or, when that is null, from the auger namespace values. "0" enables them with the
     * green selector; any other value shows them read-only and disables them; null leaves their
     * state as it was.
     */
    public void checkAutoCalc() {
        SettingSubMenuField sfAuto = findField("auger", "auto_calculation");
        String valueauto = sfAuto.getFieldValue();
        if (valueauto == null && otherNamespaceValues != null) {
            valueauto = otherNamespaceValues.get("auger").get("auto_calculation");
        }
        View edt = getEdtByTag("auger.auger_10");
        View edt2 = getEdtByTag("auger.auger_50");
        View edt3 = getEdtByTag("auger.auger_100");
        // Padding is saved first and restored below because setting a new background can replace a
        // view's padding with the drawable's own.
        int lpad = edt.getPaddingLeft();
        int rpad = edt.getPaddingTop();
        int tpad = edt.getPaddingRight();
        int bpad = edt.getPaddingBottom();
        if (valueauto != null) {
            if (valueauto.equals("0")) {
                edt.setBackgroundResource(R.drawable.spinner_selector_green);
                edt2.setBackgroundResource(R.drawable.spinner_selector_green);
                edt3.setBackgroundResource(R.drawable.spinner_selector_green);
                edt.setEnabled(true);
                edt2.setEnabled(true);
                edt3.setEnabled(true);
            } else {
                setNewDrawable(edt, R.drawable.spinner_readonly2);
                setNewDrawable(edt2, R.drawable.spinner_readonly2);
                setNewDrawable(edt3, R.drawable.spinner_readonly2);
                edt.setEnabled(false);
                edt2.setEnabled(false);
                edt3.setEnabled(false);
            }
        }
        edt.setPadding(lpad, rpad, tpad, bpad);
        edt2.setPadding(lpad, rpad, tpad, bpad);
        edt3.setPadding(lpad, rpad, tpad, bpad);

    }

    /**
     * Builds the seconds timer field. Its value comes from the auger namespace, keyed by the part
     * of the field's udp after the dot, so a field "auger.x" reads key "x". That value is shown,
     * parsed as whole seconds and used to start a fresh timer, and a click opens the edit dialog
     * through OnCountDownTouched.
     */
    public View MakeCountDownTimerField(final SettingSubMenuField f) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(showTabletLayout() ? R.layout.tablet_countdown_timer_field : R.layout.countdown_timer_field, null);
        countdownSecondsEdt = (TextView) v.findViewById(R.id.value);
        ImageView imgHelp = (ImageView) v.findViewById(R.id.imgHelp);
        TextView txtFieldName = (TextView) v.findViewById(R.id.textViewFieldname);

        final String title = LanguageLoaderSingleton.getStringFromLanguage(f.getFieldsTxtId());
        final String text = LanguageLoaderSingleton.getStringFromLanguage(f.getFieldshelptxtid());
        txtFieldName.setText(title);
        f.setFieldValue(otherNamespaceValues.get("auger").get(f.getFieldudp().split("\\.")[1]));
        countdownSecondsEdt.setText(f.getFieldValue());

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTip(title, text);
            }

        });
        countdownSecondsEdt.setOnClickListener(new OnCountDownTouched(f, countdownSecondsEdt));

        long amm = Long.parseLong(f.getFieldValue());
        updateTimer(amm);
        // Read-only mode only changes the look here; the click handler itself refuses edits with a
        // toast.
        if (UDPService.isReadOnly()) {
            setNewDrawable(countdownSecondsEdt, R.drawable.spinner_readonly);
        }
        return v;
    }

    /**
     * Builds the button field that starts the six-minute countdown after a warning dialog;
     * read-only mode blocks it with a toast before any dialog opens.
     */
    public View MakeCountDownTimerMniutesField(final SettingSubMenuField f) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(showTabletLayout() ? R.layout.tablet_buttonfield : R.layout.buttonfield, null);
        CustomButtonRegularSans enterchangesBtn = (CustomButtonRegularSans) v.findViewById(R.id.the_button);
        final ImageView imgHelp = (ImageView) v.findViewById(R.id.imgHelp);
        TextView txtFieldName = (TextView) v.findViewById(R.id.textViewFieldname);
        // A detached placeholder gives timer ticks a view to write to until
        // createAlertDialogCountdown swaps in the dialog's label.
        countdownMinutesEdt = new TextView(this);


        final String title = LanguageLoaderSingleton.getStringFromLanguage(f.getFieldsTxtId());
        final String text = LanguageLoaderSingleton.getStringFromLanguage(f.getFieldshelptxtid());
        txtFieldName.setText(title);

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTip(title, text);
            }

        });


        enterchangesBtn.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_start_timer"));
        enterchangesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (UDPService.isReadOnly()) {
                    Toast.makeText(HopperSetupActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                    return;
                }

                new AlertDialog.Builder(HopperSetupActivity.this).setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_countdown_warning", true)).setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        createAlertDialogCountdown(f);
                    }
                }).setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                        .show();
            }
        });

        return v;
    }

    /**
     * Starts the countdown. It points countdownMinutesEdt at the dialog's label, restarts the
     * timer at 360 seconds, stores "360" in the field, saves it to the controller and shows the
     * dialog.
     */
    public void createAlertDialogCountdown(final SettingSubMenuField f) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.countdown_alarm_layout, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(HopperSetupActivity.this);
        adb.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_counting_down"));

        countdownMinutesEdt = (TextView) v.findViewById(R.id.timer_text);
        TextView timeleftlbl = (TextView) v.findViewById(R.id.time_left);
        timeleftlbl.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_left"));
        adb.setView(v);
        // Cancel writes and saves "0" and restarts the timer at 0 seconds. CountDownTimer finishes
        // that at once, so onFinish sets both views to "0".
        adb.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                f.setFieldValue("0");
                saveTask = new SaveSettingTask();
                saveTask.execute(f);
                updateTimer(0);
            }
        });
        // Six minutes, given in seconds as SnailTimer expects.
        long amm = 360;
        updateTimer(amm);
        f.setFieldValue(amm + "");
        saveTask = new SaveSettingTask();
        saveTask.execute(f);
        countdownDiag = adb.create();
        countdownDiag.show();
    }

    /**
     * Restarts the shared countdown at amount seconds. A still-running old timer is only flagged,
     * so it lives on until its next tick calls cancel; a finished one is left alone.
     */
    private void updateTimer(long amount) {
        if (countdown != null) {
            // stop the running countdown and mark it finished
            // before replacing it with a new one
            if (!countdown.finished) {
                countdown.shouldStop = true;
                countdown.finished = true;
            }
        }
        countdown = new SnailTimer(amount);
        countdown.start();
    }

    /**
     * Counts down in whole seconds with a tick each second, showing the remaining seconds on both
     * views; an amm of 360 runs 360000 ms. shouldStop is polled on each tick, and finished tells
     * updateTimer whether flagging is still needed.
     */
    public class SnailTimer extends CountDownTimer {
        public boolean shouldStop = false;
        public boolean finished = false;

        public SnailTimer(long amm) {
            super(amm * 1000, 1000);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            if (!shouldStop) {
                countdownSecondsEdt.setText("" + millisUntilFinished / 1000);
                countdownMinutesEdt.setText(": " + millisUntilFinished / 1000);
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Runs when the time elapses, not after cancel; it closes the countdown dialog if it
            // is still shown and zeroes both views.
            if (countdownDiag != null) {

                if (countdownDiag.isShowing()) countdownDiag.dismiss();
            }
            countdownSecondsEdt.setText("0");
            countdownMinutesEdt.setText("0");
            finished = true;
        }

    }

    /**
     * Edit handler for the seconds timer field. It keeps the base dialog but restarts the timer
     * from the saved value once that dialog closes or the numpad saves.
     */
    public class OnCountDownTouched extends SetupBaseActivity.OnEditTextTouched {

        public OnCountDownTouched(SettingSubMenuField field, TextView edt) {
            super(field, edt);
        }

        @Override
        public void onClick(View v) {
            if (UDPService.isReadOnly()) {
                Toast.makeText(HopperSetupActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                return;
            }
            super.onClick(v);
            // Every dismissal of alertDialog restarts the timer from the field's current value, so
            // an edit made in the dialog reaches the countdown.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateTimer(Long.parseLong(field.getFieldValue()));
                }
            });
        }

        @Override
        public void performNumpadClick() {
            // Gives the numpad button an action that opens a numpad, saves its value, restarts the
            // timer and then closes the edit dialog; this listener is set before the base method
            // runs.
            showNumpad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final numpadAlert numalert = new numpadAlert(HopperSetupActivity.this, field, edt, null);
                    numalert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_save"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            saveNumPadValues(numalert.nump.getEdt(), field, edt);
                            updateTimer(Long.parseLong(field.getFieldValue()));

                        }
                    });
                    numalert.show();
                    alertDialog.dismiss();
                }
            });
            super.performNumpadClick();
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // this is need as we dont want to create window leaks
        if (countdownDiag != null) {
            if (countdownDiag.isShowing()) {
                countdownDiag.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the external feed row is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.ext_feed:
                startActivity(new Intent(this, ExternalFeedSetupActivity.class));
                break;
        }
    }

    /**
     * Handles numpad saves for the two paired auger values. Saving hopper consumption or auger
     * capacity builds a listener that, on yes only, sends the same value to the partner field and
     * then reloads every field with the progress bar showing. No does nothing because both buttons
     * share the listener. No dialog appears for other fields, or for capacity when the consumption
     * field is absent.
     */
    @Subscribe
    public void onNumPadSaveEvent(final NumPadSavedEvent event) {
        final SettingSubMenuField field = event.getFieldUdp();
        DialogInterface.OnClickListener onClickListener = null;
        String otherName = "";
        String thisName = "";
        if (field.getFieldudp().equals("hopper.auger_consumption")) {

            final SettingSubMenuField otherField = findField("auger","auger_capacity");
            thisName = LanguageLoaderSingleton.getStringFromLanguage(field.getFieldsTxtId());
            otherName = LanguageLoaderSingleton.getStringFromLanguage(otherField.getFieldsTxtId());
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ControllerSetRequest request = new ControllerSetRequest(otherField.Fieldudp, event.getValue());
                        new SetValueTask(new SetValueTask.SetControllerValueListener() {
                            @Override
                            public void onFinished(ArrayList<ControllerSetResult> controllerSetResults) {

                                updater = new UdpateAllFields();
                                updater.execute();
                                progressBar.setVisibility(View.VISIBLE);

                            }
                        }).execute(request);
                    }
                }
            };
        }
        if (field.getFieldudp().equals("auger.auger_capacity")) {

            final SettingSubMenuField otherField = findField("hopper","auger_consumption");
            thisName = LanguageLoaderSingleton.getStringFromLanguage(field.getFieldsTxtId());

            if (otherField != null) {
                otherName = LanguageLoaderSingleton.getStringFromLanguage(otherField.getFieldsTxtId());
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // changed capacity -> apply the same value to consumption
                            ControllerSetRequest request = new ControllerSetRequest(otherField.Fieldudp, event.getValue());
                            new SetValueTask(new SetValueTask.SetControllerValueListener() {
                                @Override
                                public void onFinished(ArrayList<ControllerSetResult> controllerSetResults) {

                                    updater = new UdpateAllFields();
                                    updater.execute();
                                    progressBar.setVisibility(View.VISIBLE);

                                }
                            }).execute(request);
                        }
                    }
                };
            }
        }


        if (onClickListener != null) {
            String yes = LanguageLoaderSingleton.getStringFromLanguage("lng_ja");
            String no = LanguageLoaderSingleton.getStringFromLanguage("lng_nej");
            // The question reads prefix, this field's name, suffix, the partner's name and a
            // question mark, joined by spaces.
            String text = LanguageLoaderSingleton.getStringFromLanguage("lng_dialog_auger_changed_prefix") + " " + thisName + " " + LanguageLoaderSingleton.getStringFromLanguage("lng_dialog_auger_changed_suffix") + " " + otherName + "?";
            new AlertDialog.Builder(this)
                    .setMessage(text)
                    .setPositiveButton(yes, onClickListener)
                    .setNegativeButton(no, onClickListener)
                    .show();
        }
    }
}
