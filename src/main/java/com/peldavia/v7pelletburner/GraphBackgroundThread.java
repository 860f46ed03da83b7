/*
 * Runs on a low-priority thread, preloading recent chart data into the local cache and deleting
 * stored entries older than 48 hours. After a 15-second start delay it loops once a minute until
 * the thread is interrupted. It skips the work when the controller version is above 44 or the
 * controller type is controllerV13 or controllerV13v. Preloading runs only while no chart screen
 * is open, the UDP link is up and the app is visible. These checks are repeated between fetches,
 * so the walk can stop partway through.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.os.SystemClock;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.helper.GraphCache;
import com.peldavia.v7pelletburner.helper.GraphMapHelpers;
import com.peldavia.v7pelletburner.helper.TimeStampORM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class GraphBackgroundThread implements Runnable {

    Context context;

    public GraphBackgroundThread(Context context) {
        this.context = context;
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        SystemClock.sleep(1000 * 15);
        ControllerVersionManager manager = new ControllerVersionManager(context);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // True when the version is known and above 44, or when the type is controllerV13
                // or controllerV13v; the pass then only waits. An unknown version leaves the flag
                // false, so preloading is attempted.
                boolean fcTestFlag = (ControllerVersionManager.getVer() != null
                        && (manager.versionHigherThan(ControllerVersionManager.getVer(), 44)
                        || manager.getControllerType() == ControllerVersionManager.controllerV13
                        || manager.getControllerType() == ControllerVersionManager.controllerV13v)) ? true : false;
                if (!fcTestFlag) {
                    DateTime currentTime = currentControllerTime();


                    long start = System.nanoTime();
                    // Preloads the last 30 minutes; for example, a floored time of 12:00 gives a
                    // window from 11:30 to 12:00.
                    DateTime timeToFetchFrom = currentTime.minusMinutes(30);

                    preloadGraphData(timeToFetchFrom, currentTime);

                    long end = System.nanoTime();
                    Logs.getInstance().createLog("Preloading graphdata took " + ((end - start) / 1000000));

                    deleteOldDbEntries();
                }
            } catch (Exception e) {
                Logs.getInstance().createLog(e.toString());
            }
            SystemClock.sleep(1000 * 60);
        }
    }

    private DateTime currentControllerTime() {
        // The controller clock floored to the whole minute, so 12:07:45 becomes 12:07:00.
        return UDPService.getInstance().getControllerClock().getTime().minuteOfDay().roundFloorCopy();
    }

    private void deleteOldDbEntries() {
        try {
            //remove old dataentries
            DateTime oldestToFetch = currentControllerTime().minusHours(48);
            Logs.getInstance().createLog("Cleaning graph from " + oldestToFetch.toString());
            TimeStampORM.deleteTimeStampsOlderThan(context, oldestToFetch);
        } catch (Throwable t) {
            Logs.getInstance().createLog("An exception happened in the deleteoldEntries thread -- " + t.toString());
        }
    }

    private void preloadGraphData(DateTime lowDate, DateTime highDate) {
        // The same check is repeated inside the walk, so opening the charts, disconnecting or
        // hiding the app stops it between fetches.
        if (!shouldUpdateGraphData()) return;
        Logs.getInstance().createLog("graphupdater -- preloading graph data");
        ArrayList<Integer> indexes = getSelectedIndexes();
        Logs.getInstance().createLog("PreloadGraphData -- found following checked indexes: " + getSelectedIndexes().toString());
        GraphCache graphCache = new GraphCache();
        graphCache.addIndexesToFetch(context, indexes);

        // Walks backwards from highDate to lowDate. When a fetch returns nothing, it steps back 6
        // hours, as it does when the oldest entry received is not older than highDate. Otherwise it
        // continues from one minute before that entry.
        while (shouldUpdateGraphData() && highDate.isAfter(lowDate)) {
            SystemClock.sleep(3000);
            Logs.getInstance().createLog("PreloadGraphData -- fetching data from: " + lowDate.toString() + " to " + highDate.toString());
            HashMap<Integer, TreeMap<DateTime, Float>> fetchedData = graphCache.fetchData(highDate, lowDate, highDate);
            // Example with the window 11:30–12:00: an oldest entry of 11:45 gives a next highDate
            // of 11:44. An empty fetch, or an oldest entry of 12:00 itself, moves highDate to
            // 06:00, and the loop ends because that is no longer after 11:30.
            if (fetchedData == null) {
                highDate = highDate.minusHours(6);
            } else {
                DateTime oldestEntry = GraphMapHelpers.getOldestEntry(fetchedData);
                highDate = oldestEntry.isBefore(highDate) ? oldestEntry.minusMinutes(1) : highDate.minusHours(6);
            }

            Logs.getInstance().createLog("PreloadGraphData -- The oldest entry from fetched data was: " + highDate);
        }
    }


    /**
     * All four conditions must hold: the thread is not interrupted, no chart screen is open, the
     * UDP service is connected, and the app is visible.
     */
    private boolean shouldUpdateGraphData() {
        return (!Thread.currentThread().isInterrupted()
                && !Constants.getIsInGraphView()
                && !UDPService.getInstance().isDisconnected()
                && App.isAppVisible());
    }

    // Returns indexes for the graphs that the user has chosen to display (selected by the user checkboxes)
    private ArrayList<Integer> getSelectedIndexes() {
        ArrayList<Integer> indexList = new ArrayList<>();

        // The graph 1 indexes depend on the controller version parsed as an integer. A missing or
        // non-numeric version throws here, and the catch in run ends the pass.
        int[] graph1Indexes = Constants.getGraph1Indexes(Integer.parseInt(ControllerVersionManager.getVer()));

        for (int index : graph1Indexes) {
            // A checkbox preference keyed by "graphCheckBox" plus the index counts as selected
            // when it is non-zero.
            if (SecurePreferences.getIntPreference(context, "graphCheckBox" + index) != 0) {
                indexList.add(index);
            }
        }

        int[] graph2Indexes = Constants.getGraph2Indexes();
        for (int index : graph2Indexes) {
            if (SecurePreferences.getIntPreference(context, "graphCheckBox" + index) != 0) {
                indexList.add(index);
            }
        }
        return indexList;
    }

}
