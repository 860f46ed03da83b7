/*
 * A dialog builder with a fixed translated message and an OK button, plus a check that decides
 * whether it should be shown. The fields take the stored version, the type and the controller
 * serial at creation time; field initializers run after super(context), so getContext is already
 * usable. checkForApprelayAndOldVersion returns true only when the version manager says a
 * controller version should be installed for that serial, the current controller address equals
 * the cloud address built from serial and main version, and the service is not read-only.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;

public class apprelayVersionWarning extends AlertDialog.Builder {
    ControllerVersionManager man = new ControllerVersionManager(getContext());
    String ver = ControllerVersionManager.getVer();
    String type = ControllerVersionManager.getType();
    String serial = UDPService.getInstance().getControllerSerial();

    public apprelayVersionWarning(Context context) {
        super(context);
        setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_apprelay_controller_version",true));
        setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"),null);
    }

    public boolean checkForApprelayAndOldVersion() {
        Logs.getInstance().createLog("Checking for apprelay and old version");
        // Uses the serial taken when the builder was created, while the address comparison below
        // reads the serial from the service again.
        if (man.checkIfShouldInstallControllerVersion(serial, false)) {
            String serveradress = UDPService.getInstance().getController();
            if (serveradress.equals(Constants.getStokerCloudAddress(UDPService.getInstance()
                    .getControllerSerial(), UDPService.getInstance().getControllerMainVersion()))
                    &&!UDPService.isReadOnly()) {
                Logs.getInstance().createLog("Controller version was old");
                return true;
            }
        }
        return false;
    }


}
