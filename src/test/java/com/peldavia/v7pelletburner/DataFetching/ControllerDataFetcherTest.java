package com.peldavia.v7pelletburner.DataFetching;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class ControllerDataFetcherTest {

    @Test
    public void aStopAndQuickStartLeavesOneLoopFetching() throws Exception {
        final Set<Thread> fetching = ConcurrentHashMap.newKeySet();
        ControllerDataFetcher fetcher = new ControllerDataFetcher() {
            @Override
            protected DataFetcherRunner getRunner() {
                return new DataFetcherRunner(this) {
                    @Override
                    void doFetches() {
                        fetching.add(Thread.currentThread());
                        fetcher.pause(100);
                    }
                };
            }
        };
        fetcher.startFetching();
        Thread.sleep(30);
        // The first loop is inside doFetches when the fetcher is stopped and started again.
        fetcher.stopFetching();
        fetcher.startFetching();
        Thread.sleep(300);
        fetching.clear();
        Thread.sleep(300);
        fetcher.stopFetching();
        assertEquals(1, fetching.size());
    }
}
