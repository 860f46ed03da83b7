/*
 * Holds the eight text fields of one log entry and turns them into POST arguments for LogReporter.
 * getPostArgs appends the batch position to each key so that entries merged into one map stay
 * distinct: with number 3, the message is stored under message3.
 */
package com.peldavia.common.logging;

import java.util.HashMap;

public class LogRequest {

    String appid;
    String controllerid;
    String logtype;
    String type;
    String linenumber;
    String filename;
    String message;
    String date;

    /**
     * Takes message first, then the remaining fields in declaration order; Logs passes its serial
     * as controllerid.
     */
    public LogRequest(String message, String appid, String controllerid, String logtype, String type, String linenumber, String filename, String date) {

        this.message = message;
        this.appid = appid;
        this.controllerid = controllerid;
        this.logtype = logtype;
        this.type = type;
        this.linenumber = linenumber;
        this.filename = filename;
        this.date = date;
    }

    public HashMap<String, String> getPostArgs(Integer number) {

        HashMap<String, String> postData = new HashMap<String, String>();

        postData.put("appid" + number, appid);
        postData.put("controllerid" + number, controllerid);
        postData.put("logtype" + number, logtype);
        postData.put("type" + number, type);
        postData.put("linenumber" + number, linenumber);
        postData.put("filename" + number, filename);
        postData.put("message" + number, message);
        postData.put("date" + number, date);

        return postData;
    }
}
