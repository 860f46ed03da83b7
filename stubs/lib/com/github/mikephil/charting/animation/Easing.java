// Stand-in for MPAndroidChart 2.0.x Easing: the easing option callers pass to animateX.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear
    }
}
