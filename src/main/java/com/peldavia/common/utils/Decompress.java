/*
 * Extracts a zip archive stored in the app's private files into private files named after its
 * entries, and reports which file it wrote. The constructor first makes sure the target directory
 * exists. unzip then walks the entries in order: it creates a directory for each directory entry,
 * copies each file entry byte by byte, and returns the name of the last file entry written.
 */
package com.peldavia.common.utils;

import android.content.Context;
import android.util.Log;

import com.peldavia.common.logging.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String _zipFile;
    private String _location;
    private Context context;

    public Decompress(String zipFile, String location, Context context) {
        this.context = context;
        _zipFile = zipFile;
        _location = location;

        _dirChecker("");
    }

    public String unzip() {

        try{

            FileInputStream fileStream = context.openFileInput( _zipFile);
            ZipInputStream zin = new ZipInputStream(fileStream);
            ZipEntry ze = null;

            // Default name used when the archive contains no file entries
            String entryName = _zipFile.replace("_", ".").replace(".temp", "") + ".prop";


            // With no file entries the default name stands, so "lang_uk.temp" gives
            // "lang.uk.temp", then "lang.uk", then "lang.uk.prop".
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if(ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {

                    FileOutputStream os = context.openFileOutput(ze.getName(), Context.MODE_PRIVATE);
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        os.write(c);
                    }

                    zin.closeEntry();

                    // This is overwritten for each file entry, so with several files only the last
                    // one's name is returned.
                    entryName = ze.getName();

                    os.close();

                    Logs.getInstance().createLog("This is the fetched lang file for" + _zipFile +": " + os.toString(), TimeUtils.getNow());

                }

            }

            zin.close();

            return entryName;
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
        }

        // Any failure while opening, reading or writing is logged and turns into this null result.
        return null;
    }



    /**
     * Creates the directory _location + dir, with any missing parents, unless it already is a
     * directory. The two parts are joined by plain concatenation, so any separator must already be
     * part of _location.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
