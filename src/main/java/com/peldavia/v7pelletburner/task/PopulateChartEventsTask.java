/*
 * Fetches the controller's event log backwards in time on a background thread and hands the
 * filtered events to a listener on the UI thread. The constructor fixes the lower bound from the
 * controller clock. doInBackground then pages through requests, each asking for events at the
 * oldest timestamp seen so far, until that cursor falls below the bound or stops moving.
 * requestEvents both filters each batch and moves the shared lastDate cursor, and onPostExecute
 * reports lastDate as the earliest date reached.
 */
package com.peldavia.v7pelletburner.task;

import android.os.AsyncTask;

import com.github.mikephil.charting.data.LineData;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class PopulateChartEventsTask extends AsyncTask<Void, ArrayList<Events>, AsyncTaskResult<ArrayList<Events>>> {


    public interface PopulateChartEventsTaskListener{
        void onProgressUpdated(ArrayList<Events> results);
        void onError(Exception e);
        void onEventsFetched(ArrayList<Events> events, Date earliestDate);
    }

    private PopulateChartEventsTaskListener listener;
    /**
     * Paging cursor: starts at construction time and only ever moves earlier, to the oldest event
     * timestamp seen in any batch.
     */
    private Date lastDate;
    private Date getFrom;
    private int hours;//number of hours to fetch from controller
    private LineData data;//the raw graph data
    private DateTime getTo;

    public PopulateChartEventsTask(Date getFrom, DateTime getTo, int hours, PopulateChartEventsTaskListener listener) {
        this.getFrom = getFrom;
        this.getTo = getTo;
        this.hours = hours;
        this.listener = listener;
        this.lastDate = new Date();

        //fetch n hours backwards
        DateTime dt = UDPService.getInstance().getControllerClock().getControllerOrLocalDateTime();
        // Lower bound for the fetch, taken from the controller's clock (or the local one): at
        // 14:00 with hours 6 it is 08:00.
        this.getFrom = new Date(dt.minusHours(hours).getMillis());
    }


    @Override
    protected AsyncTaskResult<ArrayList<Events>> doInBackground(Void... params) {
        ArrayList<Events> eventList = new ArrayList<>();

        //request the events
        try{
            do{
                Date previousDate = lastDate;
                //create time string
                String timeStamp = DateTimeToEventRequestString(new DateTime(lastDate));

                //request events
                ArrayList<Events> response = requestEvents(timeStamp);

                eventList.addAll(response);
                // A batch with no event older than the cursor leaves lastDate unchanged, so stop
                // here; otherwise the same request would repeat forever.
                if(!lastDate.before(previousDate)){
                    break;
                }
            }while(!lastDate.before(getFrom));
        } catch (IOException e) {
            // Any network or parse failure ends paging and still returns the events gathered so
            // far as the result.
            return new AsyncTaskResult<>(eventList);
        } catch (ParseException e) {
            return new AsyncTaskResult<>(eventList);
        } catch (java.text.ParseException e) {
            return new AsyncTaskResult<>(eventList);
        }
        return new AsyncTaskResult<>(eventList);
    }

    private ArrayList<Events> requestEvents(String time) throws IOException, ParseException, java.text.ParseException {
        ArrayList<Events> eventList = new ArrayList<>();
        //request
        Collection<Events> events = UDPService.getInstance().eventInfo(time);

        for (Events event : events) {
            String day = event.getDate();
            String hour = event.getTime();

            // Date and time fields are joined into the same yyMMdd-HHmmss form the request string
            // uses; one unparseable event aborts the whole fetch.
            Date eventDate = new SimpleDateFormat("yyMMdd-HHmmss", Locale.ENGLISH).parse(day + "-" + hour);

            //filter events based on if they occured after the time we want
            if(eventDate.after(getFrom)){
                eventList.add(event);
            }

            //track the the lowest date (oldest event)
            if(eventDate.before(lastDate)){
                // Tracked over every event, including ones dropped by the filter, so the cursor
                // can move past the bound and end the loop.
                lastDate = eventDate;
            }

        }
        return eventList;
    }

    @Override
    protected void onProgressUpdate(ArrayList<Events>... values) {
        super.onProgressUpdate(values);
        listener.onProgressUpdated(values[0]);

    }

    @Override
    protected void onPostExecute(AsyncTaskResult<ArrayList<Events>> values) {
        super.onPostExecute(values);
        if(values.getError() != null){
            listener.onError(values.getError());
        }else {
            // earliestDate is the oldest event time seen, or the construction time when no older
            // event came back.
            listener.onEventsFetched(values.getResult(), lastDate);
        }
    }

    private String DateTimeToEventRequestString(DateTime dt) {
        // Reformats the cursor to the request form yyMMdd-HHmmss by stripping separators, so a
        // time of 14:05:09 becomes 140509.
        String res = dt.toString(DateTimeFormat.forPattern("yy-MM-dd HH:mm:ss"));
        String[] splitted = res.split(" ");
        String[] date = splitted[0].split("-");
        String[] time = splitted[1].split(":");
        String dateString = date[0] + date[1] + date[2];
        String timeString = time[0] + time[1] + time[2];
        return dateString + "-" + timeString;
    }

}
