package pl.velvenix.slf4android;

import java.util.logging.LogRecord;

/**
 * Literal text between the placeholders of a log format.
 */
public class ConstLoggerValueSupplier extends LoggerPattern {

    public ConstLoggerValueSupplier(String text) {
        super(text);
    }

    @Override
    public String getValue(LogRecord record) {
        return getPattern();
    }
}
