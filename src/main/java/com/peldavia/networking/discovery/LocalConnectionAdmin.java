/*
 * Connects to a controller whose IP on the current network is already known. connect stores the
 * IP, this device's local IP, the serial and the password in the UDPService singleton, then starts
 * an EstablishConnectionTask. The context gets connection messages only if it implements
 * ConnectionMessageListener.
 */
package com.peldavia.networking.discovery;

import android.content.Context;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.core.UDPService;

public class LocalConnectionAdmin extends ControllerConnectionAdmin {
    private String ip;
    /**
     * Static and shared by every instance, starting empty; this class only stores and returns it.
     */
    private static String previousip = "";

    public LocalConnectionAdmin(Context context, String serial, String ip) {
        super(context, serial);
        this.ip = ip;
    }

    @Override
    public void connect() {
        UDPService.getInstance().setController(ip);
        UDPService.getInstance().setLocalIp(Utils.getIPAddress(true,context));
        UDPService.getInstance().setControllerSerial(serial);
        UDPService.getInstance().setPassword(password);

        EstablishConnectionTask establishConnectionTask = new EstablishConnectionTask(context, context instanceof EstablishConnectionTask.ConnectionMessageListener ? (EstablishConnectionTask.ConnectionMessageListener)context : null, readOnly);
        establishConnectionTask.setPasswordValidationListener(passwordValidationListener);
        establishConnectionTask.execute();
    }

    public static void setPreviousip(String ip){
        previousip = ip;
    }

    public static String getPreviousip(){
        return previousip;
    }

    @Override
    public String getIdentifier() {
        String localNetworkName = Utils.getCurrentSSID(context);

        // On network "RTB-0042" the label is the localized access point text in parentheses; on
        // "HomeNet" it is "(HomeNet)".
        if(localNetworkName.startsWith("RTB-")) {
            localNetworkName = LanguageLoaderSingleton.getStringFromLanguage("lng_access_point");
        }
        else {
            localNetworkName = Utils.getCurrentSSID(context);
        }

        return "("+localNetworkName+")";
    }
}
