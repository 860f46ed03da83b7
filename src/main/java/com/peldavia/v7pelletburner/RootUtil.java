/*
 * Detects whether the device looks rooted and, if it does, uses su to grant this package
 * permissions or to change the system locale. isDeviceRooted runs three checks in order and stops
 * at the first hit: build tags, known su file paths, then asking which for su. Every grant method
 * and the locale method call isDeviceRooted first and only log when it returns false. Failures of
 * the shell or reflection calls are logged and swallowed, so callers get nothing back.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.peldavia.common.logging.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class RootUtil {

    public static boolean isDeviceRooted() {
        // || short-circuits, so the third check, which starts a process, only runs when the
        // cheaper tag and file checks both miss.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        String buildTags = Build.TAGS;
        // Build tags containing test-keys mean the system image was signed with test keys instead
        // of release keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            // Any single existing path is enough to count the device as rooted.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // which prints a path only when it finds su, so any first output line means rooted,
            // while empty output gives null and false.
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
    public static  void setConfigurationChangePermission(){
        if(RootUtil.isDeviceRooted()){
            Logs.getInstance().createLog("The device was rooted");
            try {
                // waitFor blocks the calling thread until the su command exits; the exit code is
                // discarded here, while the methods below log it.
                Runtime.getRuntime().exec(new String[] { "su", "-c", " pm grant com.peldavia.v7pelletburner android.permission.CHANGE_CONFIGURATION"}).waitFor();
            }catch (Exception e){
                Logs.getInstance().createLog(e.toString());
            }
        }else {
            Logs.getInstance().createLog("No root permissions were found");
        }
    }

    public static  void setLocationPermission(){
        if(RootUtil.isDeviceRooted()){
            Logs.getInstance().createLog("The device was rooted");
            try {
                int Result = Runtime.getRuntime().exec(new String[] { "su", "-c", " pm grant com.peldavia.v7pelletburner android.permission.ACCESS_COARSE_LOCATION"}).waitFor();
                Log.d("ROOT","Result for location permission was: " + Result);
            }catch (Exception e){
                Logs.getInstance().createLog(e.toString());
            }
        }else {
            Logs.getInstance().createLog("No root permissions were found");
        }
    }

    public static  void setStoragePermission(){
        if(RootUtil.isDeviceRooted()){
            Logs.getInstance().createLog("The device was rooted");
            try {
                int Result = Runtime.getRuntime().exec(new String[] { "su", "-c", " pm grant com.peldavia.v7pelletburner android.permission.WRITE_EXTERNAL_STORAGE"}).waitFor();
                Log.d("ROOT","Result for storage permission was: " + Result);
            }catch (Exception e){
                Logs.getInstance().createLog(e.toString());
            }
        }else {
            Logs.getInstance().createLog("No root permissions were found");
        }
    }
    public static  void setPermission(String permission){
        if(RootUtil.isDeviceRooted()){
            Logs.getInstance().createLog("The device was rooted");
            // The permission name ends up in a root shell command, so only plain names are accepted
            if (permission == null || !permission.matches("[A-Za-z0-9_]+")) {
                Logs.getInstance().createLog("Invalid permission name: " + permission);
                return;
            }
            try {
                // With a valid name such as CAMERA this runs pm grant for
                // android.permission.CAMERA, while a name like CAMERA;x fails the pattern above
                // and never reaches the shell.
                int Result = Runtime.getRuntime().exec(new String[] { "su", "-c", " pm grant com.peldavia.v7pelletburner android.permission." + permission}).waitFor();
                Log.d("ROOT","Result for " + permission + " permission was: " + Result);
            }catch (Exception e){
                Logs.getInstance().createLog(e.toString());
            }
        }else {
            Logs.getInstance().createLog("No root permissions were found");
        }
    }

    public static  void changeLanguageSettings(Context context, Locale locale) {
        if (RootUtil.isDeviceRooted()) {
            try {
                // Get activity manager.
                Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Method getDefault = activityManagerNative.getMethod("getDefault");
                getDefault.setAccessible(true);
                // getDefault is static, so the object passed to invoke is ignored and amn is the
                // activity manager returned by the system.
                Object amn = getDefault.invoke(activityManagerNative);

                Method getConfiguration = activityManagerNative.getMethod("getConfiguration");
                getConfiguration.setAccessible(true);
                Configuration config = (Configuration) getConfiguration.invoke(amn);
                // userSetLocale is set through reflection on the Configuration field to mark the
                // locale as chosen by the user, before the new locale is pushed with
                // updateConfiguration.
                config.getClass().getField("userSetLocale").setBoolean(config, true);
                config.locale = locale;


                // Update changes.
                Method updateConfiguration = activityManagerNative.getMethod("updateConfiguration", Configuration.class);
                updateConfiguration.setAccessible(true);
                // updateConfiguration is guarded by CHANGE_CONFIGURATION, which
                // setConfigurationChangePermission grants; any failure here, such as a missing
                // method or a denied permission, is only logged.
                updateConfiguration.invoke(amn, config);

            } catch (Exception e) {
                Log.d("error-->", ""+e);
            }
        }
    }
}
