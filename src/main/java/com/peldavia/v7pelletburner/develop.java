package com.peldavia.v7pelletburner;

/**
 * Development mode pauses the main screen's data fetching, so the developer options have the
 * controller to themselves. It is on while the developer options screen is shown.
 */
public class develop {

    private static volatile boolean developMode;

    public static boolean isInDevelopMode() {
        return developMode;
    }

    public static void setDevelopMode(boolean developMode) {
        develop.developMode = developMode;
    }
}
