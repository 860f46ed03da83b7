/*
 * Listens to ControllerWifiManager and reports progress through one ProgressDialog and errors
 * through a reused AlertDialog.Builder. The progress dialog is shown as soon as the handler is
 * created, and later callbacks change its message, show it again or dismiss it. Each error path
 * dismisses it before showing its error dialog.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.WifiTools.ControllerWifiManager;

public class ControllerWifiStatusHandler implements ControllerWifiManager.OnControllerWifiManagerListener {

    Context context;
    ProgressDialog progressDialog;
    /**
     * The same builder is reused, so each error call sets the message and button again and shows a
     * new dialog from it.
     */
    AlertDialog.Builder errorDialog;
    /**
     * Creating the handler puts the progress dialog on screen at once, and because it cannot be
     * cancelled it stays until a callback dismisses it.
     */
    public ControllerWifiStatusHandler(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_setting_network_controller"));
        progressDialog.show();

        errorDialog = new AlertDialog.Builder(context);
    }

    @Override
    public void onWifiChecked(boolean isCheckingAndTruningOffWifi) {
        progressDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_setting_network_controller"));
    }

    @Override
    public void onControllerWifiSetSuccess() {

    }

    @Override
    public void onControllerWifiSetFail(int reason) {
        Logs.getInstance().createLog("wificonnect", "setting wifi in controller failed");
        progressDialog.dismiss();
        errorDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_wifi_in_ontroller"))
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null).show();
    }

    @Override
    public void onAppWifiConnected(boolean initialConnectionStatus) {
        Logs.getInstance().createLog("wificonnect", "app connected to wifi with status " + initialConnectionStatus);
        if(!initialConnectionStatus) return;
        progressDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_finding_controller_on_network"));
        progressDialog.show();
    }

    @Override
    public void onControllerWifiManagerFinished(boolean connectionStatus) {
        progressDialog.dismiss();
        Logs.getInstance().createLog("wificonnect", "discovery done with status " + connectionStatus);
    }

    @Override
    public void onRevertingBackToController() {
        progressDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_wifi_reverting_back"));
        progressDialog.show();
    }

    @Override
    public void onReverted(int connectionStatus) {
        progressDialog.dismiss();
        // The message key is built from the code, so a status of 3 looks up
        // "lng_wifi_error_reason_3".
        errorDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_wifi_error_reason_" + connectionStatus))
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null).show();
    }

    @Override
    public void onRevertFail(int reason) {
        progressDialog.dismiss();
        errorDialog.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_revert_failed"))
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null).show();
    }
}
