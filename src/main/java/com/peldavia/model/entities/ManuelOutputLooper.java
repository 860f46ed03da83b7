/*
 * Runs a repeating task on its own looper thread that turns the set of active outputs into a
 * string of '0' and '1' flags. Calls must come in this order: start(), then prepareHandler() to
 * create the Handler and post the first run, and only after that addOutput. quit() cancels the
 * pending run before stopping the looper. The outputs list is shared between the caller's thread
 * and the looper thread, so each method that touches it is synchronized on this object.
 */
package com.peldavia.model.entities;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Every 2 seconds builds the on/off pattern of the manually activated outputs.
 */

public class ManuelOutputLooper  extends HandlerThread{
     Handler mHandler;
     int numberOfOutputs;
     List<Output> outputs;
     final int DELAY = 2000;

    public ManuelOutputLooper(String name, int number) {
        super(name);
        numberOfOutputs = number;
        outputs = new ArrayList<>();
        // Each run reposts itself with DELAY, so a single post keeps it repeating every 2000 ms
        // until the callbacks are removed.
        mRunner = new Runnable() {
            @Override
            public void run() {
                sendUDPSignals();
                mHandler.postDelayed(mRunner,DELAY);
            }
        };
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    public void prepareHandler(){
        // getLooper blocks until the thread's looper exists and returns null if the thread was
        // never started, so start() must come first.
        mHandler= new Handler(getLooper());
        mHandler.post(mRunner);
    }
    Runnable mRunner;

    @Override
    public boolean quit() {
        // Throws NullPointerException if prepareHandler was never called.
        mHandler.removeCallbacks(mRunner);
        return super.quit();
    }

    private synchronized void sendUDPSignals() {
       StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i < numberOfOutputs; i++) { stringBuilder.append('0');}
        for (Output o: outputs ) {
            // The index is integerNumber - 1, so output numbers are 1-based. With 4 outputs and
            // output 2 active, the pattern is "0100". A number of 0, or one above numberOfOutputs,
            // throws StringIndexOutOfBoundsException.
            stringBuilder.setCharAt(o.getIntegerNumber()-1,'1');
        }

    }

    synchronized public void addOutput(Output o) {
        // Cancels the pending run and posts a new one at once, so the pattern is rebuilt
        // immediately and the 2-second cycle restarts from now.
        mHandler.removeCallbacks(mRunner);
        mHandler.post(mRunner);
        outputs.add(o);
    }

    synchronized public void removeOutput(Output o) {
        // List.remove uses equals, which Output does not override, so this must receive the same
        // instance that was passed to addOutput.
        outputs.remove(o);
    }

}
