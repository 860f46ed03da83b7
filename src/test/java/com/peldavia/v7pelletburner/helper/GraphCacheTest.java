package com.peldavia.v7pelletburner.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldavia.model.entities.TimeStamp;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GraphCacheTest {
    Context context;
    DateTime to = new DateTime().minuteOfHour().roundFloorCopy();

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    void store(int index, DateTime first, DateTime last, double value) {
        ArrayList<TimeStamp> rows = new ArrayList<>();
        for (DateTime t = first; !t.isAfter(last); t = t.plusMinutes(1))
            rows.add(new TimeStamp(index, t, value));
        TimeStampORM.insertTimeStamps(context, index, rows);
    }

    @Test
    public void keepsOneValuePerMinuteFindsByIndexAndRangeAndDeletesOlderRows() {
        store(1, to.minusMinutes(10), to, 20);
        // A second value in a minute already held is dropped.
        TimeStampORM.insertTimeStamps(context, 1, new ArrayList<>(Arrays.asList(new TimeStamp(1, to.plusSeconds(30), 99))));
        store(2, to.minusMinutes(10), to, 50);

        ArrayList<TimeStamp> found = TimeStampORM.getTimeStamps(context, 1, to.minusMinutes(5), to);
        assertEquals(6, found.size());
        for (TimeStamp t : found)
            assertEquals(20, t.getValue(), 0);
        assertEquals(1, TimeStampORM.getTimeStamps(context, 2, to, to.plusMinutes(5)).size());
        assertNull(TimeStampORM.getTimeStamps(context, 3, to.minusMinutes(10), to));

        TimeStampORM.deleteTimeStampsOlderThan(context, to.minusMinutes(2));
        assertEquals(3, TimeStampORM.getTimeStamps(context, 1, to.minusHours(1), to).size());
    }

    @Test
    public void fillsTheGapsAroundWhatItHoldsFromTheController() throws Exception {
        Loopback.startController();
        Loopback.login(context, "1234", false);
        DateTime to = UDPService.getInstance().getControllerClock().getTime().minuteOfHour().roundFloorCopy();
        store(1, to.minusHours(4), to.minusHours(2), 99);
        GraphCache cache = new GraphCache();
        cache.addIndexesToFetch(context, new ArrayList<>(Arrays.asList(1)));

        TreeMap<DateTime, Float> line = cache.fetchData(to, to.minusHours(1), to).get(1);
        // The whole six hours the cache covers, minute by minute: what it held, and the controller's values around it.
        assertEquals(6 * 60 + 1, line.size());
        for (Map.Entry<DateTime, Float> point : line.entrySet()) {
            boolean held = !point.getKey().isBefore(to.minusHours(4)) && !point.getKey().isAfter(to.minusHours(2));
            assertTrue(point.toString(), held ? point.getValue() == 99 : point.getValue() < 31);
        }
        assertEquals(6 * 60 + 1, TimeStampORM.getTimeStamps(context, 1, to.minusHours(6), to).size());
    }
}
