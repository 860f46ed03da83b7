package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.model.entities.Language;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.dev.DevOperationActivity;
import com.peldavia.v7pelletburner.utils.CheckAppVersion;
import com.peldavia.v7pelletburner.utils.ControllerNetworkList;
import com.peldavia.v7pelletburner.utils.LockBoxes;
import com.peldavia.v7pelletburner.utils.PicChooser;

import java.util.Arrays;

/**
 * The app's own settings, one row each: the parent lock and its timeout, the language, the
 * phone/tablet layout, the controller's name, refreshing all data, the app update check, starting
 * the app with the tablet, the backup, wireless sensor and controller wifi screens, the controller's
 * picture and the developer options.
 */
public class SystemSettings extends ParentLockBase {

    /**
     * Static, so the main screen set once is told when all data should be fetched again.
     */
    private static UpdateDataListener updateDataListener;

    public static void setUpdateDataListener(UpdateDataListener listener) {
        SystemSettings.updateDataListener = listener;
    }

    CheckBox parentLock;
    Spinner parentLockTimeout;
    Button language;
    CheckBox tabletLayout;
    EditText controllerName;
    Button refresh;
    Button appUpdate;
    CheckBox autoStart;
    Button backup;
    Button remoteSensors;
    Button controllerWifi;
    Button phoneWifi;
    Button picture;
    Button developer;

    @Override
    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.screen_settings, null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentLock = (CheckBox) v.findViewById(R.id.settings_parent_lock);
        parentLockTimeout = (Spinner) v.findViewById(R.id.settings_parent_lock_timeout);
        language = (Button) v.findViewById(R.id.settings_language);
        tabletLayout = (CheckBox) v.findViewById(R.id.settings_tablet_layout);
        controllerName = (EditText) v.findViewById(R.id.settings_controller_name);
        refresh = (Button) v.findViewById(R.id.settings_refresh);
        appUpdate = (Button) v.findViewById(R.id.settings_app_update);
        autoStart = (CheckBox) v.findViewById(R.id.settings_auto_start);
        backup = (Button) v.findViewById(R.id.settings_backup);
        remoteSensors = (Button) v.findViewById(R.id.settings_remote_sensors);
        controllerWifi = (Button) v.findViewById(R.id.settings_controller_wifi);
        phoneWifi = (Button) v.findViewById(R.id.settings_phone_wifi);
        picture = (Button) v.findViewById(R.id.settings_picture);
        developer = (Button) v.findViewById(R.id.settings_developer);

        v.findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        parentLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box keeps showing the stored state until a change has gone through.
                parentLock.setChecked(ParentLock.getEnabled(SystemSettings.this));
                if (ParentLock.getEnabled(SystemSettings.this)) {
                    // Switching the lock off asks for its code first.
                    ParentLock.makeParentLockWarning(SystemSettings.this, new Runnable() {
                        @Override
                        public void run() {
                            ParentLock.setEnabled(SystemSettings.this, false);
                            parentLock.setChecked(false);
                        }
                    });
                } else {
                    showNewCodeDialog();
                }
            }
        });

        final String[] lengths = ParentLock.getTimeoutLengths();
        // Until the lock is first set up it offers its own default of 5 minutes, as
        // ParentLock.getTimeout does; at 0 a locked screen closes as soon as it opens.
        if (!ParentLock.getHasBeenConfigured(this)) {
            ParentLock.saveTimeoutLength(this, Integer.parseInt(lengths[2]));
        }
        ArrayAdapter<String> lengthAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lengths);
        lengthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parentLockTimeout.setAdapter(lengthAdapter);
        parentLockTimeout.setSelection(Math.max(0, Arrays.asList(lengths).indexOf(String.valueOf(ParentLock.getTimeoutLength(this)))));
        parentLockTimeout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ParentLock.saveTimeoutLength(SystemSettings.this, Integer.parseInt(lengths[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SystemSettings.this, LanguageGuide.class));
            }
        });

        // The layout is chosen when a screen is built, so the choice shows from the next start.
        tabletLayout.setChecked(showTabletLayout());
        tabletLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SecurePreferences.savePreferences(SystemSettings.this, "tablet_layout", isChecked ? 1 : 0);
                SecurePreferences.savePreferences(SystemSettings.this, "layout_set", 1);
            }
        });

        // Stored per serial; the main screen shows it beside the serial.
        final String nameKey = "name" + UDPService.getInstance().getControllerSerial();
        controllerName.setText(SecurePreferences.getStringPreference(this, nameKey));
        controllerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SecurePreferences.savePreferences(SystemSettings.this, nameKey, s.toString());
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateDataListener != null) {
                    updateDataListener.updateData();
                }
            }
        });

        appUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CheckAppVersion(SystemSettings.this).execute();
            }
        });

        // 0, also when never set, lets the app start with the tablet.
        autoStart.setChecked(SecurePreferences.getIntPreference(this, "AutoStartApp") == 0);
        autoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SecurePreferences.savePreferences(SystemSettings.this, "AutoStartApp", isChecked ? 0 : 1);
            }
        });

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notConnected()) return;
                startActivity(new Intent(SystemSettings.this, BackupActivity.class));
            }
        });

        remoteSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notConnected()) return;
                startActivity(new Intent(SystemSettings.this, RemoteSensorActivity.class));
            }
        });

        controllerWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notConnected()) return;
                new ControllerNetworkList(SystemSettings.this, showTabletLayout()).show();
            }
        });

        phoneWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkList networkList = new NetworkList(SystemSettings.this);
                networkList.setListener(new NetworkList.NetworkListListener() {
                    @Override
                    public void OnSelectedNetwork() {
                        Toast.makeText(SystemSettings.this, LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_to_network"), Toast.LENGTH_SHORT).show();
                    }
                });
                networkList.show();
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notConnected()) return;
                new PicChooser(SystemSettings.this).show();
            }
        });

        developer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SystemSettings.this, DevOperationActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here so the texts follow a language chosen in the language screen.
        setText();
        parentLock.setChecked(ParentLock.getEnabled(this));
    }

    private void setText() {
        ((TextView) v.findViewById(R.id.txtHeaderTop)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_system"));
        ((TextView) v.findViewById(R.id.txtBack)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        ((TextView) v.findViewById(R.id.settings_parent_lock_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_parent_lock"));
        ((TextView) v.findViewById(R.id.settings_parent_lock_timeout_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_parent_lock_timeout"));
        ((TextView) v.findViewById(R.id.settings_language_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_language"));
        ((TextView) v.findViewById(R.id.settings_tablet_layout_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_tablet_layout"));
        ((TextView) v.findViewById(R.id.settings_controller_name_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_controller_name"));
        ((TextView) v.findViewById(R.id.settings_refresh_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_refresh_all"));
        ((TextView) v.findViewById(R.id.settings_app_update_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_check_update"));
        ((TextView) v.findViewById(R.id.settings_auto_start_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_auto_start"));
        ((TextView) v.findViewById(R.id.settings_backup_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_backup_label"));
        ((TextView) v.findViewById(R.id.settings_remote_sensors_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_remote_sensors"));
        ((TextView) v.findViewById(R.id.settings_controller_wifi_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_controller_wifi"));
        ((TextView) v.findViewById(R.id.settings_phone_wifi_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_phone_wifi"));
        ((TextView) v.findViewById(R.id.settings_picture_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_picture"));
        ((TextView) v.findViewById(R.id.settings_developer_label)).setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_developer"));

        language.setText(Language.getCurrentLangHeader(this, SecurePreferences.getStringPreference(this, Constants.prefLanguage)));
        refresh.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_refresh"));
        appUpdate.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_check"));
        backup.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_open"));
        remoteSensors.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_open"));
        controllerWifi.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_open"));
        phoneWifi.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_open"));
        picture.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_choose"));
        developer.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_open"));
    }

    /**
     * Shows the same notice as the main screen when there is no controller to talk to.
     */
    private boolean notConnected() {
        if (UDPService.getInstance().isDisconnected()) {
            Toast.makeText(this, LanguageLoaderSingleton.getStringFromLanguage("lng_btn_not_connected"), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Switching the lock on: the three digits entered become its code.
     */
    private void showNewCodeDialog() {
        LockBoxes lockBoxes = new LockBoxes(this);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_settings_parent_lock_code"))
                .setView(lockBoxes.getBoxesView())
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), null)
                .create();
        lockBoxes.setOnNumbersEnteredListener(new LockBoxes.OnNumbersEnteredListener() {
            @Override
            public void onNumberEnteredEntered(String outputString) {
                ParentLock.savePassword(SystemSettings.this, outputString);
                ParentLock.setHasBeenConfigured(SystemSettings.this, true);
                ParentLock.setEnabled(SystemSettings.this, true);
                ParentLock.resetTimeout(SystemSettings.this);
                parentLock.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
