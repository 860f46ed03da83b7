package com.peldavia.v7pelletburner;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.peldavia.common.logging.Logs;

//An abstract class that has all the functionality making it possible to close activities with the parent lock or refocus the parent lock
public abstract class ParentLockBase extends BaseActivity {
    /**
     * The runnable and its handler only exist while the parent lock was enabled at onStart with a
     * time above 0, so both stay null otherwise. With time 0 the code is asked on each opening, and
     * a screen opened with it stays open.
     */
    Runnable parentChecker;
    Handler lockHandler;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as activity and pushes the lock timeout back, but only while the lock
        // is enabled.
        if (ParentLock.getEnabled(this)) {
            ParentLock.resetTimeout(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected abstract View getInflatedView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ParentLock.getEnabled(this) && ParentLock.getTimeoutLength(this) > 0) {
            lockHandler = new Handler();
            parentChecker = new Runnable() {
                @Override
                public void run() {
                    Logs.getInstance().createLog("Checking parent lock");
                    // The activity closes on the first check that finds the lock timed out;
                    // otherwise the check re-posts itself every 10 seconds.
                    if (ParentLock.getTimeout(ParentLockBase.this)) {
                        finish();
                    } else {
                        Logs.getInstance().createLog("ParentLock was not timed out -- scheduling a new check in 10 sec");
                        lockHandler.postDelayed(parentChecker, 10000);
                    }
                }
            };
            // The first check runs at once rather than after the first 10 second wait.
            lockHandler.post(parentChecker);
        }
    }

    @Override
    protected void onStop() {
        // The handler is null when the lock was disabled at onStart; removing the callback stops
        // the repeating check while stopped.
        if (lockHandler != null) {
            lockHandler.removeCallbacks(parentChecker);
        }
        super.onStop();
    }
}
