// Stand-in for joda-time-android: joda-time's own zone data does the work, so init only loads the default zone.
package net.danlew.android.joda;

import android.content.Context;

import org.joda.time.DateTimeZone;

public final class JodaTimeAndroid {

    public static void init(Context context) {
        DateTimeZone.getDefault();
    }
}
