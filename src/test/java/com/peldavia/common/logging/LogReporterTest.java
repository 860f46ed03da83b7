package com.peldavia.common.logging;

import static org.junit.Assert.assertTrue;

import com.peldavia.common.Constants;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    @Before
    public void setUp() throws Exception {
        Loopback.resetApp();
        Loopback.startWeb();
    }

    @After
    public void tearDown() throws Exception {
        Constants.uploadLogs = false;
        Logs.setTesting(true);
        Logs.reporter.interrupt();
        Logs.reporter.join();
        Logs.reporter = null;
        Loopback.stopWeb();
    }

    /** With uploads turned on, every twelve log lines go to the log server in one post. */
    @Test
    public void logsAreUploadedInBatches() throws Exception {
        Constants.uploadLogs = true;
        Logs.setTesting(false);
        for (int i = 1; i <= 12; i++)
            Logs.getInstance().createLog("line " + i);
        Loopback.waitFor("the upload", 20000, () -> !Loopback.web.logUploads.isEmpty());
        String post = Loopback.web.logUploads.get(0);
        assertTrue(post, post.contains("message12=line+1") && post.contains("message1=line+12"));
        assertTrue(post, post.contains("filename1=LogReporterTest.java"));
    }
}
