package com.peldavia.v7pelletburner;

/**
 * Development mode pauses the main screen's data fetching. It is off in this build.
 */
public class develop {

    public static boolean isInDevelopMode() {
        return false;
    }
}
