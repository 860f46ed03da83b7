/*
 * Describes an installable package: a display title, a base file name, a package name, an optional
 * description and an integer install status.
 */
package com.peldavia.model.entities;

public class BackdoorPackage {

    /**
     * Codes for status. A new object reads 0, which is STATUS_NOT_INSTALLED, until setStatus is
     * called.
     */
    public static final int STATUS_NOT_INSTALLED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_INSTALLING = 2;
    public static final int STATUS_INSTALLED = 3;
    public static final int STATUS_ERROR = 4;


    private String title;
    private String fileName;
    private String packageName;
    private String description;
    private int status;


    public BackdoorPackage(String title, String fileName, String packageName){
        this.title = title;
        this.fileName = fileName;
        this.packageName = packageName;
    }

    /**
     * Both file names derive from one base: fileName "demo" yields "demo.apk" here and "demo.png"
     * from getImageName.
     */
    public String getFileName() {
        return fileName + ".apk";
    }

    public String getImageName() {
        return fileName + ".png";
    }

    /**
     * Null until setDescription is called, because no constructor sets it.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }
}
