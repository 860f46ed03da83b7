package com.peldavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

public class AuthenticationTest {

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        Authentication.getInstance().setPassword("");
    }

    @Test
    public void aPasswordGivesItsLevelForTenMinutesFromTheLastResetAndAWrongOneClearsIt() {
        Authentication auth = Authentication.getInstance();
        assertTrue(auth.setPassword("911"));
        assertEquals(Authentication.SMITH, auth.getCurrentAuthLevel());
        DateTimeUtils.setCurrentMillisOffset(9 * 60000);
        auth.resetAuthTimeout();
        DateTimeUtils.setCurrentMillisOffset(18 * 60000);
        assertEquals(Authentication.SMITH, auth.getCurrentAuthLevel());
        DateTimeUtils.setCurrentMillisOffset(19 * 60000 + 1000);
        assertEquals(Authentication.NONE, auth.getCurrentAuthLevel());

        assertTrue(auth.setPassword("nbe911"));
        assertEquals(Authentication.NBE, auth.getCurrentAuthLevel());
        assertFalse(auth.setPassword("912"));
        assertEquals(Authentication.NONE, auth.getCurrentAuthLevel());
    }
}
