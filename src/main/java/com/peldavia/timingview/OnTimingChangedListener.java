package com.peldavia.timingview;

/**
 * Told of what happens on a TimeSelectionView.
 */
public interface OnTimingChangedListener
{
    void onNoDataReceived ();

    void onTimeBlockOffDisallowed ();

    void onTimingChanged ( TimeData[] data );
}
