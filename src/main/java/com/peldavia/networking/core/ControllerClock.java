/*
 * Keeps an app-side copy of the controller's clock. The copy is stored as a base DateTime plus the
 * local millisecond time when that base was set, so getTime returns the base moved forward by the
 * elapsed local time. setTimeInController normalises the clock fields, writes them to the
 * controller through the UDP service, and then sets the local copy. setTime sets it from a
 * formatted string instead. Before either setter runs, reads fall back to the device's current
 * time.
 */
package com.peldavia.networking.core;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Class handles the time of the app and controller. For fetching time in an easy way.
 */
public class ControllerClock {

    DateTime currentAppTime;
    // Local time when currentAppTime was set, so getTime runs on from it.
    long setAtMillis;
    /**
     * Static, so the service given to one constructor is shared by every instance, including ones
     * made with the no-argument constructor.
     */
    static UDPService service;
    public DateTime getTime(){
        // Example: a base set 3000 ms ago returns that base plus 3 seconds; with no base yet, the
        // device's current time is returned.
        return currentAppTime == null ? DateTime.now() : currentAppTime.plus(System.currentTimeMillis() - setAtMillis);
    }

    public ControllerClock(UDPService udpService) {
        service = udpService;
    }

    public ControllerClock() {
    }

    public synchronized void setTimeInController(Map<String, String> values) throws IOException, ParseException {

        // Each field is normalised to two characters, for example "7" becomes "07" and "1234"
        // becomes "34".
        String year = readyForControllerRequest(values.get("clock_year"));
        String month = readyForControllerRequest(values.get("clock_month"));
        String dayDate = readyForControllerRequest(values.get("clock_date"));
        String hour = readyForControllerRequest(values.get("clock_hour"));
        String minute = readyForControllerRequest(values.get("clock_minute"));
        String second = readyForControllerRequest(values.get("clock_second"));

        //TODO format is yyMMdd HHmmss
        //no validation implemented for false dates (e.g. 151332)

        //update time of the controller.
        Logs.getInstance().createLog("Request to save time map " + values.toString(), getControllerOrLocalTime());
        // Without a service only the local copy is updated; misc.clock_changed is written last,
        // after all six fields.
        if (service != null) {
            service.setRequest("misc.clock_year", year);
            service.setRequest("misc.clock_month", month);
            service.setRequest("misc.clock_date", dayDate);
            service.setRequest("misc.clock_hour", hour);
            service.setRequest("misc.clock_minute", minute);
            service.setRequest("misc.clock_second", second);
            service.setRequest("misc.clock_changed","1");
        }
        // Example: fields "34", "07", "09", "05", "03", "01" give "340709 050301", which matches
        // the "yyMMdd HHmmss" pattern.
        String toSet = year + month + dayDate + " " + hour + minute + second;
        Logs.getInstance().createLog("Parsing time string " + toSet, getControllerOrLocalTime());
        currentAppTime = DateTimeFormat.forPattern("yyMMdd HHmmss").parseDateTime(toSet);
        setAtMillis = System.currentTimeMillis();
    }

    public synchronized void setTime(String serverTime) {

        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM-yy HH:mm:ss");
        // The reference time is taken before parsing, so elapsed time is measured from the moment
        // of this call whether or not the parse succeeds.
        setAtMillis = System.currentTimeMillis();
        try {
            DateTime dateTime = formatter.parseDateTime(serverTime);
            Logs.getInstance().createLog("Setting time to " + dateTime, getControllerOrLocalTime());
            currentAppTime = dateTime;
        } catch (Exception e) {
            Logs.getInstance().createLog("Error setting time - " + e.toString(), getControllerOrLocalTime());
            // On a string that does not match "dd/MM-yy HH:mm:ss", the base becomes the device's
            // current time, so the clock follows local time.
            currentAppTime = new DateTime();
        }
    }

    private String readyForControllerRequest(String value) {
        // Only lengths 1 and 4 are changed; any other length passes through as it is.
        if (value.length() == 1) {
            value = "0" + value;
        }
        if (value.length() == 4) {
            value = value.substring(2);
        }
        return value;
    }

    public String getControllerOrLocalTime() {
        // Formats as "yyyy-MM-dd HH:mm:ss", the timestamp string this class also passes to its log
        // entries.
        return getTime() == null ? new DateTime().toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")) : getTime().toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public DateTime getControllerOrLocalDateTime() {
        return getTime() == null ? new DateTime() : getTime();
     }

    public boolean checkCorrectDeviceTime(){
        return true;
    }
}
