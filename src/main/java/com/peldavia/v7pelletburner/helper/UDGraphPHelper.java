package com.peldavia.v7pelletburner.helper;

import com.peldavia.common.logging.Logs;
import com.peldavia.networking.core.ControllerRequest;
import com.peldavia.networking.core.ControllerRequestImpl;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;

/**
 * A class that helps get and parse chart data from the controller
 * */
public class UDGraphPHelper {
    private ControllerRequest req = new ControllerRequestImpl();
    private NBEControllerClient client = UDPService.getInstance().getClient();
    private InetAddress myIp;
    private InetAddress controllerIp;
    /**
     * Shared by every getCharts call on this instance and reset only after the retry limit is
     * reached, so failures across separate requests add up.
     */
    private Integer errorCounter = 0;


    /**
     * If the interval from first to last contains the midnight of last's day, first fetches
     * the part from midnight to last; if that gives no data, fetches the part from first
     * to one minute before midnight instead
     *
     * @param paramDate the date used for the request when the interval does not contain midnight
     * @param first when the time interval begins
     * @param last when the time interval ends
     * @param parameterIds all the indexes of the parameters which should be fetched
     * */
    public HashMap<Integer, TreeMap<DateTime, Float>> getChartsWithMidnight(ArrayList<Integer> parameterIds, DateTime paramDate, DateTime first,
                                                                            DateTime last) {
        return getChartsWithMidnight(parameterIds, paramDate, first, last, 1);
    }

    public HashMap<Integer, TreeMap<DateTime, Float>> getChartsWithMidnight(ArrayList<Integer> parameterIds, DateTime paramDate, DateTime first,
                                                                            DateTime last, int minuteTimeStep) {

        Logs.getInstance().createLog("graphdebug -- Fetching chart data for the time interval " + first.toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss")) + " " + last.toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss")));
        Interval interval = new Interval(first, last);
        // The date fields come from last, so this is 00:00 of last's own day.
        DateTime lastMidNight = new DateTime(last.getYear(), last.getMonthOfYear(), last.getDayOfMonth(), 0, 0, 0, 0);
        DateTime beforeMidNight = lastMidNight.minusMinutes(1);


        // A request covering midnight is split because the request string carries only a single
        // date.
        if (interval.contains(lastMidNight)) {

            HashMap<Integer, TreeMap<DateTime, Float>> firstInterval = getCharts(parameterIds, last, lastMidNight, last, minuteTimeStep);

            if (firstInterval != null) {

                Logs.getInstance().createLog("graphdebug - first split was not null");
                return firstInterval;
            } else {
                Logs.getInstance().createLog("graphdebug - first split was null");
            }

            // Runs only when the part after midnight returned null, so a range crossing midnight
            // yields one day's data, not both. The recursion ends at 23:59 of the day before,
            // which cannot contain last's midnight.
            if (!first.isBefore(lastMidNight)) {
                return null;
            }
            return getChartsWithMidnight(parameterIds, first, first, beforeMidNight, minuteTimeStep);

        } else {
            return getCharts(parameterIds, paramDate, first, last, minuteTimeStep);
        }
    }

    /**
     * Gets the chart data for the given parameters and interval
     *
     * @param paramDate   the date from which the interval should end and start
     * @param first       when the interval should start
     * @param last        when the interval should end
     * @param minuteIncr  which interval that should be taken in between each dte
     * @param parameterIds the ids of the parameters whose charts should be fetched
     * @return a hashmap, indexed by parameter id, with treemaps of date - value, or null if nothing could be fetched
     * **/
    public HashMap<Integer, TreeMap<DateTime, Float>> getCharts(ArrayList<Integer> parameterIds, DateTime paramDate,
                                                                DateTime first, DateTime last, int minuteIncr) {

        // Sorts the caller's list in place; parseResponse relies on this order to line up value
        // columns with ids.
        Collections.sort(parameterIds);

        String graphReqString = createRequestString(parameterIds, paramDate, first, last, minuteIncr);

        try {
            long time1 = System.nanoTime();
            String response = UDPService.getInstance().graphRequest(graphReqString);
            long time2 = System.nanoTime();
            long timeElapsed = (time2 - time1) / 1000000;

            Logs.getInstance().createLog("Graph response string " + response + " in time "
                    + timeElapsed + "ms");
            // An empty response means no data and gives null, which getChartsWithMidnight treats
            // as a cue to try the part before midnight.
            if (response.equals("")) {
                return null;
            } else {
                return parseResponse(response, parameterIds, paramDate, minuteIncr);
            }

        } catch (IOException e) {
            Logs.getInstance().createLog("UDGraphPHelper --An IOException happened in the UDGraphPHelper class, error count is now " +
                    errorCounter + " -- " + e.toString());
            errorCounter++;
            // Counter values 1 to 3 retry, so a request gets at most three retries before null is
            // returned and the counter resets.
            if (errorCounter < 4) {
                return getCharts(parameterIds, paramDate, first, last, minuteIncr);
            } else {
                errorCounter = 0;
                return null;
            }
        } catch (ParseException e) {
            Logs.getInstance().createLog("UDGraphPHelper -- An ParseException happened in the UDGraphPHelper class, error count is now " +
                    errorCounter + " -- " + e.toString());
            errorCounter++;
            if (errorCounter < 4) {
                return getCharts(parameterIds, paramDate, first, last, minuteIncr);
            } else {
                errorCounter = 0;
                return null;
            }
        } catch (Exception e) {
            Logs.getInstance().createLog("Some IP adress could not be found in UDGraphPHelper -- " + e.toString());
            return null;
        }
    }


    /**
     * @param minutesDif  the minutes that should be in between each parameter value fetched
     * @param first         when the request interval starts
     * @param last          when the request interval ends
     * @param paramIDs      an arraylist with all the parameter ID's whose charts are fetched
     * @return a graph request string
     */

    public String createRequestString(ArrayList<Integer> paramIDs, DateTime paramDate,
                                      DateTime first, DateTime last, int minutesDif) {
        String returnString = "";
        // Example: day 2021-03-03, first 10:00, last 12:30 and a step of 5 give
        // "210303,123000,100000,step=5,7,9;". The end time comes before the start time.
        String mainString = paramDate.toString(DateTimeFormat.forPattern("yyMMdd")) + ","
                + last.toString(DateTimeFormat.forPattern("HHmmss")) +
                "," + first.toString(DateTimeFormat.forPattern("HHmmss"));
        // The step field is left out for the default one-minute step.
        if (minutesDif == 1) {
            returnString += mainString;
        } else {
            returnString += mainString + ",step=" + String.valueOf(minutesDif);
        }
        for (Integer s : paramIDs) {
            returnString += "," + s.toString();
        }
        returnString += ";";
        Logs.getInstance().createLog("Returning graph request string " + returnString);
        return returnString;
    }

    /**
     * Takes a graph request string as returned from the controller
     * and returns a hashmap with all the parameters correrpsonding chart data
     *
     * @param response the response string to parse
     * @param paramDate the current date
     * @param parameterIds the parameters correpsonding to the chart data
     *
     * @return a Hashmap with paramID as key, and as value a treemap
     * with key = timestamp, value = parameter value
     * */
    public HashMap<Integer, TreeMap<DateTime, Float>> parseResponse(String response, ArrayList<Integer> parameterIds, DateTime paramDate, int minuteIncr) {
        String[] lines = response.split(";");
        // Without a recognised time in the first line, timestamps count back from the current
        // moment.
        DateTime timestamp = new DateTime();
        HashMap<Integer, TreeMap<DateTime, Float>> chartsMap = new HashMap<Integer, TreeMap<DateTime, Float>>();


        for (int i = 0; i < parameterIds.size(); i++) {
            // Reverse order keeps the newest timestamp first, matching the response, which steps
            // back in time line by line.
            TreeMap<DateTime, Float> singleParamMap = new TreeMap<DateTime, Float>(Collections.reverseOrder());
            timestamp = new DateTime();
            for (int j = 0; j < lines.length; j++) {
                // Parsing of the current parameter stops at the first empty line.
                if (lines[j].equals("")) {
                    break;
                } else {

                    String paramDateString = lines[j].split(",")[0];
                    if (paramDateString.equals("")) {
                        // An empty time field means the line is one step earlier than the one
                        // before it.
                        timestamp = timestamp.minusMinutes(minuteIncr);
                    } else {
                        try {
                            // Fields shorter than 6 characters are read as seconds to subtract;
                            // longer ones are either "time=<seconds>" or an HHmmss time on
                            // paramDate.
                            if (paramDateString.length() < 6) {
                                timestamp = maketimestampBySubtractingSeconds(timestamp, Integer.parseInt(paramDateString));
                            } else {
                                String key = paramDateString.split("=")[0];
                                if (key.equals("time")) {
                                   int timestampSub = Integer.parseInt(paramDateString.split("=")[1]);

                                    timestamp = maketimestampBySubtractingSeconds(timestamp, timestampSub);

                                } else {
                                    timestamp = makeTimeStamp(paramDateString, paramDate);
                                }
                            }
                        } catch (Exception e) {
                            // when an error happens, the timestamp is simply go one step back in time
                            timestamp = timestamp.minusMinutes(minuteIncr);
                            Logs.getInstance().createLog("An error happened parsing timestamp " + paramDate + " " + paramDateString + " -- : " + e.toString());
                        }
                    }
                    // Column i+1 holds parameter i, because column 0 is the time field. Lines
                    // landing on the same minute overwrite each other.
                    singleParamMap.put(timestamp, Float.parseFloat(lines[j].split(",")[i + 1]));
                }
            }
            chartsMap.put(parameterIds.get(i), singleParamMap);
        }

        return chartsMap;
    }


    /**
     * subtracts the given seconds, converted to whole minutes, and rounds down to the minute
     *
     * */

    public DateTime maketimestampBySubtractingSeconds(DateTime timeStamp, int secondSub) {
        // Integer division drops part minutes, so 119 seconds subtracts 1 minute.
        int minutesSub = secondSub / 60;
        Logs.getInstance().createLog("subtracting minutes " + minutesSub);
        DateTime roundedTimeStamp = timeStamp.minusMinutes(minutesSub).minuteOfHour().roundFloorCopy();
        return roundedTimeStamp;
    }

    /**
     * Makes a timestamp from paramDate hhmmss, where paramDate is the day the timestamp refers to
     *
     * @param hhmmss formatted in hhmmss
     * @param paramDate the day the timestamp refers to
     *
     * @return a timestamp on that day, rounded down to the minute
     * */

    public DateTime makeTimeStamp(String hhmmss, DateTime paramDate) {
        // Expects at least six digits. Example: "143205" becomes "14:32:05", then the result is
        // floored to 14:32.
        String hhmmssf = hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4) + ":" + hhmmss.substring(4, 6);
        String timeD = paramDate.toString(DateTimeFormat.forPattern("dd/MM/yyyy")) + " " + hhmmssf;
        Logs.getInstance().createLog("Making time stamp from string " + timeD);
        DateTime time = DateTime.parse(timeD, DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
        return time.minuteOfHour().roundFloorCopy(); // round down to the nearest minute
    }
}
