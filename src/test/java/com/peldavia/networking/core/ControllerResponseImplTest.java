package com.peldavia.networking.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.peldavia.networking.exception.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerResponseImplTest {

    static ControllerResponseImpl discoveryReply(String payload) throws Exception {
        ControllerResponseImpl response = new ControllerResponseImpl();
        response.setData(String.format("%18s\u000200010%03d%s\u0004", "", payload.length(), payload).getBytes());
        return response;
    }

    @Test
    public void readsADiscoveryAnswerWithoutBuildAndRefusesOneWithoutAddress() throws Exception {
        String[] values = discoveryReply("Serial=123456;IP=127.0.0.1;Type=v7std;Ver=974").getDiscoveryValues();
        assertEquals("974", values[3]);
        assertNull(values[4]);
        try {
            discoveryReply("Serial=123456;Type=v7std").getDiscoveryValues();
            fail("an answer without IP was read");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void anEventWithoutAUnitIsReadWithTheOthers() throws Exception {
        String payload = "240101,120000,6,0,0,0;240101,121500,6,0,0,0,kg";
        ControllerResponseImpl response = new ControllerResponseImpl();
        response.setData(String.format("%18s\u000208000%03d%s\u0004", "", payload.length(), payload).getBytes());
        assertEquals(2, response.getEventValues().size());
    }
}
