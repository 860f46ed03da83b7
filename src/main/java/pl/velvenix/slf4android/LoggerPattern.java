package pl.velvenix.slf4android;

import java.util.logging.LogRecord;

/**
 * A placeholder in a log format, such as "%m", and the text it stands for in a record.
 */
public abstract class LoggerPattern {
    private final String pattern;

    protected LoggerPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public abstract String getValue(LogRecord record);
}
