package com.peldavia.networking.WifiTools;

import android.content.Context;
import android.os.AsyncTask;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.core.UDPService;

/**
 * Gives the controller a router network to join, as "ssid,password" in wifi.router.
 */
public class SetupWifiInControllerTask extends AsyncTask<Void, Void, Integer> {
    String SSID;
    String password;
    Context context;
    OnControllerWifiSetTaskListener listener;

    public SetupWifiInControllerTask(String SSID, String password, Context context, OnControllerWifiSetTaskListener listener) {
        this.SSID = SSID;
        this.password = password;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The text for a failure code: the controller refused the values, or it did not answer.
     */
    public static String mapCodeToMessage(int errorCode) {
        if (errorCode == ControllerWifiManager.ERROR_SETTNG_WIFI_VALUES)
            return LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_wifi_in_ontroller");
        return LanguageLoaderSingleton.getStringFromLanguage("lng_could_not_connect");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (UDPService.getInstance().setRequest("wifi.router", SSID + "," + password))
                return 0;
            return ControllerWifiManager.ERROR_SETTNG_WIFI_VALUES;
        } catch (Exception e) {
            Logs.getInstance().createLog("Setting the controller wifi failed -- " + e.toString(), TimeUtils.getNow());
            return ControllerWifiManager.ERROR_SETTNG_WIFI_UDP;
        }
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        if (errorCode == 0)
            listener.onControllerWifiSetSuccess();
        else
            listener.onControllerWifiSetFail(errorCode);
    }

    public interface OnControllerWifiSetTaskListener {
        void onControllerWifiSetFail(int errorCode);

        void onControllerWifiSetSuccess();
    }
}
