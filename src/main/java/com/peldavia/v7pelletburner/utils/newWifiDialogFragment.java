package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.WifiNetworkAdaptorItem;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.networking.WifiTools.SSIDStatusManager;
import com.peldavia.networking.WifiTools.WifiPasswordManager;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.v7pelletburner.R;

import java.util.ArrayList;

/**
 * Offers the networks the phone found ("ssids" argument) for a controller that has none. The
 * chosen network and its password are set in the controller and the app follows it there through
 * ControllerWifiManager. "Ignore" stops these networks from being offered again.
 */
public class newWifiDialogFragment extends DialogFragment {

    public newWifiDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A copy: the caller hands over the scan list it keeps updating.
        final ArrayList<String> ssids = new ArrayList<>(getArguments().getStringArrayList("ssids"));
        final Context context = getActivity();
        final WifiPasswordManager passwordManager = new WifiPasswordManager(context);

        View view = LayoutInflater.from(context).inflate(R.layout.new_wifi_dialog, null);
        final ListView list = (ListView) view.findViewById(R.id.new_wifi_list);
        final EditText password = (EditText) view.findViewById(R.id.new_wifi_password);
        password.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_enter_ssid_passeword_here"));

        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, ssids));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(0, true);
        // The password field starts with the password saved for the network, if any.
        password.setText(passwordManager.getPassword(ssids.get(0)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                password.setText(passwordManager.getPassword(ssids.get(position)));
            }
        });

        return new AlertDialog.Builder(context)
                .setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_router_connect_title"))
                .setView(view)
                .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ssid = ssids.get(list.getCheckedItemPosition());
                        String pw = password.getText().toString();
                        passwordManager.savePassword(ssid, pw);

                        ControllerWifiManager manager = new ControllerWifiManager(new WifiNetworkAdaptorItem(ssid, pw, 0), context);
                        manager.setOnControllerWifiSetupListener(new ControllerWifiStatusHandler(context));
                        // The main screen checks the controller's password once it is found.
                        if (context instanceof EstablishConnectionTask.PasswordValidationListener) {
                            manager.setPasswordValidationListener((EstablishConnectionTask.PasswordValidationListener) context);
                        }
                        manager.connectControllerAndAppToSSID(false);
                    }
                })
                .setNeutralButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ignore"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SSIDStatusManager ssidStatusManager = new SSIDStatusManager(context);
                        for (String ssid : ssids) {
                            ssidStatusManager.ignore(ssid, true);
                        }
                    }
                })
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null)
                .create();
    }
}
