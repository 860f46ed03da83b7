/*
 * Reads and writes plain-text files in one public directory on Android external storage, named by
 * externalStoragePath. Every file method resolves its name through getFileFromExternalDir, which
 * creates that directory on demand, and callers can check the storage state first with the two
 * is-methods.
 */
package com.peldavia.common.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class StorageManager {
    /**
     * Passed as the type to getExternalStoragePublicDirectory, so it becomes a directory of that
     * name at the top of shared external storage.
     */
    public final String externalStoragePath = "NBE";

    public boolean isExternalStorageWritable () {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Unlike the writable check, a read-only mount also counts here.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public void saveToFileOnExternalPublicDir (String fileName, String stringToWrite) throws IOException {
        File file = getFileFromExternalDir(fileName);
        // Replaces any existing content instead of appending.
        FileWriter writer = new FileWriter(file);
        writer.write(stringToWrite);
        writer.flush();
        writer.close();
    }

    public File getFileFromExternalDir (String fileName) {
        File filePath = new File(Environment.getExternalStoragePublicDirectory(externalStoragePath).getPath());
        if(!filePath.exists()){
            // The mkdirs result is not checked; if creation fails, the later open or write throws
            // instead.
            filePath.mkdirs();
        }
        return new File(filePath, fileName);
    }

    /**
     * synchronized only serializes appends made through this same instance, and a line separator
     * follows each appended string.
     */
    public synchronized void appendToFileOnExternalDir(String fileName, String stringToAppend) throws IOException {
        File file = getFileFromExternalDir(fileName);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
        writer.write(stringToAppend);
        writer.newLine();
        writer.flush();
        writer.close();
    }

    /**
     * Gets the whitespace-separated tokens of a file
     *
     * @param fileName name of the file in the external dir
     * @return the tokens in file order
     */
    public List<String> getListOfLinesFromExternalDirFile(String fileName) throws IOException {
        // Throws FileNotFoundException when the file is missing.
        Scanner scanner = new Scanner(getFileFromExternalDir(fileName));
        ArrayList<String> myList = new ArrayList<String>();
        while (scanner.hasNext()) {
            myList.add(scanner.next());
        }
        scanner.close();
        return myList;
    }

    public boolean checkFileExistInExternalDir(String fileName) {
        return getFileFromExternalDir(fileName).exists();
    }

    public Uri getFileUri (String fileName) {
        return Uri.parse("file://" + getFileFromExternalDir(fileName).getAbsolutePath());
    }

    /**
     * Erase the file from external dir storage
     * 
     * @param fileName name of the file in the external dir
     * @return true if file was deleted, false otherwise
     */
    public boolean eraseFileOnExternalDir(String fileName) {
        return getFileFromExternalDir(fileName).delete();
    }

}
