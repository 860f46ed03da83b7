package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertTrue;

import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Before
    public void setUp() throws Exception {
        Loopback.resetApp();
        Loopback.startWeb();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    @Test
    public void aCrashIsReportedToTheCrashServer() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        crashing.start();
        crashing.join();
        Loopback.waitFor("the report", 20000, () -> Loopback.web.crashReports.stream().anyMatch(r -> r.contains("crash for the report")));
        assertTrue(Loopback.web.requests.stream().anyMatch(r -> r.startsWith("PUT crash-reports.example/acra-v13/_design/acra-storage/_update/report/")));
    }
}
