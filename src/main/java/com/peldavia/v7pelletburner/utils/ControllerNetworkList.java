/*
 * Builds a dialog that asks the controller which Wi-Fi networks it can see, lists them, and sends
 * the chosen network and password back to the controller. Construction runs init, which wires the
 * list, the buttons and the row clicks and then starts populateList. populateList writes
 * "wifi.networklist", reads it back ten seconds later and fills the shared wifiNetworkList that
 * the adapter displays. Picking an ordinary row opens a password prompt whose OK runs
 * setupWifiInController, while "RTB-" rows and the reset button run ResetWifi, which on success
 * may call resvertToAccessPoint. alertDialog is assigned only in show, and the row click handler
 * dismisses it, so the dialog must be opened through show.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldavia.adaptors.WifiListAdaptor;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ControllerSetRequest;
import com.peldavia.model.entities.ControllerSetResult;
import com.peldavia.model.entities.WifiNetworkAdaptorItem;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.networking.WifiTools.SetupWifiInControllerTask;
import com.peldavia.networking.WifiTools.WifiPasswordManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.networking.discovery.WifiControllerConnectionAdmin;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.networking.task.ReadValueTask;
import com.peldavia.networking.task.SetValueTask;
import com.peldavia.v7pelletburner.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class is the builder itself, so its own setters configure the dialog, and the fields hold
 * the views, list and listeners that the later callbacks share.
 */
public class ControllerNetworkList extends AlertDialog.Builder {
    /**
     * The same list object is handed to the adapter, so clearing or adding entries here changes
     * what the list view shows once notifyDataSetChanged runs.
     */
    private List<WifiNetworkAdaptorItem>    wifiNetworkList;

    private WifiListAdaptor                 adapter;
    /**
     * Set on each row click and read later by setupWifiInController and its callbacks, so it holds
     * the last tapped row even after the password prompt has closed.
     */
    private WifiNetworkAdaptorItem          selectedNetwork;

    private AlertDialog alertDialog;
    private ProgressBar progressBar;
    private ListView wifiListView;
    /**
     * True from the start of populateList until the read callback finishes, and refresh ignores
     * calls while it is true.
     */
    private boolean isRefreshing = false;
    private ResetWifi resetWifi;

    private Context context;

    private Boolean showTabletLayout;

    /**
     * Optional; ResetWifi checks it for null before calling it.
     */
    private OnUpdatedSSIDListener onUpdatedSSIDListener;

    public interface OnUpdatedSSIDListener {
        void onUpdated(String ssid);
    }

    private WifiPasswordManager passwordManager;

    /**
     * Handed to every connection admin this class creates, and when the same object also
     * implements OnConnectedListener it is used as the connected listener as well.
     */
    private EstablishConnectionTask.PasswordValidationListener passwordValidationListener;
    /**
     * The context and passwordManager are stored before init because init inflates the layout and
     * builds the adapter from the context, and the scan it starts looks up saved passwords through
     * passwordManager.
     */
    public ControllerNetworkList(Context applicationContext, boolean showTabletLayout) {
        super(applicationContext);
        this.showTabletLayout = showTabletLayout;
        passwordManager = new WifiPasswordManager(applicationContext);
        context = applicationContext;
        init();
    }

    @Override
    public AlertDialog show() {
        // super.show creates and displays the dialog; the result is kept so the row click handler
        // can dismiss it and so the neutral button can be rewired here.
        alertDialog = super.show();
        // On an "RTB-" network, init left the scan-again neutral button with a null listener, and
        // setting the button's own click listener after show replaces the dialog's default
        // handler, so refresh runs and the dialog stays open instead of closing.
        if(Utils.getCurrentSSID(context).startsWith("RTB-"))
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        return alertDialog;
    }

    public void init() {
        setCancelable(false);
        View layout;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        if(showTabletLayout)
            layout = inflater.inflate(R.layout.wifi_list_view, null);
        else
            layout = inflater.inflate(R.layout.wifi_list_view, null);
        setIcon(R.drawable.network_wifi);
        setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_router_connect_title"));

        wifiListView = (ListView) layout.findViewById(R.id.dialoglist);
        wifiNetworkList = new ArrayList<>();
        // The row layout is chosen from Utils.isTabletLayout, not from the showTabletLayout flag
        // passed to the constructor.
        adapter =
                new WifiListAdaptor(context, wifiNetworkList, Utils.isTabletLayout(context) ? R.layout.tab_wifi_list_item : R.layout.wifi_list_item);

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        wifiListView.setAdapter(adapter);


        // The branches are tested in order: SSID length, then the "RTB-" prefix, then whether the
        // row view is enabled, and only a row passing all three opens the password prompt.
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedNetwork = wifiNetworkList.get(position);
                adapter.setSelected(position);

                // Tested first, so a three-character SSID such as "abc" gets only the snackbar,
                // whatever prefix it has.
                if(selectedNetwork.getSSID().length() < 4){
                    Snackbar.make(view, LanguageLoaderSingleton.getStringFromLanguage("lng_controller_connect_ssid_too_short"), Snackbar.LENGTH_SHORT).show();
                } else if(selectedNetwork.getSSID().startsWith("RTB-")) {
                    // resetting wifi
                    resetWifi = new ResetWifi();
                    resetWifi.execute();
                } else if (!view.isEnabled()) {
                    // A row whose view is disabled only shows a toast; no prompt opens and nothing
                    // is sent.
                    Toast.makeText(getContext(), LanguageLoaderSingleton.getStringFromLanguage("lng_wifi_connect_signal_strength_too_low"), Toast.LENGTH_SHORT).show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The prompt starts masked and is prefilled with the password that
                    // populateList loaded from passwordManager for this SSID.
                    final EditText input = new CustomPasswordEditText(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(layoutParams);
                    input.setText(selectedNetwork.getPassword());
                    builder.setView(input);
                    input.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_ssid_passeword_here"));
                    builder.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_security"));
                    builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_password_ssid_edt"));
                    builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null);
                    // The text is read when OK is pressed, so anything typed after the prompt
                    // opened is what gets sent.
                    builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // called when ok is clicked
                            String password = input.getText().toString();
                            setupWifiInController(password);
                            removeKeyborad(input);
                        }
                    });
                    // The shown dialog is kept so the key listener below can press its OK button.
                    final AlertDialog temp_dialog = builder.show();
                    input.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            // Enter presses the prompt's OK button, and returning false lets the
                            // key event continue to the edit text.
                            if (i == KeyEvent.KEYCODE_ENTER) {
                                temp_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            }
                            return false;
                        }
                    });
                    // close this dialog
                    alertDialog.dismiss();
                }
            }
        });
        // Hides the progress bar; the builder's default button handling then closes the dialog.
        setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The dialog closes as with any builder button, and the reset request runs on its own in
        // ResetWifi.
        setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_reset_wifi"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetWifi = new ResetWifi();
                resetWifi.execute();
            }
        });
        // Sets the scan-again label first; on any network not starting with "RTB-" the next call
        // replaces it, so the neutral button is either scan again (rewired in show) or connect
        // direct to the access point.
        setNeutralButton(LanguageLoaderSingleton.getStringFromLanguage("lng_scan_again"), null);
        if(!Utils.getCurrentSSID(context).startsWith("RTB-"))
            setNeutralButton(LanguageLoaderSingleton.getStringFromLanguage("lng_connect_direct_to_ap"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resvertToAccessPoint();
                }
            });
        setView(layout);
        // The scan starts while the dialog is still being built, before show is called.
        populateList();
    }

    /**
     * Runs a two-step exchange: a SetValueTask writes "1" to "wifi.networklist", and once it
     * finishes a ReadValueTask reads the same key. The read is scheduled every time the set step
     * finishes, whatever errors list it reports.
     */
    private void populateList() {
        progressBar.setVisibility(View.VISIBLE);
        isRefreshing = true;
        ControllerSetRequest request = new ControllerSetRequest("wifi.networklist", "1");
        SetValueTask task = new SetValueTask(new SetValueTask.SetControllerValueListener() {
            @Override
            public void onFinished(ArrayList<ControllerSetResult> errors) {
                // postDelayed waits 10000 ms, that is ten seconds, before the read starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadValueTask readValueTask = new ReadValueTask(new ReadValueTask.ReadControllerValueListener() {
                            @Override
                            public void onFinished(AsyncTaskResult<Map<String, String>> result) {
                                // On a read error the stack trace is printed, the bar is hidden
                                // and the list keeps whatever it held before.
                                if(result.getError() != null) {
                                    result.getError().printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    // Each map entry is an SSID mapped to a numeric strength
                                    // string; for example, the entry ("HomeNet", "3") becomes a
                                    // row with strength 3 and any password saved for HomeNet.
                                    // Integer.parseInt throws NumberFormatException for a
                                    // non-numeric value.
                                    wifiNetworkList.clear();
                                    for (Map.Entry<String, String> entry : result.getResult().entrySet()){
                                        String ssid = entry.getKey();
                                        int strength = Integer.parseInt(entry.getValue());
                                        // Networks whose SSID starts with "RTB-" are skipped, so
                                        // they never appear as rows.
                                        if(ssid.startsWith("RTB-"))
                                            continue;
                                        WifiNetworkAdaptorItem temp =
                                                new WifiNetworkAdaptorItem(ssid, passwordManager.getPassword(ssid), strength);
                                        wifiNetworkList.add(temp);
                                        adapter.notifyDataSetChanged();
                                    }
                                    progressBar.setVisibility(View.GONE);
                                }
                                // Cleared after both the error and the success branch so refresh
                                // can start another scan.
                                isRefreshing = false;
                            }
                        });
                        readValueTask.execute("wifi.networklist");
                    }
                }, 10000);
            }
        });
        task.execute(request);
    }

    /**
     * Stores the typed password on the selected item and starts SetupWifiInControllerTask with
     * that SSID and password. Both the fail and the success callback record the SSID as the
     * current controller network.
     */
    private void setupWifiInController(String password) {
        selectedNetwork.setPassword(password);
        SetupWifiInControllerTask setupWifiInControllerTask =
                new SetupWifiInControllerTask(selectedNetwork.getSSID(), selectedNetwork.getPassword(),
                        getContext(), new SetupWifiInControllerTask.OnControllerWifiSetTaskListener() {
                    @Override
                    public void onControllerWifiSetFail(int errorCode) {
                        // The error code is turned into the dialog text by
                        // SetupWifiInControllerTask.mapCodeToMessage.
                        String message = SetupWifiInControllerTask.mapCodeToMessage(errorCode);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setIcon(R.drawable.ic_warning_white_24dp)
                                .setMessage(message).setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null).show();
                        ControllerWifiManager.setCurrentControllerNetwork(selectedNetwork.getSSID());
                    }

                    @Override
                    public void onControllerWifiSetSuccess() {
                        // After the toast, a second dialog offers to connect to the controller
                        // through the router network just set.
                        Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_wifi_success"), Toast.LENGTH_SHORT).show();
                        ControllerWifiManager.setCurrentControllerNetwork(selectedNetwork.getSSID());
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_router_network_recommended_header"));
                        builder.setIcon(R.drawable.network_wifi);
                        builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_router_network_recommended"));
                        builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_connect_cloud_button"),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ControllerConnectionAdmin.OnConnectedListener listener =
                                        (passwordValidationListener instanceof ControllerConnectionAdmin.OnConnectedListener) ?
                                                (ControllerConnectionAdmin.OnConnectedListener) passwordValidationListener : null;
                                // The admin gets the controller serial and password from
                                // UDPService, plus the SSID and password of the network that was
                                // just set.
                                WifiControllerConnectionAdmin admin =
                                        new WifiControllerConnectionAdmin(
                                                context, UDPService.getInstance().getControllerSerial(),
                                                selectedNetwork.getSSID(), selectedNetwork.getPassword());
                                admin.setPassword(UDPService.getInstance().getPassword());
                                admin.setPasswordValidationListener(passwordValidationListener);
                                admin.setOnConnectedListener(listener);
                                admin.connect();
                            }
                        });
                        builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ignore"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Do nothing.
                            }
                        });
                        builder.show();
                    }
                });
        setupWifiInControllerTask.execute();
        // The password is saved under the SSID right after the task is started, before its result
        // is known, so it is stored whether or not the setup succeeds.
        passwordManager.savePassword(selectedNetwork.getSSID(), password);
    }

    /**
     * Clears the rows and notifies the adapter before scanning so old entries disappear at once;
     * calls made while a scan is pending do nothing.
     */
    public void refresh(){
        if(!isRefreshing) {
            wifiNetworkList.clear();
            adapter.notifyDataSetChanged();
            populateList();
        }
    }
    /**
     * Sends setRequest("wifi.router", "NBE-,") through UDPService off the UI thread and reports
     * the outcome afterwards. A ParseException or IOException is logged and counts as failure.
     */
    public class ResetWifi extends AsyncTask<Void, Void, Void>{

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
         * background step has returned.
         */
        boolean success;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                success = UDPService.getInstance().setRequest("wifi.router", "NBE-,");
            } catch (ParseException e) {
                success = false;
                Logs.getInstance().createLog(e.toString());
            } catch (IOException e) {
                success = false;
                Logs.getInstance().createLog(e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the current controller network is cleared to "" and the listener, if any,
            // is told the SSID is now "".
            if(success){
                // success
                ControllerWifiManager.setCurrentControllerNetwork("");
                if(onUpdatedSSIDListener != null)
                    onUpdatedSSIDListener.onUpdated("");
                Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_reset_wifi_success"), Toast.LENGTH_SHORT).show();
                // Only when the phone is not already on an "RTB-" network does it switch to the
                // controller's access point, 5000 ms (five seconds) later.
                if(!Utils.getCurrentSSID(context).startsWith("RTB-")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resvertToAccessPoint();
                        }
                    }, 5000);
                }
            } else {
                // fail
                Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_reset_wifi_fail"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds an admin from MakeControllerAccessPointAdmin with just the controller serial, then
     * wires the password and listeners the same way as the connect button in setupWifiInController
     * before connecting.
     */
    public void resvertToAccessPoint(){
        ControllerConnectionAdmin.OnConnectedListener listener =
                (passwordValidationListener instanceof ControllerConnectionAdmin.OnConnectedListener) ?
                        (ControllerConnectionAdmin.OnConnectedListener) passwordValidationListener : null;

        WifiControllerConnectionAdmin admin =
                WifiControllerConnectionAdmin.MakeControllerAccessPointAdmin(
                        context,UDPService.getInstance().getControllerSerial());
        admin.setPassword(UDPService.getInstance().getPassword());
        admin.setPasswordValidationListener(passwordValidationListener);
        admin.setOnConnectedListener(listener);
        admin.connect();
    }
    /**
     * Hides the soft keyboard using the window token of the given view, with no flags.
     */
    private void removeKeyborad(View view){
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setOnUpdatedSSIDListener(OnUpdatedSSIDListener onUpdatedSSIDListener) {
        this.onUpdatedSSIDListener = onUpdatedSSIDListener;
    }
    /**
     * The listener is read when an admin is built, so it must be set before a connect or reset
     * starts in order to take effect.
     */
    public void setPasswordValidationListener(EstablishConnectionTask.PasswordValidationListener listener) {
        this.passwordValidationListener = listener;
    }
}
