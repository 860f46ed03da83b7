package pl.velvenix.slf4android;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * Joins the values of its parts, in order.
 */
public class ListLogRecordFormatter implements LogRecordFormatter {
    private final List<LoggerPattern> parts = new ArrayList<>();

    public void add(LoggerPattern part) {
        parts.add(part);
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder builder = new StringBuilder();
        for (LoggerPattern part : parts) {
            builder.append(part.getValue(record));
        }
        return builder.toString();
    }
}
