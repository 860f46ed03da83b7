package pl.velvenix.slf4android;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * An slf4j logger that hands each call to a java.util.logging logger.
 */
public class AndroidLoggerAdapter extends MarkerIgnoringBase {
    private final Logger logger;

    public AndroidLoggerAdapter(Logger logger) {
        this.logger = logger;
        this.name = logger.getName();
    }

    private void log(Level level, String format, Object... arguments) {
        if (!logger.isLoggable(level))
            return;
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
        LogRecord record = new LogRecord(level, tuple.getMessage());
        record.setLoggerName(name);
        record.setThrown(tuple.getThrowable());
        logger.log(record);
    }

    private void log(Level level, String msg, Throwable t) {
        if (!logger.isLoggable(level))
            return;
        LogRecord record = new LogRecord(level, msg);
        record.setLoggerName(name);
        record.setThrown(t);
        logger.log(record);
    }

    @Override public boolean isTraceEnabled() { return logger.isLoggable(Level.FINEST); }
    @Override public void trace(String msg) { log(Level.FINEST, msg); }
    @Override public void trace(String format, Object arg) { log(Level.FINEST, format, arg); }
    @Override public void trace(String format, Object arg1, Object arg2) { log(Level.FINEST, format, arg1, arg2); }
    @Override public void trace(String format, Object... arguments) { log(Level.FINEST, format, arguments); }
    @Override public void trace(String msg, Throwable t) { log(Level.FINEST, msg, t); }

    @Override public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
    @Override public void debug(String msg) { log(Level.FINE, msg); }
    @Override public void debug(String format, Object arg) { log(Level.FINE, format, arg); }
    @Override public void debug(String format, Object arg1, Object arg2) { log(Level.FINE, format, arg1, arg2); }
    @Override public void debug(String format, Object... arguments) { log(Level.FINE, format, arguments); }
    @Override public void debug(String msg, Throwable t) { log(Level.FINE, msg, t); }

    @Override public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }
    @Override public void info(String msg) { log(Level.INFO, msg); }
    @Override public void info(String format, Object arg) { log(Level.INFO, format, arg); }
    @Override public void info(String format, Object arg1, Object arg2) { log(Level.INFO, format, arg1, arg2); }
    @Override public void info(String format, Object... arguments) { log(Level.INFO, format, arguments); }
    @Override public void info(String msg, Throwable t) { log(Level.INFO, msg, t); }

    @Override public boolean isWarnEnabled() { return logger.isLoggable(Level.WARNING); }
    @Override public void warn(String msg) { log(Level.WARNING, msg); }
    @Override public void warn(String format, Object arg) { log(Level.WARNING, format, arg); }
    @Override public void warn(String format, Object arg1, Object arg2) { log(Level.WARNING, format, arg1, arg2); }
    @Override public void warn(String format, Object... arguments) { log(Level.WARNING, format, arguments); }
    @Override public void warn(String msg, Throwable t) { log(Level.WARNING, msg, t); }

    @Override public boolean isErrorEnabled() { return logger.isLoggable(Level.SEVERE); }
    @Override public void error(String msg) { log(Level.SEVERE, msg); }
    @Override public void error(String format, Object arg) { log(Level.SEVERE, format, arg); }
    @Override public void error(String format, Object arg1, Object arg2) { log(Level.SEVERE, format, arg1, arg2); }
    @Override public void error(String format, Object... arguments) { log(Level.SEVERE, format, arguments); }
    @Override public void error(String msg, Throwable t) { log(Level.SEVERE, msg, t); }
}
