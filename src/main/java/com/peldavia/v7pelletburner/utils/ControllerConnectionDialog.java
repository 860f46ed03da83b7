/*
 * Builds the dialog for connecting to a controller, either by tapping one found by discovery or by
 * typing a serial and password. As a Discovery.ControllerListener it receives onStart,
 * onControllerFound and onDiscoveryFinished, which update the progress area and rebuild the list
 * from controllerConnectionAdminList. That list is shared state: list positions index into it, and
 * the positive button searches it by serial. The validation and connected listeners set beforehand
 * are handed to whichever connection admin is chosen before connect is called. ad exists only
 * after show, so earlier button-text updates are skipped.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.networking.WifiTools.WifiPasswordManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;
import com.peldavia.networking.discovery.Discovery;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.networking.discovery.LocalConnectionAdmin;
import com.peldavia.networking.discovery.WifiControllerConnectionAdmin;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;
import java.util.List;

public class ControllerConnectionDialog extends AlertDialog.Builder implements Discovery.ControllerListener {

    View view;
    private EditText serialedt, passwordedt;
    private TextView serialtxt, passwordtxt, progressText;
    /**
     * Discovered connection admins, in the same order as the rows of controlBoxSerialsAdapter.
     */
    private List<ControllerConnectionAdmin> controllerConnectionAdminList;
    private AlertDialog ad;
    private Button listHeader;

    private ArrayAdapter<String> controlBoxSerialsAdapter;

    private ArrayAdapter<String> controlBox;

    private ProgressBar progressDiag;
    private ListView controllerList;
    private ImageView warningIcon;
    private EstablishConnectionTask.PasswordValidationListener validationListener;
    private ControllerConnectionAdmin.OnConnectedListener onConnectedListener;

    public void setValidationListener(EstablishConnectionTask.PasswordValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    public void setOnConnectedListener(ControllerConnectionAdmin.OnConnectedListener onConnectedListener) {
        this.onConnectedListener = onConnectedListener;
    }

    /**
     * Inflates the layout and looks up its views once; the dialog cannot be cancelled by back or
     * outside taps, only through the cancel button, which calls the dismissed hook.
     */
    public ControllerConnectionDialog(Context context){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view =  inflater.inflate(R.layout.stokercloud_connect_dialog, null);
        serialedt = (EditText) view.findViewById(R.id.serialedt);
        progressDiag = (ProgressBar) view.findViewById(R.id.disc_search_progress);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        serialtxt = (TextView) view.findViewById(R.id.serialtxt);
        passwordedt = (EditText) view.findViewById(R.id.passwordedt);
        passwordtxt = (TextView) view.findViewById(R.id.passwordtxt);

        controllerList = (ListView) view.findViewById(R.id.controller_list);
        listHeader = (Button) view.findViewById(R.id.list_header);

        controllerConnectionAdminList = new ArrayList<>();
        warningIcon = (ImageView) view.findViewById(R.id.warning_icon);

        setCancelable(false);
        listHeader.setVisibility(View.GONE);

        setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissed();
            }
        });
    }

    public void makeControllerList(List<ControllerConnectionAdmin> controllersList){
        // Adapters are rebuilt from scratch on every call, so each discovery result redraws the
        // whole list from this list.
        this.controllerConnectionAdminList = controllersList;

        controlBoxSerialsAdapter = new ArrayAdapter<>(getContext(), R.layout.discover_list_item);
        controlBox = new ArrayAdapter<>(getContext(), R.layout.discover_list_item);

        for (ControllerConnectionAdmin controllerConnectionAdmin : controllersList) {
            // Each row reads serial, space, identifier, passed through the language lookup; row
            // order matches the admin list, which the click handler relies on.
            controlBoxSerialsAdapter.add(LanguageLoaderSingleton.getStringFromLanguage(controllerConnectionAdmin.getSerial() + " " + controllerConnectionAdmin.getIdentifier()));
        }
        // Re-evaluates the positive button label now that the set of found serials has changed.
        checkIfShouldChangeButtonText(serialedt.getText().toString());

        if(controlBoxSerialsAdapter.isEmpty()){
            listHeader.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_no_boiler_found"));
            warningIcon.setVisibility(View.VISIBLE);
        }else{
            controllerList.setVisibility(View.VISIBLE);
        }
        controllerList.setAdapter(controlBoxSerialsAdapter);

        controllerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logs.getInstance().createLog("chose controller from list");
                // Position maps straight into the admin list because rows were added in list
                // order.
                ControllerConnectionAdmin admin = controllerConnectionAdminList.get(position);

                // Uses the password saved under password_for_ plus the serial, and marks the
                // connection read-only when the stored flag for that serial is 1.
                String password = SecurePreferences.getStringPreference(getContext(), "password_for_" + admin.getSerial());
                admin.setPassword(password);
                if(SecurePreferences.getIntPreference(getContext(), EstablishConnectionTask.readOnlyPref + admin.getSerial()) == 1){
                    admin.setReadOnly(true);
                }

                admin.setPasswordValidationListener(validationListener);
                // Prefers the explicit connected listener, else the validation listener when it
                // also implements OnConnectedListener, else null.
                admin.setOnConnectedListener(onConnectedListener != null ? onConnectedListener : (validationListener instanceof ControllerConnectionAdmin.OnConnectedListener ? (ControllerConnectionAdmin.OnConnectedListener)validationListener: null));

                admin.connect();

                if(ad != null){
                    ad.dismiss();
                }
            }
        });

        controlBoxSerialsAdapter.setNotifyOnChange(true);
        controlBox.setNotifyOnChange(true);
    }

    @Override
    public AlertDialog show(){
        initReceiver();
        setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_connect_cloud_txt"));
        setIcon(R.drawable.ic_launcher);

        passwordtxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_password"));
        serialtxt.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_serial"));
        passwordedt.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_password"));
        serialedt.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_serial"));

        listHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_discovery_list_header"));



        passwordedt.setTypeface(Typeface.DEFAULT);
        passwordedt.setTransformationMethod(new PasswordTransformationMethod());
        // Enter on the password field, on key release, triggers the positive button; returning
        // false lets the key event continue. ad is set further down in show, before any key can
        // reach this field.
        passwordedt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });


        // Starts with the not-found label; checkIfShouldChangeButtonText switches it once a typed
        // serial matches a discovered one.
        setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_controller_not_found_button_text"), new Listener());

        // Prefills the last used serial and its saved password, with the cursor at the end of the
        // serial.
        String controllerSerial = SecurePreferences.getStringPreference(getContext(), "controllerSerial");
        String pass = SecurePreferences.getStringPreference(getContext(), "password_for_" + controllerSerial);


        if(!controllerSerial.equals("")){
            serialedt.setText(controllerSerial);
            serialedt.setSelection(serialedt.getText().length());
            if(!pass.equals("")){
                passwordedt.setText(pass);
            }
        }

        // Attached after the prefill so setting the saved serial does not fire it; each later edit
        // relabels the button and replaces the password field with the one saved for the typed
        // serial.
        serialedt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("textChanged", "before " + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIfShouldChangeButtonText(s.toString());
                String password = SecurePreferences.getStringPreference(getContext(), "password_for_" + s.toString());
                passwordedt.setText(password);
            }
        });

        setView(view);
        // super.show creates the AlertDialog; keeping it in ad lets the key listener and button
        // relabeling reach the positive button.
        ad = super.show();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return ad;
    }

    public void checkIfShouldChangeButtonText(String currentText){
        // Nothing to compare before the first discovery result builds the adapter.
        if(controlBoxSerialsAdapter == null){return;}
        boolean found = false;

        //check if current controller has been found
        for(int i = 0; i < controlBoxSerialsAdapter.getCount(); i++){
            // Compares only the text before the first "(" with surrounding spaces removed, so a
            // row "ABC (x)" compares as "ABC".
            String item = controlBoxSerialsAdapter.getItem(i).split("\\(")[0].trim();
            if(item.equals(currentText)){
                found = true;
            }
        }

        // The label can only change once show has created ad; before that only the match is
        // computed.
        if(ad != null){
            if(found){
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_controller_found_button_text"));
            }else{
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_controller_not_found_button_text"));
            }
        }
    }

    @Override
    public void onStart() {
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_searching_disc"));
        progressDiag.setVisibility(View.VISIBLE);
    }

    @Override
    public void onControllerFound(ControllerConnectionAdmin controllerConnectionAdmin) {
        // A WiFi admin for the controller whose access point the device is on is replaced by a
        // fresh one built from the current controller network name and its stored WiFi password;
        // other admins are added as found. No duplicate check is done, so one serial can appear in
        // more than one row.
        if(isCurrentAccessPoint(controllerConnectionAdmin)){
            //create new connectionAdmin

            String ssid = ControllerWifiManager.getCurrentControllerNetwork();
            String password = new WifiPasswordManager(getContext()).getPassword(ssid);

            // An empty network name or a disconnected UDP service means the device has left that
            // network, so the result is dropped.
            if("".equals(ssid) || UDPService.getInstance().isDisconnected()){
                //do nothing. changed network
            }else {
                WifiControllerConnectionAdmin wifiCA = new WifiControllerConnectionAdmin(getContext(), controllerConnectionAdmin.getSerial(), ssid, password);
                controllerConnectionAdminList.add(wifiCA);
                makeControllerList(controllerConnectionAdminList);
            }
        }else{
            controllerConnectionAdminList.add(controllerConnectionAdmin);
            makeControllerList(controllerConnectionAdminList);
        }

    }

    //checks if the admin is a wifi admin for the controller access point the device is currently connected to
    public boolean isCurrentAccessPoint(ControllerConnectionAdmin cloudAdmin){
        // True only when the device is on a controller access point, the serial derived from its
        // SSID equals the admin's serial, and the admin is a WifiControllerConnectionAdmin.
        if(!Utils.isConnectedOnRTB_AP(getContext())){
            return false;
        }else{
            String currentNetwork = Utils.getCurrentSSID(this.getContext());
            String currentSerial = Utils.SSIDToSerial(currentNetwork);
            if(!currentSerial.equals(cloudAdmin.getSerial())){
                return false;
            }else{
                return cloudAdmin instanceof WifiControllerConnectionAdmin;
            }
        }

    }

    @Override
    public void onDiscoveryFinished() {
        progressDiag.setVisibility(View.GONE);
        // A null adapter means no controller was reported during the whole discovery.
        if(controlBoxSerialsAdapter == null || controlBoxSerialsAdapter.isEmpty()){
            progressText.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_no_boiler_found"));
            warningIcon.setVisibility(View.VISIBLE);
        }else{
            progressText.setVisibility(View.GONE);
            progressText.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_finished_searching_disc"));
        }
    }

    private void initReceiver(){
    }

    /**
     * Positive-button handler that connects to the serial typed in the field.
     */
    public class Listener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            App.getApp().trackEvent("User Activity", "Discovery - Button used");
            String password = passwordedt.getText().toString();
            String serial = serialedt.getText().toString();
            // Default is a local admin addressed by the serial and the controller's main version;
            // the loop below replaces it with the first discovered admin whose serial matches the
            // typed one exactly.
            ControllerConnectionAdmin SCCA = new LocalConnectionAdmin(getContext(), serial, Constants.getStokerCloudAddress(serial,UDPService.getInstance().getControllerMainVersion()));

            //if the serial matches a serial that was found in discovery, use the custom connection administration
            for(ControllerConnectionAdmin admin : controllerConnectionAdminList){
                if(admin.getSerial().equals(serial)){
                    SCCA = admin;
                    break;
                }
            }
            SCCA.setPassword(password);
            // An empty password connects read-only; otherwise the connection is not marked
            // read-only.
            SCCA.setReadOnly(password.equals(""));

            SCCA.setOnConnectedListener(onConnectedListener);
            SCCA.setPasswordValidationListener(validationListener);
            // Applies the same connected-listener fallback as the list click, replacing the value
            // just set.
            SCCA.setOnConnectedListener(onConnectedListener != null ? onConnectedListener : (validationListener instanceof ControllerConnectionAdmin.OnConnectedListener ? (ControllerConnectionAdmin.OnConnectedListener)validationListener: null));
            SCCA.connect();
        }
    }

    /**
     * Hook run when the cancel button is pressed; it does nothing here, and a subclass can
     * override it.
     */
    public void dismissed(){}
}
