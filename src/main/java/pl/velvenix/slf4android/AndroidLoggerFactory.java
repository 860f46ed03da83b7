/*
 * Hands out one logger adapter per name, caching each on first request and wrapping a JDK logger
 * whose level is set to ALL. getLogger first does a locked lookup; on a miss it locks again and
 * checks once more before creating, so callers asking for the same name share one adapter.
 */
package pl.velvenix.slf4android;

import java.util.HashMap;
import java.util.logging.Level;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class AndroidLoggerFactory implements ILoggerFactory {
    private final HashMap<String, AndroidLoggerAdapter> loggerAdaptersMap = new HashMap<>();

    public AndroidLoggerFactory() {
    }

    @Override
    public Logger getLogger(String name) {
        AndroidLoggerAdapter loggerAdapter;
        synchronized (loggerAdaptersMap) {
            loggerAdapter = loggerAdaptersMap.get(name);
        }
        if (loggerAdapter == null) {
            synchronized (loggerAdaptersMap) {
                // Checked again because another thread may have stored an adapter for this name
                // between the two locked blocks.
                loggerAdapter = loggerAdaptersMap.get(name);
                if (loggerAdapter == null) {
                    loggerAdapter = createLogger(name);
                    loggerAdaptersMap.put(name, loggerAdapter);
                }
            }
        }
        return loggerAdapter;
    }

    private AndroidLoggerAdapter createLogger(String name) {
        // Logging configuration is set up before the JDK logger is obtained.
        LoggerConfiguration.ensureInitialized();
        java.util.logging.Logger javaLoggerJdk = java.util.logging.Logger.getLogger(name);
        // JDK considers log level at calling site and then once again when handling a call,
        // assume that calling site do nothing
        javaLoggerJdk.setLevel(Level.ALL);
        return new AndroidLoggerAdapter(javaLoggerJdk);
    }
}
