package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionActivityTest {
    Context context;
    ActivityController<ConsumptionActivity> controller;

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

    ConsumptionActivity open() throws Exception {
        controller = Robolectric.buildActivity(ConsumptionActivity.class, new Intent(context, ConsumptionActivity.class)).setup();
        final ConsumptionActivity activity = controller.get();
        Loopback.waitFor("the first load", 20000, () -> activity.viewPager.getAdapter() != null);
        return activity;
    }

    BarChart chart(ConsumptionActivity activity, int page) throws Exception {
        final String tag = "android:switcher:" + R.id.pager + ":" + page;
        Loopback.waitFor("page " + page, 5000, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (BarChart) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.chart1);
    }

    @Test
    public void fourPagesFollowTheButtonsAndShowBarsWithAverages() throws Exception {
        ConsumptionActivity activity = open();
        int[] count = {24, 24, 12, 13};
        for (int page = 0; page < 4; page++) {
            activity.rgp.check(activity.rgp.getChildAt(page).getId());
            assertEquals(page, activity.viewPager.getCurrentItem());
            BarChart chart = chart(activity, page);
            List<BarEntry> bars = chart.getData().getDataSets().get(0).getYVals();
            assertEquals(count[page], bars.size());
            float sum = 0;
            for (BarEntry bar : bars)
                sum += bar.getVal();
            // The total's average is over the bars shown (years over 12); the stand-in's hot water is a fifth of it.
            List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
            assertEquals(sum / (page == 3 ? 12 : count[page]), lines.get(0).getLimit(), 0.1);
            assertEquals(lines.get(0).getLimit() / 5, lines.get(1).getLimit(), 0.1);
        }
        activity.viewPager.setCurrentItem(1);
        assertTrue(((RadioButton) activity.rgp.getChildAt(1)).isChecked());
    }

    @Test
    public void aSeriesShorterThanItsChartDrawsTheBarsItHas() throws Exception {
        Loopback.controller.set("consumption.total_hours", "2.0");
        Loopback.controller.set("consumption.dhw_hours", "0.5");
        ConsumptionActivity activity = open();
        List<BarEntry> bars = chart(activity, 0).getData().getDataSets().get(0).getYVals();
        assertEquals(1, bars.size());
        assertEquals(2.0f, bars.get(0).getVal(), 0.01);
    }
}
