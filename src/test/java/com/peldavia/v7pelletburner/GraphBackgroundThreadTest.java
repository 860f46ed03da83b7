package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.model.entities.TimeStamp;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.helper.TimeStampORM;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GraphBackgroundThreadTest {
    Context context;
    Thread preloader;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        // Controllers up to version 44 draw their charts from the cache this thread fills.
        Loopback.startController("40");
    }

    @After
    public void tearDown() throws Exception {
        if (preloader != null) {
            preloader.interrupt();
            preloader.join();
        }
        UDPService.getInstance().getConnectionChecker().stopChecking();
        App.setAppVisible(false);
        Loopback.stopController();
    }

    @Test
    public void afterLoginTheLastHalfHourIsCachedAndDayOldRowsGo() throws Exception {
        SecurePreferences.savePreferences(context, "graphCheckBox1", 1);
        DateTime now = new DateTime().minuteOfHour().roundFloorCopy();
        TimeStampORM.insertTimeStamps(context, 1, new ArrayList<>(Arrays.asList(new TimeStamp(1, now.minusHours(49), 20))));

        // What the main screen does after a good login.
        Loopback.login(context, "1234", false);
        UDPService.getInstance().setDisconnected(false);
        App.setAppVisible(true);
        preloader = new Thread(new GraphBackgroundThread(context));
        preloader.start();

        final DateTime to = UDPService.getInstance().getControllerClock().getTime().minuteOfHour().roundFloorCopy();
        Loopback.waitFor("the last 30 minutes", 20000, () -> {
            ArrayList<TimeStamp> cached = TimeStampORM.getTimeStamps(context, 1, to.minusMinutes(30), to);
            return cached != null && cached.size() == 31;
        });
        Loopback.waitFor("the cleanup", 5000, () -> TimeStampORM.getTimeStamps(context, 1, now.minusHours(50), now.minusHours(48)) == null);
        assertNull(TimeStampORM.getTimeStamps(context, 2, to.minusHours(1), to));
    }
}
