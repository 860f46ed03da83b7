/*
 * Shows notification settings read from notifications.xml as one row per field, in cards spread
 * over two columns on tablets or one column on phones, and keeps the row values in step with a
 * cloud service. onCreate builds the rows and records each value TextView under its field's udp
 * key. onStart runs a fetch behind a progress dialog and then starts a polling loop in which each
 * finished fetch schedules the next one three seconds later. Tapping an editable row opens a list
 * or text dialog; the chosen value is stored in the field and sent by a background task that
 * reports failure in a dialog. onStop drops the pending poll and cancels the running fetch.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SettingMenu;
import com.peldavia.model.entities.DropDownfieldsets;
import com.peldavia.model.entities.DropDownfieldsetsFields;
import com.peldavia.model.entities.SettingSubMenu;
import com.peldavia.model.entities.SettingSubMenuField;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.helper.StokerCloudService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsActivity extends BaseActivity {

    SettingMenu settingsMenu;
    /**
     * Every value TextView, in the order the rows were built.
     */
    List<View> valueFields;
    /**
     * Field-list container for each submenu, keyed by title id; on a duplicate title the first
     * container stays.
     */
    Map<String, View> submenuFields;
    /**
     * Value TextView per field udp key, read on the UI thread by onProgressUpdate; a later field
     * with the same key replaces the earlier entry, so only that row gets updates.
     */
    Map<String, TextView> fieldValueTextFields;

    /**
     * Only the newest fetch is held here, because each poll replaces it, so stopBackGroundChecker
     * can cancel just that one.
     */
    AsyncTask<Void, String, Void> taskGet;
    AsyncTask<Void, Void, Void> taskSet;


    Handler mHandler;
    Runnable mRunnable;

    /**
     * Stays non-null after the first error, so repeated fetch failures never stack more than one
     * dialog.
     */
    AlertDialog ad = null;

    SettingSubMenuField infoField = null;

    /**
     * Called from the fetch's background thread, hence the hop to the UI thread; the dialog cannot
     * be cancelled, and its only button closes the activity.
     */
    public void onError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    ad = new AlertDialog.Builder(NotificationsActivity.this)
                            .setCancelable(false)
                            .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_no_cloud_connection"))
                            .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    finish();
                                }
                            })
                            .show();
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valueFields = new ArrayList<View>();
        submenuFields = new HashMap<String, View>();
        fieldValueTextFields = new HashMap<String, TextView>();
        // Must run before LoadViews, which iterates this menu.
        settingsMenu = SettingMenu.getSettingsFromXml(getApplicationContext(), "notifications.xml");
        // Built once, so a second visit adds no rows; fieldValueTextFields must be filled before
        // the fetch publishes values into it.
        LoadViews();


        ((TextView) v.findViewById(R.id.txtHeaderTop)).setText(LanguageLoaderSingleton.getStringFromLanguage(settingsMenu.getMenuName()));
        ((TextView) v.findViewById(R.id.txtBack)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));


    }

    @Override
    protected void onResume() {
        super.onResume();

        //Track screen views
        App.getApp().trackScreenView("Notifications");

    }


    /**
     * On tablets the submenus alternate between the two containers, so the first goes left, the
     * second right and the third left again; on phones every submenu goes into the left container
     * in menu order. Each submenu's fields are added to the container that loadSubView returns.
     */
    public void LoadViews() {
        Logs.getInstance().createLog("Loading views..");

        boolean left = true;
        LinearLayout leftLayout = (LinearLayout) v.findViewById(R.id.main_container);
        LinearLayout rightLayout = (LinearLayout) v.findViewById(R.id.main_container2);

        for (SettingSubMenu subMenu : settingsMenu.getArraySettingSubMenu()) {
            LinearLayout usingThisLayout = left ? leftLayout : rightLayout;
            //If this is not a tablet, use only the left to get top to bottom rendering
            if (!showTabletLayout())
                usingThisLayout = leftLayout;
            LinearLayout lvvv = loadSubView(usingThisLayout, subMenu);
            // Toggled on phones too, where the override above makes it have no effect.
            left = !left;

            for (SettingSubMenuField field : subMenu.getSettingSubMenuFields()) {
                loadSubViewField(lvvv, field);
            }

        }

    }

    public LinearLayout loadSubView(LinearLayout lay, SettingSubMenu sub) {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(showTabletLayout() ? R.layout.tablet_bookingmainview : R.layout.bookingmainview, null);
        // The card's width comes from the screen width, halved on tablets and used whole on
        // phones, less 20 px in both cases: a 1200 px tablet gives 580 px and a 720 px phone gives
        // 700 px. The String round trip leaves the int unchanged.
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.rlcont);

        //Leave room for the margins.
        if (showTabletLayout())
            ll.getLayoutParams().width = Integer.valueOf(String.valueOf(getScreenSize()[0] / 2)) - 20;
        else
            ll.getLayoutParams().width = Integer.valueOf(String.valueOf(getScreenSize()[0])) - 20;

        ll.invalidate();

        lay.addView(view);

        TextView submenuTitle = (TextView) view.findViewById(R.id.txtTItle);
        submenuTitle.setText(sub.getTxtId());

        LinearLayout llFields = (LinearLayout) view.findViewById(R.id.lvSubmenuFields);
        // A repeated title still gets its own card, which is returned to the caller, but the map
        // keeps the first card.
        if (!submenuFields.containsKey(sub.getTxtId())) {
            submenuFields.put(sub.getTxtId(), llFields);
        }
        return llFields;

    }

    /**
     * Builds one row with a name label, a help icon and a value TextView tagged with the field's
     * url. The row is wired for editing unless checkReadonly says otherwise, and it is registered
     * for background updates under the field's udp key.
     */
    public void loadSubViewField(LinearLayout lay, final SettingSubMenuField f) {

        Logs.getInstance().createLog("Loading view for " + f.getFieldsTxtId());


        // Compared against the translated text, so the match depends on the current language.
        if (f.getFieldsTxtId().equals(LanguageLoaderSingleton.getStringFromLanguage("lng_notifications_info"))) {
            infoField = f;
        }

        View view = getLayoutInflater().inflate(showTabletLayout() ? R.layout.tablet_notification_field_layout : R.layout.setup_row, null);

        TextView t = (TextView) view.findViewById(R.id.textViewFieldname);
        t.setSingleLine(false);
        ImageView img = (ImageView) view.findViewById(R.id.imgHelp);
        TextView valueT = (TextView) view.findViewById(R.id.txtSpinnerBoiler1);
        valueT.setTag(f.getUrl());

        valueFields.add(valueT);

        t.setText(f.getFieldsTxtId());

        // The literal string "null" means the field has no help text, so the icon is hidden.
        if (!f.getFieldshelptxtid().equals("null"))
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTip(f.getFieldsTxtId(), f.getFieldshelptxtid());
                }
            });
        else
            img.setVisibility(View.GONE);


        //Set default or current value
        try {
            // For a field with no matching fieldset this shows the translated Off label until the
            // first fetch replaces it.
            valueT.setText(getTextFromfieldset(f));
        } catch (Exception e) {
        }

        // Read-only rows get no click listener; setNewDrawable swaps their background without
        // losing padding.
        if (checkReadonly(f)) {
            valueT.setEnabled(false);
            setNewDrawable(valueT, R.drawable.spinner_readonly2);
        } else {
            valueT.setOnClickListener(new OnValueClickedListener(f, valueT));
        }

        //Add to list for back ground updating.
        fieldValueTextFields.put(f.getFieldudp(), valueT);

        lay.addView(view);
    }


    /**
     * One listener per editable row, holding the field and its value view. fieldSet is refilled on
     * every dropdown tap, so the index that onDataSelected receives refers to the list that was
     * last shown.
     */
    public class OnValueClickedListener implements View.OnClickListener, DataListDialogFragment.DataDialogListener {
        SettingSubMenuField field;
        TextView valueView;
        ArrayList<DropDownfieldsetsFields> fieldSet;

        public OnValueClickedListener(SettingSubMenuField field, TextView valueView) {
            this.field = field;
            this.valueView = valueView;
        }


        @Override
        public void onClick(View view) {

            String type = field.getFieldstype();

            // Field types other than "dropdown" and "text" do nothing on tap.
            if (type.equals("dropdown")) {
                String[] data;
                // Labels are taken in fieldset order, so position i in the dialog maps back to
                // fieldSet.get(i).
                fieldSet = getFieldsetFromField(field).getDropDownfieldsetsFields();
                data = new String[fieldSet.size()];
                for (int i = 0; i < fieldSet.size(); i++) {
                    data[i] = fieldSet.get(i).getDropDownfieldsetsFieldstxtid();
                }

                // The current label is passed so the dialog can show which entry is selected now.
                showDataListDialog(data, field.FieldsTxtId, getTextFromfieldset(field));

            } else if (type.equals("text")) {
                showTextInput();
            }

        }

        /**
         * Opens a one-line input filled with the current value; OK stores the text in the field,
         * sends it and updates the row at once.
         */
        public void showTextInput() {
            // Set an EditText view to get user input
            final EditText input = new EditText(NotificationsActivity.this);
            input.setSingleLine(true);
            input.setText(field.getFieldValue());


            AlertDialog.Builder alert = new AlertDialog.Builder(NotificationsActivity.this);


            alert.setView(input);
            alert.setTitle(field.getFieldsTxtId());
            alert.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    field.setFieldValue(value);
                    // setValue reads the field's value in its constructor, so setFieldValue has to
                    // run before it is created.
                    taskSet = new setValue(field);
                    taskSet.execute();

                    // The row shows the new text without waiting for the send. A failure is
                    // reported only by the error dialog, and the next poll rewrites the row with
                    // the cloud value.
                    valueView.setText(value);
                    checkIfShouldHideChildNotifications();
                }
            });

            alert.show();

        }

        private void showDataListDialog(String[] data, String title, String currentValue) {
            FragmentManager fm = getSupportFragmentManager();
            DataListDialogFragment CountryListDialog = new DataListDialogFragment();
            CountryListDialog.setDataDialogListener(this);
            Bundle args = new Bundle();
            args.putStringArray("data", data);
            args.putString("title", title);
            args.putString("currentValue", currentValue);
            args.putString("currentValueWithHeader", LanguageLoaderSingleton.getStringFromLanguage("lng_current_selected") + " " + currentValue);
            CountryListDialog.setArguments(args);
            // The list entries, title and current value go to the fragment as arguments; the
            // selection returns through onDataSelected.
            CountryListDialog.show(fm, "fragment_country_list");
        }

        @Override
        public void onDataSelected(int index) {
            // The stored value is the option's value, not its label, so the row text is looked up
            // again below.
            field.setFieldValue(fieldSet.get(index).getDropDownfieldsetsFieldsvalue());
            taskSet = new setValue(field);
            taskSet.execute();

            valueView.setText(getTextFromfieldset(field));

            checkIfShouldHideChildNotifications();

        }
    }


    /**
     * returns the fieldset that matches the set name provided from field.
     */
    public DropDownfieldsets getFieldsetFromField(SettingSubMenuField field) {
        for (DropDownfieldsets f : settingsMenu.getArrayDropDownfieldsets()) {
            if (f.getDropDownfieldsetsName().equals(field.getFieldset()))
                return f;
        }
        return null;
    }

    /**
     * Any exception in the lookup chain, such as no fieldset or no option for the value, falls
     * through to the translated Off label; a text field with no fieldset therefore gives Off.
     */
    public String getTextFromfieldset(SettingSubMenuField f) {
        try {
            return getFieldsetFromField(f).getFieldFromValue(f.getFieldValue()).getDropDownfieldsetsFieldstxtid();
        } catch (Exception e) {
        }

        return LanguageLoaderSingleton.getStringFromLanguage("lng_Off");
    }

    @Override
    protected View getInflatedView() {
        // The tablet and phone layouts are picked by the same test used for the rows, and the view
        // is inflated with no parent.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mInflater.inflate(showTabletLayout() ? R.layout.activity_notifications : R.layout.activity_notifications_mobile, null, false);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Use progress bar while fetching
        final ProgressDialog diag = new ProgressDialog(this);
        diag.show();
        //Fetch current values first.
        taskGet = new GetCurrentNotificationValues(settingsMenu) {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                startBackgroundUpdater();
                diag.dismiss();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                diag.dismiss();
            }
        };
        taskGet.execute();


    }

    /**
     * Each poll runs a new fetch whose onPostExecute posts the same runnable again 3000 ms later,
     * so fetches never overlap and the three seconds are counted from the end of each fetch. The
     * Handler belongs to the thread that calls this method.
     */
    public void startBackgroundUpdater() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Logs.getInstance().createLog("Running background checker");

                // Captured because inside the anonymous task "this" refers to the task, not the
                // runnable.
                final Runnable self = this;
                taskGet = new GetCurrentNotificationValues(settingsMenu) {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        //Schedule the next refresh once this one is done
                        mHandler.postDelayed(self, 3000);
                        checkIfShouldHideChildNotifications();
                    }
                };
                taskGet.execute();

            }
        };

        //Start updater
        mHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Removing the callback stops a poll that is waiting to run.
     */
    public void stopBackGroundChecker() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // A fetch already running is cancelled too, so it neither reposts nor starts polling.
        if (taskGet != null) taskGet.cancel(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopBackGroundChecker();
    }

    /**
     * Animates the tapped view, then does the normal back handling.
     */
    public void backPressed(View view) {
        animateView(view);
        this.onBackPressed();
    }

    /**
     * Shows a help dialog with a title and message; the OK button, a tap outside or the back key
     * closes it.
     */
    protected void showTip(String title, String msg) {
        Logs.getInstance().createLog("Show Tip With Text :  ", String.valueOf(title));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dailog_tip);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        TextView text = (TextView) dialog
                .findViewById(R.id.txtTIP);
        text.setText(msg);
        TextView titleTxt = (TextView) dialog
                .findViewById(R.id.txtHelpTitle);
        titleTxt.setText(title);


        Button dialogButton = (Button) dialog.findViewById(R.id.btnOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /***
     * get the screen width and height in pixels
     * @return int array
     */
    public int[] getScreenSize() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            return new int[]{size.x, size.y};
        } else {
            Display d = w.getDefaultDisplay();
            return new int[]{d.getWidth(), d.getHeight()};
        }
    }

    /**
     * Determine if the selected field is read only or not
     */
    public boolean checkReadonly(SettingSubMenuField slareSubMenuField) {
        if (UDPService.isReadOnly())
            return true;
        if (!slareSubMenuField.getReadOnly().equals("")) {
            if (slareSubMenuField.getReadOnly().equals("1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Padding is saved before the background change and restored after it, because a background
     * drawable can replace the view's padding with its own.
     */
    public void setNewDrawable(View view, int res) {

        int pl = view.getPaddingLeft();
        int pt = view.getPaddingTop();
        int pr = view.getPaddingRight();
        int pb = view.getPaddingBottom();
        view.setBackgroundResource(res);
        view.setPadding(pl, pt, pr, pb);

    }

    public void checkIfShouldHideChildNotifications() {
    }

    /**
     * Sends one field's value to the cloud with a progress dialog shown. The value is captured
     * when the task is created, and success is set in the background and read in onPostExecute to
     * decide whether to show the error dialog.
     */
    public class setValue extends AsyncTask<Void, Void, Void> {
        StokerCloudService stokerCloudService;
        ProgressDialog diag;
        SettingSubMenuField field;
        String value;

        boolean success = false;

        public setValue(SettingSubMenuField field) {
            stokerCloudService = new StokerCloudService(UDPService.getInstance());
            this.field = field;
            this.value = field.getFieldValue();
        }


        /**
         * Any exception from setNotifications counts as a failure.
         */
        protected Void setTheValue() {
            try {
                stokerCloudService.setNotifications(field.getFieldudp(), value);
                success = true;
            } catch (Exception e) {
                success = false;
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setTheValue();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            diag = new ProgressDialog(NotificationsActivity.this);
            diag.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            diag.dismiss();
            if (!success) {
                showSetError();
            }
        }

        public void showSetError() {
            new AlertDialog.Builder(NotificationsActivity.this)
                    .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_could_not_set_cloud_value"))
                    .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null)
                    .show();
        }
    }

    /**
     * Fetches all notifications once and then reads the status of each field that has a udp key,
     * storing it in the field. It publishes the udp key with the display text to the UI thread:
     * the fieldset label for dropdowns and the raw value otherwise. A failure on one field is
     * logged and skipped; a failure outside that ends the pass and calls onError.
     */
    public class GetCurrentNotificationValues extends AsyncTask<Void, String, Void> {
        SettingMenu settingMenu;
        StokerCloudService stokerCloudService;

        public GetCurrentNotificationValues(SettingMenu settingMenu) {
            this.settingMenu = settingMenu;
            stokerCloudService = new StokerCloudService(UDPService.getInstance());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                stokerCloudService.fetchNotificationsOnline();

                // Iterates the activity's menu, which holds the same objects the rows were built
                // from.
                for (SettingSubMenu subMenu : settingsMenu.getArraySettingSubMenu()) {
                    for (SettingSubMenuField field : subMenu.getSettingSubMenuFields()) {

                        // Fields without a udp key are not backed by the cloud and are skipped.
                        if ("".equals(field.getFieldudp())) {
                            continue;
                        }

                        Logs.getInstance().createLog("Found a notification item: " + field.getFieldsTxtId());

                        String value = "";
                        try {
                            value = stokerCloudService.getNotificationStatus(field.getFieldudp());
                            field.setFieldValue(value);

                            // Values are published only for keys that have a row, although the
                            // field value is still updated.
                            if (fieldValueTextFields.containsKey(field.getFieldudp())) {
                                if (field.getFieldstype().equals("dropdown"))
                                    publishProgress(field.getFieldudp(), getTextFromfieldset(field));
                                else
                                    publishProgress(field.getFieldudp(), field.getFieldValue());
                            }
                        } catch (Exception e) {
                            Logs.getInstance().createLog("Could not wright item value");
                        }

                    }
                }

            } catch (Exception ex) {
                onError();

                Logs.getInstance().createLog("Error fetching notification status -- " + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
            // strings[0] is the udp key and strings[1] the text; the null check covers a key that
            // has no view.
            TextView fieldview = fieldValueTextFields.get(strings[0]);
            if (fieldview != null) {
                fieldview.setText(strings[1]);
                Logs.getInstance().createLog("Udated " + strings[0] + " with value " + strings[1]);
            }
        }
    }

}
