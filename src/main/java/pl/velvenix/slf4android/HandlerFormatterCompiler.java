/*
 * Turns a format string into a list of value suppliers. It repeatedly finds the earliest
 * configured pattern in the remaining text, adds the text before it as a constant, adds the
 * pattern itself, and continues after it.
 */
package pl.velvenix.slf4android;

import android.text.TextUtils;

public class HandlerFormatterCompiler {

    private final LoggerPatternConfiguration configuration;

    public HandlerFormatterCompiler(LoggerPatternConfiguration configuration) {
        this.configuration = configuration;
    }

    public LogRecordFormatter compile(String format) {
        ListLogRecordFormatter formatter = new ListLogRecordFormatter();
        String leftPart = format;
        while (!TextUtils.isEmpty(leftPart)) {
            int firstAppearedAtIndex = Integer.MAX_VALUE;
            LoggerPattern loggerPattern = null;
            for (LoggerPattern pattern : configuration.getPatterns()) {
                int i = leftPart.indexOf(pattern.getPattern());
                // With strict less-than, when two patterns start at the same index, the one listed
                // first in the configuration wins.
                if (i != -1 && i < firstAppearedAtIndex) {
                    loggerPattern = pattern;
                    firstAppearedAtIndex = i;
                }
            }
            if (loggerPattern != null) {
                // A pattern at index 0 has no text before it, so no empty constant is added.
                if (firstAppearedAtIndex > 0) {
                    formatter.add(new ConstLoggerValueSupplier(leftPart.substring(0, firstAppearedAtIndex)));
                }
                formatter.add(loggerPattern);
                // For example, "[%d] %m" with patterns "%d" and "%m" compiles to "[", %d, "] ",
                // %m.
                leftPart = leftPart.substring(firstAppearedAtIndex + loggerPattern.getPattern().length());
            } else {
                // Any trailing text with no pattern in it becomes one last constant, and setting
                // leftPart to null ends the loop.
                formatter.add(new ConstLoggerValueSupplier(leftPart));
                leftPart = null;
            }
        }
        return formatter;
    }

}
