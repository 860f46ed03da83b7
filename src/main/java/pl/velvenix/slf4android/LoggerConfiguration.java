package pl.velvenix.slf4android;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Sends java.util.logging records to logcat, once set up.
 */
public class LoggerConfiguration {
    private static boolean initialized;

    public static synchronized void ensureInitialized() {
        if (initialized)
            return;
        initialized = true;
        final LogRecordFormatter formatter = new HandlerFormatterCompiler(new LoggerPatternConfiguration()).compile("%l %c: %m");
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                int level = record.getLevel().intValue();
                int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                        : level >= Level.WARNING.intValue() ? Log.WARN
                        : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
                Log.println(priority, record.getLoggerName(), formatter.format(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
