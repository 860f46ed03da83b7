/*
 * Pushes a picture from an InputStream to the controller on a background thread, then commits it
 * and reconnects, with a ProgressDialog following the transfer. doInBackground hands the stream to
 * UDPService with a listener that forwards each percentage to publishProgress. It leaves success
 * true only if the push returns and the commit request is accepted. onPostExecute dismisses the
 * dialog, shows a success or failure toast and starts an EstablishConnectionTask.
 */
package com.peldavia.networking.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.discovery.EstablishConnectionTask;

import java.io.InputStream;

public class PushPicTask extends AsyncTask <InputStream, Integer, Void>{

    ProgressDialog diag;
    Pusher.PushListener listener;
    Context context;
    private  final int INSTALL_MAX_TIME = 120;
    private final int ERROR_IN_CHECKSUM = 3;
    boolean success;
    UDPService service;
    /**
     * Static and shared by every instance: while false, the dialog title ends with "(2/2)".
     * onPostExecute resets it to false after each push, so setNotTwoOutOfTwo(true) must be called
     * again before each push that should omit the suffix.
     */
    static private boolean notTwoOutOfTwo;


    public static void setNotTwoOutOfTwo(boolean notTwoOutOfTwo) {
        PushPicTask.notTwoOutOfTwo = notTwoOutOfTwo;
    }

    public PushPicTask(Context context) {
        this.context = context;
        service = UDPService.getInstance();
    }

    @Override
    protected Void doInBackground(final InputStream... params) {

        try {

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
                    // We do -not- want to do advanced calculations in here. Just call a change of progress.
                    try {
                        publishProgress((int)percentage);
                    } catch (Exception e) {
                        Logs.getInstance().createLog("An error happened during publishing progress", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
                    }
                }
            };

            Integer len = service.pushPic(params[0], listener);
            Logs.getInstance().createLog("Finished the transfer. Sending size "  + len + "  for checksum calculation...", UDPService.getInstance().getControllerClock().getControllerOrLocalTime() );
            // success becomes true only once pushPic returns, and an exception from either call
            // leaves it false.
            success = true;

            // A rejected commit request clears success, so the user sees the failure toast even
            // though all bytes were sent.
            if (!service.setRequest("misc.commit_picture", "1227")) {
                success = false;
                Logs.getInstance().createLog("An error happened sending the checksum", UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
            }

        } catch (Exception e) {
            success = false;
            Logs.getInstance().createLog("An error happened in pushing the version - " + e.toString(), UDPService.getInstance().getControllerClock().getControllerOrLocalTime());

        }
        return null;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        diag = new ProgressDialog(context);
        String messageStartingTime = LanguageLoaderSingleton.getStringFromLanguage("lng_pushing_pic", true);

        diag.setMessage(messageStartingTime + (notTwoOutOfTwo ? "" : "(2/2)") + "\n\n" +  LanguageLoaderSingleton.getStringFromLanguage("lng_controller_number") + ": "+
                UDPService.getInstance().getControllerSerial() + "\n");
        diag.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        diag.setCancelable(false);
        diag.setProgressNumberFormat(null);
        diag.setMax(100);
        diag.setProgress(0);
        diag.show();


    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // There is no wait or discovery here: the dialog closes as soon as the background work
        // returns.
        diag.dismiss();
        if (!success) {

            Toast.makeText(this.context, LanguageLoaderSingleton.getStringFromLanguage("lng_error_on_pic_transfer"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, LanguageLoaderSingleton.getStringFromLanguage("lng_on_pic_succes"), Toast.LENGTH_SHORT).show();
        }

        notTwoOutOfTwo = false;
        // Refresh everything:

        EstablishConnectionTask task = new EstablishConnectionTask(context, context instanceof EstablishConnectionTask.ConnectionMessageListener? (EstablishConnectionTask.ConnectionMessageListener) context : null);
        // The context serves as the message listener and the password listener only when it
        // implements each interface. Otherwise the message listener is null and no password
        // listener is set.
        if(context instanceof EstablishConnectionTask.PasswordValidationListener)
            task.setPasswordValidationListener((EstablishConnectionTask.PasswordValidationListener)context);
        task.execute();



    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The bar stays determinate even at 100, with no switch to an installing step.
        diag.setProgress(values[0]);

    }
}
