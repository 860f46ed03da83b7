package com.peldavia.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.controller.XTEAHelper;
import com.peldavia.networking.discovery.EstablishConnectionTask;
import com.peldavia.networking.discovery.LocalConnectionAdmin;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.standin.WebStandIn;
import com.peldavia.v7pelletburner.helper.StokerCloudService;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the controller stand-in on loopback, the app's static state put back as a
 * fresh start leaves it, and waiting while the main looper runs what background work posts.
 */
public class Loopback {

    public static ControllerStandIn controller;
    public static WebStandIn web;

    /** Starts a stand-in with its defaults (serial 123456, PIN 1234, version 974). */
    public static ControllerStandIn startController() throws Exception {
        return startController(ControllerStandIn.VERSION);
    }

    public static ControllerStandIn startController(String version) throws Exception {
        controller = new ControllerStandIn(ControllerStandIn.SERIAL, ControllerStandIn.PIN, ControllerStandIn.TYPE,
                version, ControllerStandIn.BUILD);
        controller.start();
        return controller;
    }

    public static void stopController() throws Exception {
        if (controller != null)
            controller.stop();
        controller = null;
    }

    /** Starts the web servers' stand-in with its defaults (cloud login 123456/1234, app version 1.13). */
    public static WebStandIn startWeb() throws Exception {
        web = new WebStandIn(WebStandIn.SERIAL, WebStandIn.PASSWORD, WebStandIn.VERSION);
        web.start();
        return web;
    }

    /** Starts the web stand-in and gives the service the controller's serial and padded PIN the cloud login uses. */
    public static void startCloud() throws Exception {
        resetApp();
        startWeb();
        UDPService.getInstance().setControllerSerial(WebStandIn.SERIAL);
        UDPService.getInstance().setPassword("0000001234");
    }

    public static void stopWeb() {
        if (web != null)
            web.stop();
        web = null;
    }

    /** Puts back the static state a new process starts with, then gives the service its context. */
    public static Context resetApp() throws Exception {
        waitForTasks();
        // The heartbeats of earlier tests' services would go on checking this one.
        // Those of a test in another graphics mode too, whose sandbox has a HandlerThread class of its own.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("ConnectionCheckHandlerThread"))
                thread.getClass().getMethod("quit").invoke(thread);
        Logs.getInstance();
        Logs.setTesting(true);
        UDPService.reset();
        UDPService.setEnableEncryption(false);
        UDPService.setReadOnly(false);
        XTEAHelper.setKey("0000000000000000");
        ControllerVersionManager.setType(null);
        ControllerVersionManager.setVer(null);
        ControllerVersionManager.setBuild(0);
        StokerCloudService.stokercloudToken = null;
        StokerCloudService.currentNotificationsStatus = null;
        ControllerVersionManager.InstallPic = false;
        NBEControllerClient.setRequestResponseListener(null);
        Context context = RuntimeEnvironment.getApplication();
        UDPService.init(context);
        return context;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMillis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds())
                return;
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Waits until the AsyncTasks queued so far have run, so none talks to the next test's controller. */
    public static void waitForTasks() throws Exception {
        final boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                done[0] = true;
                return null;
            }
        }.execute();
        waitFor("the queued tasks", 60000, () -> done[0]);
    }

    /** Connects as LocalConnectionAdmin does for a controller found on 127.0.0.1, and waits for the result. */
    public static boolean[] login(Context context, String pin, boolean readOnly) throws Exception {
        final boolean[] result = new boolean[3];
        LocalConnectionAdmin admin = new LocalConnectionAdmin(context, ControllerStandIn.SERIAL, "127.0.0.1");
        admin.setPassword(pin);
        admin.setReadOnly(readOnly);
        admin.setPasswordValidationListener(new EstablishConnectionTask.PasswordValidationListener() {
            @Override
            public void OnPasswordChecked(boolean success, boolean validPassword, boolean hasMadeAPush) {
                result[0] = true;
                result[1] = success;
                result[2] = validPassword;
            }

            @Override
            public void onStartedConnecting(EstablishConnectionTask task) {
            }
        });
        admin.connect();
        waitFor("the login", 30000, () -> result[0]);
        return new boolean[]{result[1], result[2]};
    }
}
