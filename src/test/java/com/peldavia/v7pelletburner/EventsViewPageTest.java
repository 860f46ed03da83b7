package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.adaptors.EventsAdaptor;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsViewPageTest {
    Context context;
    ActivityController<EventsViewPage> controller;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        Loopback.login(context, "1234", false);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Newest first, each event once, and a header on the first event of each date. */
    static void assertNewestFirstUnderDateHeaders(List<Events> events) {
        for (int i = 0; i < events.size(); i++) {
            Events e = events.get(i);
            boolean newDate = i == 0 || !e.getDate().equals(events.get(i - 1).getDate());
            assertEquals("header at " + i, newDate, e.getIsHeader());
            if (i > 0)
                assertTrue("order at " + i, (events.get(i - 1).getDate() + events.get(i - 1).getTime()).compareTo(e.getDate() + e.getTime()) > 0);
        }
    }

    @Test
    public void eventsUnderDateHeadersNewOnesOnTopOlderOnesOnScrolling() throws Exception {
        controller = Robolectric.buildActivity(EventsViewPage.class, new Intent(context, EventsViewPage.class)).setup();
        final EventsViewPage activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.listView1);
        final EventsAdaptor events = (EventsAdaptor) list.getAdapter();
        Loopback.waitFor("the log", 10000, () -> events.getCount() == 10);
        assertNewestFirstUnderDateHeaders(events.getAllData());
        ViewGroup row = (ViewGroup) events.getView(0, null, list);
        assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
        assertTrue(((TextView) row.getChildAt(0)).getText().toString().matches("\\d\\d/\\d\\d/\\d\\d"));

        // The controller's clock is set 31 minutes on; the next poll, 8 s later, puts its new events on top.
        DateTime later = UDPService.getInstance().getControllerClock().getTime().plusMinutes(31);
        Map<String, String> clock = new HashMap<>();
        String[] keys = {"clock_year", "clock_month", "clock_date", "clock_hour", "clock_minute", "clock_second"};
        String[] values = later.toString("yy MM dd HH mm ss").split(" ");
        for (int i = 0; i < keys.length; i++)
            clock.put(keys[i], values[i]);
        UDPService.getInstance().getControllerClock().setTimeInController(clock);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Loopback.waitFor("the new events", 10000, () -> events.getCount() >= 12);
        assertNewestFirstUnderDateHeaders(events.getAllData());

        // Reaching the end of the list loads the older events that follow the last one.
        final int shown = events.getCount();
        activity.onScroll(list, 0, shown, shown);
        Loopback.waitFor("older events", 10000, () -> events.getCount() > shown);
        assertEquals(shown + 9, events.getCount());
        assertNewestFirstUnderDateHeaders(events.getAllData());
    }
}
