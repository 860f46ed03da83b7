package com.peldavia.v7pelletburner;

import android.os.Environment;
import android.os.SystemClock;

import com.peldavia.common.logging.Logs;

import java.io.File;

/**
 * Writes the logcat output of the app to a file on external storage
 * and renames older log files while running.
 */
public class LogCatFileManager implements Runnable {

    /**
     * The name of the logfile
     */
    public static final String LOGCATFILENAME = "UDPAPPLOGCAT";

    public File[] files;
    public File folder; // this is used for getting the sdcard storage directory
    int i;

    @Override
    public void run() {
        try {
            folder = Environment.getExternalStorageDirectory();

            files = new File[6];

            for (int i = 0; i < 6; i++) {
                files[i] = new File(folder, LOGCATFILENAME + "." + i + ".log");
            }


            String command = "logcat -v time -f " + files[0].getAbsoluteFile();
            Runtime.getRuntime().exec(command);

            while (!Thread.currentThread().isInterrupted()) {

                // check size of file in kilobytes
                long fileSizeInKB = files[0].length() / 1024;

                // Convert in megabytes
                long fileSizeInMB = fileSizeInKB / 1024;

                // Compares kilobytes, so rotation starts once the current file passes 2 KB.
                if (fileSizeInKB > 2) {
                    // rename files
                    for (int i = 4; i >= 0; i--) {
                        if (files[i].exists()) {
                            files[i].renameTo(files[i + 1]);
                        }
                    }
                }

                // Checks the size every 10 seconds until the thread is interrupted.
                SystemClock.sleep(10000);
            }
        } catch (Exception e) {
            Logs.getInstance().createLog("Failed to save logcat in file");
        }
    }
}
