/*
 * Keeps a translation file in the app's private storage up to date with a server copy.
 * checkForLanguage drives the flow: it downloads the zip for the language's numeric id and unzips
 * it, then fetches the server's MD5 checksum. It stops if that checksum equals the one stored in
 * preferences; otherwise it checks the unzipped file's MD5 against it. On a match it stores the
 * new checksum, renames the unzipped file onto the language's file name, and resets and reloads
 * LanguageLoaderSingleton. Network and file errors are logged and end in false or null rather than
 * being thrown.
 */
package com.peldavia.common.utils;

import android.content.Context;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LanguageDownloader {

    private Context context;

    private static final String LANGURL = "http://translations.example/import/getlanguagefile.php?languageid=";
    private static final String CSURL = "http://translations.example/import/getlanguagechecksum.php?languageid="; // + the number on language

    /**
     * Maps a language key such as "lang_uk" to the id sent in both URLs. Its entries are only
     * added by the static block below.
     */
    private static final Map<String, String> langIdMapper = new HashMap<>();

    private String lang;
    private String langid;

    public LanguageDownloader(Context context, String lang) {
        this.context = context;
        this.lang = lang;
        // langid is null for any lang that is not in the map.
        this.langid = langIdMapper.get(lang);
    }

    static {
        langIdMapper.put("lang_dk", "1");
        langIdMapper.put("lang_uk", "2");
        langIdMapper.put("lang_us", "3");
        langIdMapper.put("lang_se", "4");
        langIdMapper.put("lang_de", "5");
        langIdMapper.put("lang_fr", "6");
        langIdMapper.put("lang_es", "7");
        langIdMapper.put("lang_nl", "8");
        langIdMapper.put("lang_ee", "9");
        langIdMapper.put("lang_lv", "10");
        langIdMapper.put("lang_lt", "11");
        langIdMapper.put("lang_it", "12");
        langIdMapper.put("lang_ru", "14");
        langIdMapper.put("lang_bg", "15");
    }

    public boolean checkForLanguage(){

        try {

            // The download and unzip happen before the checksum comparison, so a file is fetched
            // even when the stored checksum turns out to match.
            String cachedLocation = getOnlineLangFile(this.lang);

            String checkSum = downloadChecksum();

            if (checkSum == null) {
                return false;
            }

            // An unchanged checksum counts as success, and the file currently in use is left
            // untouched.
            if (onlineSameChecksum(checkSum))
                return true;

            boolean integrityOk = checkIntegrity(cachedLocation, checkSum);

            if (integrityOk) {
                // The checksum is stored before the rename, keyed by the language name, and it is
                // what onlineSameChecksum compares against on the next run.
                SecurePreferences.savePreferences(context, Constants.prefLanguageChecksum + this.lang, checkSum);
                saveLanguageFile(this.lang, cachedLocation);
                return true;
            } else {
                Logs.getInstance().createLog("Integrity check failed", TimeUtils.getNow());
            }
        } catch (Exception e){
            Logs.getInstance().createLog("An error happened updating the language file " + e.toString(), TimeUtils.getNow());
        }

        return false;
    }

    public String downloadChecksum(){
        try {
            OkHttpClient okClient2 = new OkHttpClient();
            Request request2 = new Request.Builder().url(CSURL + this.langid).build();
            Response response2 = okClient2.newCall(request2).execute();
            // The body is read before the status is checked. Any status other than 200 is thrown
            // and caught below, so the caller gets null.
            String result = response2.body().string();

            if (response2.code() == 200){
               return result;
            } else {
                throw new IOException("Http returned: " + response2.code());
            }
        }catch (Exception e) {

            Logs.getInstance().createLog(e.toString(), TimeUtils.getNow());
            return null;
        }
    }

    public boolean onlineSameChecksum(String checksum){

        // Compares against the checksum saved by the last successful update for this language.
        String currentChecksum = SecurePreferences.getStringPreference(context, Constants.prefLanguageChecksum + this.lang);

        return currentChecksum.equals(checksum);

    }

    public String getOnlineLangFile(String lang) {

        Logs.getInstance().createLog("Downloading language file - " + lang, TimeUtils.getNow());

        //downloading the lang file as a zip archive, then decompressing it.
        String name = lang + ".temp";

        try {
            URL url = new URL(LANGURL + langid);
            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream input = new BufferedInputStream(url.openStream());
            // The zip is saved under lang + ".temp" in private storage, e.g. "lang_uk.temp", and
            // Decompress later reads it back by that same name.
            OutputStream output = context.openFileOutput(name, Context.MODE_PRIVATE);



            byte data[] = new byte[1024];
            int count;

            // Copies in 1024-byte chunks, writing only the count actually read each time.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            String temp = name;
            Decompress d = new Decompress(temp, "", context);

            // The result is the name of the unzipped file, not of the .temp archive;
            // checkForLanguage hashes and renames that file.
            String entryName = d.unzip();

            return entryName;

        } catch (Exception e) {
            Logs.getInstance().createLog(e.toString(), TimeUtils.getNow());
            return null;
        }



    }

    /**
     * Renames the private file named by newName onto the name given by oldName, e.g. the unzipped
     * entry onto "lang_uk". It then rebuilds the singleton so both maps are reloaded from storage.
     */
    public void saveLanguageFile(String oldName, String newName) {

        //Rename and override the one we use.
        File to = context.getFileStreamPath(oldName);
        File from = context.getFileStreamPath(newName);


        from.exists();
        from.exists();

        from.renameTo(to);

        LanguageLoaderSingleton.reset();
        LanguageLoaderSingleton.getInstance(context);

    }

    public boolean checkIntegrity(String cachedFileLocation, String checksum) {


        // Hashes the file named by cachedFileLocation in private storage. The server string must
        // exactly match the lowercase hex form, since nothing is trimmed.
        String realChecksum = fileToMD5(cachedFileLocation);

        Logs.getInstance().createLog("Online checksum was " + checksum + ", and the downloaded checksum was " + realChecksum, TimeUtils.getNow());

        return (realChecksum.equals(checksum));
    }

    public String fileToMD5(String filePath)
    {
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput( filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // Reads until read returns -1 and feeds only positive counts into the digest, so a
            // zero-length read adds nothing.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte [] md5Bytes = digest.digest();

            String result = convertHashToString(md5Bytes);

            Logs.getInstance().createLog("Returning the result of MD5 computation -- " + result, TimeUtils.getNow());

            return result;

        } catch (Exception e) {
            // Any open or read failure yields null instead of a hash.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) { }
            }
        }
    }


    /**
     * Turns each byte into two lowercase hex digits. Adding 0x100 forces three digits and
     * substring(1) drops the leading 1, so 0x0a gives 10+256=266, then "10a", then "0a". An MD5 of
     * 16 bytes gives 32 characters.
     */
    private String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
        }
        return returnVal;
    }


}
