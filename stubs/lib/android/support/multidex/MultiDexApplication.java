// Stand-in for support multidex MultiDexApplication: a plain Application (the JVM needs no extra dex files).
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
