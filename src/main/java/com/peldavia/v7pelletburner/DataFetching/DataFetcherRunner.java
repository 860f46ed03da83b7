package com.peldavia.v7pelletburner.DataFetching;

import com.peldavia.common.logging.Logs;

/**
 * The runner loop calls doFetches repeatedly while the fetcher's run flag stays set and this is
 * still the fetcher's runner. Any throttling has to happen inside doFetches, or the loop spins.
 */
public abstract class DataFetcherRunner implements Runnable {

    ControllerDataFetcher fetcher;

    public DataFetcherRunner(ControllerDataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        while (fetcher.isRunFetcher() && fetcher.runner == this) {
            Logs.getInstance().createLog("fetcher should run " + fetcher.isRunFetcher());
            doFetches();
        }

    }


    boolean shouldPauseCommunication() {
        return fetcher.isPauseFetching();
    }


    /**
     * Function should do the fetching, the run-method of the runner is just a loop that keeps the fetcher running.
     */
    abstract void doFetches();

    /**
     * Each call starts a separate thread on this same runner.
     */
    public void start() {
        new Thread(this).start();
    }
}
