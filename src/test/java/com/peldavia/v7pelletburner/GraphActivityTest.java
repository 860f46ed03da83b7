package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.fragments.ChartFragment;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {
    Context context;
    ActivityController<GraphActivity> controller;
    ChartFragment fragment;
    LineChart chart;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        Loopback.login(context, "1234", false);
        // As the main screen does after a good login; the chart chains its fetches only while connected.
        UDPService.getInstance().setDisconnected(false);
        controller = Robolectric.buildActivity(GraphActivity.class, new Intent(context, GraphActivity.class)).setup();
        final GraphActivity activity = controller.get();
        final String tag = "android:switcher:" + R.id.pager + ":0";
        Loopback.waitFor("the first page", 5000, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        fragment = (ChartFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        chart = (LineChart) fragment.getView().findViewById(R.id.graph_fragment);
    }

    @After
    public void tearDown() throws Exception {
        UDPService.getInstance().getConnectionChecker().stopChecking();
        Loopback.stopController();
        controller.pause().stop().destroy();
    }

    /** The first row of check boxes is index 1 (boiler temperature). */
    View row() {
        return ((ViewGroup) fragment.getView().findViewById(R.id.check_box_layout)).getChildAt(0);
    }

    void awaitChart() throws Exception {
        Loopback.waitFor("the chart", 10000, () -> !fragment.getUpdateStatus() && chart.getData() != null);
    }

    @Test
    public void checkedValuesDrawLinesInTheirColourWithTheControllersEvents() throws Exception {
        row().findViewById(R.id.graphCheckBox).performClick();
        awaitChart();
        assertEquals(1, SecurePreferences.getIntPreference(context, "graphCheckBox1"));
        LineDataSet line = chart.getLineData().getDataSetByLabel("1", true);
        assertEquals(60, chart.getData().getXVals().size());
        assertEquals(25, line.getYVals().get(0).getVal(), 5.1);

        row().findViewById(R.id.colorPicker).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Color.RED, line.getColor(0));
        assertEquals(Color.RED, fragment.getIndexColor(1));

        // On a tablet the controller's events are drawn as lines; tapping the chart shows the nearest.
        ((CheckBox) fragment.getView().findViewById(R.id.graph_show_events)).performClick();
        Loopback.waitFor("the event lines", 10000, () -> chart.getXAxis().getLimitLines().size() > 0);
        ListView events = (ListView) fragment.getView().findViewById(R.id.graph_event_list);
        View first = events.getAdapter().getView(0, null, events);
        events.performItemClick(first, 0, 0);
        assertEquals(0xFFFFEF00, chart.getXAxis().getLimitLines().get(0).getLineColor());
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        AlertDialog event = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(event.isShowing());
        assertTrue(shadowOf(event).getMessage().toString().matches("(?s)\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d\n.*"));

        ((Spinner) fragment.getView().findViewById(R.id.interval_spinner)).setSelection(1);
        Loopback.waitFor("three hours", 10000, () -> chart.getData().getXVals().size() == 180 && !fragment.getUpdateStatus());
        assertEquals(1, SecurePreferences.getIntPreference(context, "interval1"));
    }

    @Test
    public void anEmptyAnswerLetsTheMinuteRefreshGoOn() throws Exception {
        // A window the controller has no data for yet.
        UDPService.getInstance().getControllerClock().setTime(new DateTime().plusDays(2).toString("dd/MM-yy HH:mm:ss"));
        row().findViewById(R.id.graphCheckBox).performClick();
        Loopback.waitFor("the empty answer", 10000, () -> fragment.getView().findViewById(R.id.interval_spinner).isEnabled());
        assertFalse(fragment.getUpdateStatus());
    }
}
