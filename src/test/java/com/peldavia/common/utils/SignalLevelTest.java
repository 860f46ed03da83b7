package com.peldavia.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalLevelTest {

    /** RSSI from -100 dBm (level 0) to -55 dBm (the top level) is spread evenly over the levels. */
    @Test
    public void levelsSpreadEvenlyFromMinToMaxRssi() {
        assertEquals(0, Utils.calculateSignalLevel(-120, 5));
        assertEquals(0, Utils.calculateSignalLevel(-100, 5));
        assertEquals(2, Utils.calculateSignalLevel(-75, 5));
        assertEquals(3, Utils.calculateSignalLevel(-56, 5));
        assertEquals(4, Utils.wifiSignalStrength(-30));
        assertEquals(9, Utils.calculateSignalLevel(-55, 10));
    }
}
