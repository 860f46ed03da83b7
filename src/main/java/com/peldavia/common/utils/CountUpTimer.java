package com.peldavia.common.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Calls onTick() again and again on the handler's thread with the milliseconds since base. Each
 * tick schedules the next one, so ticking goes on until stop().
 */
public abstract class CountUpTimer {
   private static final int MSG = 1;


   private long base;
   private final long interval;

   private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {

         // Shares the instance lock with reset(), so base cannot change between computing elapsed
         // and delivering it.
         synchronized (CountUpTimer.this) {
            long elapsed = SystemClock.elapsedRealtime() - base;
            onTick(elapsed);
            // The delay starts after onTick returns, so the real period is interval plus the time
            // onTick takes.
            sendMessageDelayed(obtainMessage(MSG), interval);
         }
      }
   };

   /**
    *
    * @param interval The interval, in milliseconds, between successive onTick() calls.
    */
   public CountUpTimer(long interval) {
      super();
      this.interval = interval;
   }

   /**
    * Start the count up timer.
    */
   public void start() {
      base = SystemClock.elapsedRealtime();
      handler.sendMessage(handler.obtainMessage(MSG));
   }

   /**
    * Start the count up timer
    * @param startMillis start timer with this value for initial elapsed time
    */
   public void start(long startMillis) {
      // Example: start(5000) at realtime 100000 sets base to 95000, so the first tick reports
      // 5000.
      base = SystemClock.elapsedRealtime() - startMillis;
      handler.sendMessage(handler.obtainMessage(MSG));
   }

   /**
    * Stop the count up timer.
    */
   public void stop() {
      // Removes only queued ticks and leaves base as it is; the next start() or reset() sets a new
      // origin.
      handler.removeMessages(MSG);
   }

   /**
    * Reset the timer to zero
    */
   public void reset() {
      synchronized (this) {
         base = SystemClock.elapsedRealtime();
      }
   }

   /**
    * Override this method
    * @param elapsed the total elapsed time in milliseconds since start() was called.
    */
   public abstract void onTick(long elapsed);

}
