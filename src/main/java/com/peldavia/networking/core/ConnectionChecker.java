/*
 * Polls the controller every few seconds on a dedicated HandlerThread and turns the results into
 * the UDPService disconnected flag. StartChecking binds a Handler to that thread and schedules
 * run, which calls checkConnection, sends the outcome to the same handler as a message, and
 * reposts itself until stopChecking clears runChecker. Heartbeat failures and packet failures
 * forwarded from NetworkStatsUpdater raise the shared errorCount. Heartbeat successes and packet
 * successes reset it. Passing MAX_COMMUNICATION_ERROR_COUNT marks the service disconnected. The
 * class also relays every network stats callback to an optional outside listener and can verify or
 * renew the XTEA key.
 */
package com.peldavia.networking.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.Map;

public class ConnectionChecker implements Runnable, NetworkStatsUpdater.OnNetworkStatsMessageListener {

    private static final String TAG = "ConnectionChecker";

    private static final int MSG_UPDATE_HEARTBEAT = 1;
    private static final String ARG_HEARTBEAT = "heartbeat";
    private controllerVersionDeliverer controllerVersionDeliverer;
    private Handler handler;
    private HandlerThread thread;
    /**
     * Counts consecutive failures from both heartbeats and packet callbacks; any success resets it
     * to 0.
     */
    private int errorCount = 0;
    /**
     * The check is strictly greater-than, so with 4 the fifth consecutive failure sets
     * disconnected: counts 1 to 4 change nothing, count 5 does.
     */
    private int MAX_COMMUNICATION_ERROR_COUNT = 4;
    /**
     * Delay in milliseconds between polls, and also before the first poll after StartChecking.
     */
    private int UPDATE_DELAY = 5000;

    public interface controllerVersionDeliverer {
        public boolean controllerVersionHigherThan30();
    }

    public ConnectionChecker(controllerVersionDeliverer chec) {
        controllerVersionDeliverer = chec;
        // The thread is started here so its looper exists by the time StartChecking creates the
        // Handler on it.
        thread = new HandlerThread("ConnectionCheckHandlerThread");
        thread.start();
    }

    public void stopChecking() {
        // Clearing the flag first means a run already executing will not repost itself, while
        // removeCallbacks drops the run that is already queued.
        runChecker = false;
        if (handler != null)
            handler.removeCallbacks(this);
    }

    /**
     * Volatile because stopChecking and StartChecking may be called from a different thread than
     * the handler thread that reads it.
     */
    private volatile boolean runChecker = false;
    private int counter = 0;
    /**
     * Once set after a parse failure it stays true, so every later check reads boiler.temp instead
     * of wifi.alive.
     */
    private boolean useBoilerTemp = false;

    private String getControllerTime() {
        return UDPService.getInstance().getControllerClock().getControllerOrLocalTime();
    }

    /**
     * The network check and the result message both run on the handler thread. The task then
     * reposts itself, so polling continues until stopChecking is called.
     */
    @Override
    public void run() {
        if (!runChecker)
            return;

        // This network call blocks the handler thread, so the next poll starts UPDATE_DELAY after
        // this one completes, not on a fixed schedule.
        boolean alive = checkConnection();
        Bundle b = new Bundle();
        b.putBoolean(ARG_HEARTBEAT, alive);
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_HEARTBEAT;
        msg.setData(b);
        // The handler stays null until StartChecking runs; without one, no result is delivered and
        // no repost happens.
        if (handler != null)
            handler.sendMessage(msg);
        //set for another run
        if (handler != null && runChecker)
            handler.postDelayed(this, UPDATE_DELAY);
    }

    public void StartChecking() {
        runChecker = true;
        // A new Handler is made on every StartChecking call; stopChecking only removes callbacks
        // from the current one.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_HEARTBEAT:
                        boolean b = msg.getData().getBoolean(ARG_HEARTBEAT);
                        if (b) {
                            Log.d("status", "alive");
                            setIsDisconnected(false);
                            // A single alive heartbeat clears both the disconnected flag and the
                            // failure count.
                            errorCount = 0;
                        } else {
                            Log.d("status", "dead");
                            // A dead heartbeat never sets disconnected directly; it only adds to
                            // errorCount.
                            checkForConnectionCount();
                        }
                        break;
                    default:
                        break;
                }


            }
        };

        // The first check is delayed, not immediate.
        handler.postDelayed(this, UPDATE_DELAY);
    }

    private boolean checkConnection() {

        Logs.getInstance().createLog(TAG, "Checking Connection to " + UDPService.getInstance().getControllerSerial() +
                " on " +
                UDPService.getInstance().getController() +
                ". Is disconnected : "
                + UDPService.getInstance().isDisconnected(), TimeUtils.getNow());
        // The placeholder serial "000000" (read back without its zeros) is treated as having no
        // controller, and the check fails without sending a request.
        if (UDPService.getInstance().getControllerSerial().equals("0")) {
            return false;
        }
        try {
            String wifiCheck = "wifi.alive";
            // The key is chosen per call, so a fallback made in an earlier check is kept for all
            // later ones.
            if (useBoilerTemp) {
                wifiCheck = "boiler.temp";
            }
            // While communication is paused, the check reports alive without sending anything, so
            // pauses never count as failures.
            if (!UDPService.getInstance().pauseCommunication.get()) {
                Map<String, String> values = UDPService.getInstance().readRequest(wifiCheck);
                if (values == null) {
                    return false;
                }
                // Alive means the read returned at least one value; a null or empty map counts as
                // a failure.
                if (values != null && values.size() > 0) {
                    return true;
                }
                return false;
            }
            return true;
        } catch (ParseException ex) {
            ex.printStackTrace();

            // fall back to reading the boiler temperature once wifi.alive can't be parsed
            if (useBoilerTemp) {
                return false;
            }
            // The first parse failure switches to the boiler key and checks again; a second parse
            // failure returns false through the branch above.
            useBoilerTemp = true;
            checkConnection();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The key counts as valid when a set request succeeds; the request rewrites misc.fahrenheit to
     * match the current language, 1 for lang_us and 0 otherwise.
     */
    public boolean checkXTEAKey() throws Exception {
        Logs.getInstance().createLog("Checking xteakey", TimeUtils.getNow());
        boolean xteakeyCorrect = false;
        try {
            // Sending the setting the app already uses keeps the probe from changing the
            // controller's unit.
            if (Constants.currentLang.equals("lang_us")) {
                xteakeyCorrect = UDPService.getInstance().setRequest("misc.fahrenheit", "1");
            } else {
                xteakeyCorrect = UDPService.getInstance().setRequest("misc.fahrenheit", "0");
            }
        } catch (Exception ex) {
            Logs.getInstance().createLog(ex.toString(),TimeUtils.getNow());
            xteakeyCorrect = false;
        }
        // A false result or an exception from the probe both lead to a key exchange, and the
        // exchange result becomes the return value.
        if (!xteakeyCorrect) {
            Logs.getInstance().createLog("Trying to create new xteakey", TimeUtils.getNow());
            xteakeyCorrect = UDPService.getInstance().exchangeKeys(true);
        }
        Logs.getInstance().createLog("Status of the xteakey check was " + xteakeyCorrect, TimeUtils.getNow());
        return xteakeyCorrect;
    }

    public void checkForConnectionCount() {
        errorCount++;
        Logs.getInstance().createLog("number of connection errors is " + errorCount, TimeUtils.getNow());
        // Reaching the limit only sets disconnected; errorCount keeps growing until a success
        // resets it.
        if (errorCount > MAX_COMMUNICATION_ERROR_COUNT) {
            setIsDisconnected(true);
        }
    }

    public void setIsDisconnected(boolean disconnected) {
        Logs.getInstance().createLog("Setting disconnected status to : " + disconnected, TimeUtils.getNow());
        UDPService.getInstance().setDisconnected(disconnected);
    }


    private NetworkStatsUpdater.OnNetworkStatsMessageListener onNetworkStatsListener;

    public void setOnNetworkStatsListener(NetworkStatsUpdater.OnNetworkStatsMessageListener onNetworkStatsListener) {
        this.onNetworkStatsListener = onNetworkStatsListener;
    }

    NetworkStatsUpdater networkStatsUpdater;

    public void setNetworkStatsUpdater(NetworkStatsUpdater networkStatsUpdater) {
        this.networkStatsUpdater = networkStatsUpdater;
        // From here on this checker receives the updater's callbacks, so its packet failures and
        // successes also feed errorCount.
        networkStatsUpdater.setListener(this);
    }

    @Override
    public void onPackageLossCritical(float packageLoss) {
        if (onNetworkStatsListener != null) {
            onNetworkStatsListener.onPackageLossCritical(packageLoss);
        }
    }

    @Override
    public void onPackageLossAcceptable(float packageLoss) {
        if (onNetworkStatsListener != null) {
            onNetworkStatsListener.onPackageLossAcceptable(packageLoss);
        }
    }

    @Override
    public void onPacketSend(int packetNumber, int totalPackets, float packageLoss) {
        if (onNetworkStatsListener != null) {
            onNetworkStatsListener.onPacketSend(packetNumber, totalPackets, packageLoss);
        }
    }

    @Override
    public void onPacketFail(int packetNumber, int totalPackets) {
        if (onNetworkStatsListener != null) {
            onNetworkStatsListener.onPacketFail(packetNumber, totalPackets);
        }
        // Packet failures count toward the same limit as failed heartbeats, after the outside
        // listener has been told.
        checkForConnectionCount();
    }

    @Override
    public void onPackageSuccess(int packetNumber, int totalPackets) {
        if (onNetworkStatsListener != null) {
            onNetworkStatsListener.onPackageSuccess(packetNumber, totalPackets);
        }
        // One successful packet resets the count, even in the middle of a run of failed
        // heartbeats.
        errorCount = 0;
    }
}
