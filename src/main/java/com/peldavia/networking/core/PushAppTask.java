/*
 * Pushes a controller version from an InputStream on a background thread while a horizontal
 * ProgressDialog shows transfer progress, then searches for the same controller and reconnects to
 * it. onPreExecute builds the dialog, and doInBackground streams the data through UDPService with
 * a listener that turns each progress callback into publishProgress. The success flag is set in
 * the background and read on the UI thread in onPostExecute, which starts a Discovery with this
 * task as its listener. The dialog closes only when that discovery finds the controller or ends.
 */
package com.peldavia.networking.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;
import com.peldavia.networking.discovery.Discovery;
import com.peldavia.networking.discovery.EstablishConnectionTask;

import java.io.InputStream;

public class PushAppTask extends AsyncTask<InputStream, Integer, Void> implements Discovery.ControllerListener{

    ProgressDialog diag;
    Pusher.PushListener listener;
    Context context;
    private  final int INSTALL_MAX_TIME = 8;
    private final int ERROR_IN_CHECKSUM = 3;
    boolean success;
    /**
     * Static and shared by every instance: when true, the dialog message carries "(1/2)" to mark
     * the version push as the first of two steps.
     */
    public static boolean OneOutOfTwo;
    boolean onAccessPoint;
    boolean controllerFoundAfterInstall;
    VersionUDPHelper helper;
    UDPService service;

    @Override
    public void onStart(){

    }

    public PushAppTask(Context context) {
        this.context = context;
        this.helper = new VersionUDPHelper();
        service = UDPService.getInstance();
    }

    @Override
    protected Void doInBackground(final InputStream... params) {

        // The finally block's 20-second sleep runs on success and on failure alike, so
        // onPostExecute, and the discovery it starts, begin only after it.
        try {


            // Each callback casts the percentage to int, so 99.9 reports as 99. The four-argument
            // form passes its timing values as extra entries, which onProgressUpdate receives but
            // does not read.
            listener = new Pusher.PushListener() {
                @Override
                public void progress(double percentage) {

                    try {
                        publishProgress((int)percentage);
                    } catch (Exception e) {
                        Logs.getInstance().createLog("An error happened during publishing progress", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    }
                }

                @Override
                public void progress(double percentage, int ms, int msSent, int msTotal) {
                    try {
                        publishProgress((int)percentage, ms, msSent, msTotal);
                    } catch (Exception e) {
                        Logs.getInstance().createLog("An error happened during publishing progress", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    }
                }
            };

            // len is the number of bytes pushed; success is set only after this call returns
            // without throwing.
            Integer len = service.pushVersion(params[0], listener);
            Logs.getInstance().createLog("Finished the transfer. Sending size "  + len + "  for checksum calculation...", UDPService.getInstance().getControllerClock().getControllerOrLocalTime() );
            success = true;


            // A failed size request clears success but does not stop the port switch below; only
            // an exception skips it.
            if (!service.setRequest("misc.push_prog_size", len.toString(), "*")) {
                success = false;
                Logs.getInstance().createLog("An error happened sending the checksum", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            } else {
                Logs.getInstance().createLog("Checksum sent with success", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

            }

            // After a push from the old port, switch to the new port:
            if (SecurePreferences.getIntPreference(context, "oldport") == 1){
                // The switch happens once: resetting the "oldport" preference to 0 keeps later
                // pushes from repeating it.
                Logs.getInstance().createLog("Setting the port to new port after push", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

                NBEControllerClient.setControllerPortWifi(NBEControllerClient.CONTROLLER_PORT_NEW);
                SecurePreferences.savePreferences(context, "oldport", 0);
            }
        } catch (Exception e) {
            success = false;
            Logs.getInstance().createLog("An error happened in pushing the version - " + e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
        } finally {
            // sleeps for 20 seconds
            SystemClock.sleep(20000);
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String SSID = Utils.getCurrentSSID(context);
        onAccessPoint = SSID.startsWith("RTB-");
        ControllerVersionManager v = new ControllerVersionManager(context);
        diag = new ProgressDialog(context);
        String messageStartingTime = LanguageLoaderSingleton.getStringFromLanguage("lng_pushing_version", true);
        String progress = OneOutOfTwo ? "(1/2)" : "";
        diag.setMessage(messageStartingTime + " " + progress +  "\n\n" +
                LanguageLoaderSingleton.getStringFromLanguage("lng_controller_number") +": " +
                UDPService.getInstance().getControllerSerial() + "\n" +
                LanguageLoaderSingleton.getStringFromLanguage("lng_old_controller_version") + ": "+
                v.getFullControllerVersionString() + "\n" +
                LanguageLoaderSingleton.getStringFromLanguage("lng_new_controller_version") + ": "+
                        v.getStandardControllerVersion() + "\n");
        diag.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        diag.setCancelable(false);
        diag.setMax(100);
        diag.setProgressNumberFormat(null);
        diag.setProgress(0);
        diag.show();



    }

    @Override
    protected void onPostExecute(Void aVoid) {

        super.onPostExecute(aVoid);

        // A failure toast does not stop discovery, so a failed push can still end in a reconnect
        // if the controller reappears.
        if (!success)
            Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_error_on_download"), Toast.LENGTH_SHORT).show();

        Discovery discovery = new Discovery(context);
        discovery.setControllerListener(this);
        discovery.startDiscovery();




    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only an exact 100 switches the bar to indeterminate with the installing message; 99.9
        // arrives as 99 and leaves the bar determinate.
        if (values[0] == 100) {
            diag.setIndeterminate(true);
            diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_installing_version", true));
        }
        diag.setProgress(values[0]);
        diag.setSecondaryProgress(1);

    }

    @Override
    public void onControllerFound(ControllerConnectionAdmin controller) {
        // Other controllers reported by discovery are ignored; only the one whose serial matches
        // the pushed controller is reconnected.
        if(controller.getSerial().equals(UDPService.getInstance().getControllerSerial())) {

            controllerFoundAfterInstall = true;
            diag.dismiss();
            // Each listener is attached only when the context implements its interface, so a plain
            // Context still reconnects without callbacks.
            if (context instanceof ControllerConnectionAdmin.OnConnectedListener)
                controller.setOnConnectedListener((ControllerConnectionAdmin.OnConnectedListener) context);
            if (context instanceof EstablishConnectionTask.ConnectionMessageListener)
                controller.setConnectionMessageListener((EstablishConnectionTask.ConnectionMessageListener) context);
            if (context instanceof EstablishConnectionTask.PasswordValidationListener)
                controller.setPasswordValidationListener((EstablishConnectionTask.PasswordValidationListener) context);

            controller.connect();


        }
    }

    @Override
    public void onDiscoveryFinished() {
        diag.dismiss();
        // This toast appears when no matching controller turned up, even after a successful push;
        // a failed push whose controller is not found shows two error toasts.
        if (!controllerFoundAfterInstall)
            Toast.makeText(context, LanguageLoaderSingleton.getStringFromLanguage("lng_error_on_download"), Toast.LENGTH_SHORT).show();
    }
}
