package com.peldavia.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    @Test
    public void wholeKilosShowAsTheNearestWholePound() {
        Map<String, String> values = new HashMap<>();
        values.put("total_days", "1,10");
        assertEquals("2.0,22.0,", new UnitConverter().convertConsumptionValues(values).get("total_days"));
    }
}
