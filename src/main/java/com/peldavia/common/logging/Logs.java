/*
 * Provides a singleton that writes messages to the Android log and queues each one for online
 * upload. Each createLog variant reads a line number and file name from the current stack trace,
 * logs them with the message, and passes them to sendReportOnline. sendReportOnline builds a
 * LogRequest tagged with the current serial and hands it to LogReporter, starting the reporter
 * thread on first use. One variant also appends to a log file. Nothing is logged while testing is
 * true, and nothing is uploaded unless Constants.uploadLogs is set and stopLogging is not.
 */
package com.peldavia.common.logging;

import android.content.Context;
import android.util.Log;

import com.peldavia.common.Constants;
import com.peldavia.common.utils.StorageManager;
import com.peldavia.common.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Logs {

    private static Logs instance;
    public static Thread reporter;
    public static boolean testing = true;

    public static void setTesting(boolean t) {
        Logs.testing = t;
    }

    public static synchronized void setStopLogging(boolean logging) {
        stopLogging = logging;
    }

    private static boolean isTesting() {
        return false;
    }

    /**
     * Creates the instance on the first call and then sets testing from isTesting, which returns
     * false. This switches logging on and overwrites any earlier setTesting call.
     */
    public static Logs getInstance() {

        if (instance == null) {
            instance = new Logs();
            testing = isTesting();
        }
        return instance;
    }

    static StorageManager storageManager = new StorageManager();

    /**
     * When true, messages still reach the Android log and the file but are not queued for upload.
     */
    public static boolean stopLogging = false;

    // stack trace index of the code that called createLog
    private static int STACK_TRACE_LEVELS_UP_LINE = 3;
    /**
     * Index into getStackTrace used for both the line number and the file name. Going through
     * createLog(String) inserts one more frame, so the same index then points one level short of
     * where it points on a direct call.
     */
    private static int STACK_TRACE_LEVELS_UP_CLASS = 3;

    // adds this serial to all messages identifying which controller it is from default="no-serial"
    private String serial = "no-serial";



    /**
     * An empty outputType falls back to the tag "Log Output"; otherwise outputType becomes the
     * tag. Both branches upload the same data, and a null outputType throws at equals.
     */
    public void createLog(String outputType, String message, String isoTimeFormatString) {

        if (!testing) {

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            Integer lineNumber = stackTraceElements[STACK_TRACE_LEVELS_UP_LINE].getLineNumber();

            String fileName = stackTraceElements[STACK_TRACE_LEVELS_UP_CLASS].getFileName();

            if (outputType.equals("")) {

                Log.d("Log Output", lineNumber + "  " + fileName + " " + message);
                sendReportOnline(message, "", "", lineNumber.toString(), fileName, isoTimeFormatString);
            } else {
                Log.d(outputType, lineNumber + "  " + fileName + " " + message);
                sendReportOnline(message, "", "", lineNumber.toString(), fileName, isoTimeFormatString);
            }
        }

    }

    public void createLog(String message, String isoTimeFormatString) {

        if (!testing) {

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            Integer lineNumber = stackTraceElements[STACK_TRACE_LEVELS_UP_LINE].getLineNumber();

            String fileName = stackTraceElements[STACK_TRACE_LEVELS_UP_CLASS].getFileName();

            Log.d("Log output", lineNumber + "  " + fileName + " " + message);
            sendReportOnline(message, "", "", lineNumber.toString(), fileName, isoTimeFormatString);
        }
    }

    public void createLog(String message) {

        String isoTimeFormatNow = TimeUtils.getNow();

        createLog(message, isoTimeFormatNow);
    }

    /**
     * Logs at error level and also appends the prefixed message to the file, whatever value
     * writeToFile holds.
     */
    public void createLog(String message, boolean writeToFile, String isoTimeFormatString) {

        if (!testing) {

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            Integer lineNumber = stackTraceElements[STACK_TRACE_LEVELS_UP_LINE].getLineNumber();

            String fileName = stackTraceElements[STACK_TRACE_LEVELS_UP_CLASS].getFileName();

            Log.e("Communication log", lineNumber + "  " + fileName + " " + message);

            writeToFile(lineNumber + "  " + fileName + " " + message);
            sendReportOnline(message, "", "", lineNumber.toString(), fileName, isoTimeFormatString);
        }
    }

    /**
     * Sets appid, logtype and type to "0" and controllerid to the current serial. A reporter
     * thread is started only when none exists yet, and the request is queued either way.
     */
    private void sendReportOnline(String message, String ownerid, String appid, String linenumber, String classname, String isoTimeFormatString) {

        if (Constants.uploadLogs && !stopLogging) {

            LogRequest request = new LogRequest(message, "0", serial, "0", "0", linenumber, classname, isoTimeFormatString);

            if (reporter == null) {
                reporter = new Thread(new LogReporter());
                reporter.start();
            }

            LogReporter.addLog(request);
        }
    }

    /**
     * On IOException it reports through the two-argument createLog, which never writes to the
     * file, so a failing write cannot recurse.
     */
    private void writeToFile(String message) {

        try {
            storageManager.appendToFileOnExternalDir("communicationlog.txt", message);

        } catch (IOException e) {
            createLog("Could not write to communication log", TimeUtils.getNow());
        }
    }

    /**
     * Joins lines with no separator, because readLine strips line endings. A missing or unreadable
     * file is logged and yields an empty string.
     */
    public String readFromFile(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.getApplicationContext().openFileInput("communication.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Affects only requests built after this call; queued requests keep their earlier serial.
     */
    public void setSerial(String s) {
        serial = s;
    }
}
