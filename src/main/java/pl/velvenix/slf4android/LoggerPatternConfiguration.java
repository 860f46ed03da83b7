package pl.velvenix.slf4android;

import java.util.Arrays;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * The placeholders a log format may use: %l the level, %c the logger name, %m the message.
 */
public class LoggerPatternConfiguration {

    public List<LoggerPattern> getPatterns() {
        return Arrays.asList(
                new LoggerPattern("%l") {
                    @Override
                    public String getValue(LogRecord record) {
                        return record.getLevel().getName();
                    }
                },
                new LoggerPattern("%c") {
                    @Override
                    public String getValue(LogRecord record) {
                        return record.getLoggerName();
                    }
                },
                new LoggerPattern("%m") {
                    @Override
                    public String getValue(LogRecord record) {
                        return record.getMessage();
                    }
                });
    }
}
