/*
 * Shows the controller's event log as a scrolling list backed by EventsAdaptor. Every fetch goes
 * through UDPService.eventInfo with DataToLoad, a yyMMdd-HHmmss cursor built either from the
 * controller clock or from the last listed event. NewEventsTask loads events up to the current
 * controller time: once on create, then every 8 seconds while the page is started. It puts unseen
 * events at the top of the list. OldEventsTask runs when the list is scrolled to its bottom and
 * appends events after the last one. isCollectingEvents, endOfEvents and repeatCount are shared by
 * the scroll handler and the older-events task so that only one page loads at a time and paging
 * can stop.
 */
package com.peldavia.v7pelletburner;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.adaptors.EventsAdaptor;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class EventsViewPage extends BaseActivity implements AbsListView.OnScrollListener {


    private EventsAdaptor mAdapter;

    LinearLayout main_container;
    private TextView title;
    private TextView txtback, txthelp;

    /**
     * Shared cursor passed to eventInfo. A task reads it only when its background work runs, so it
     * uses whichever value the last setter left.
     */
    public String DataToLoad;

    public ProgressBar progressBar;

    /**
     * The initial instance is only ever cancelled, never executed; onScroll replaces it with a new
     * task before each page.
     */
    public OldEventsTask oldEventsTask = new OldEventsTask();

    /**
     * Set once the first NewEventsTask dismisses its progress dialog, so later refreshes run
     * without a dialog.
     */
    public boolean hasLoadedEventsBefore = false;

    /**
     * True from an OldEventsTask's start until its result is handled; onScroll starts no new page
     * while it is set.
     */
    private boolean isCollectingEvents = false;

    /**
     * Once set, onScroll requests no more pages; nothing in this class clears it.
     */
    private boolean endOfEvents = false;

    private ListView listView;
    private Handler m_handler;
    private Runnable m_handlerTask;

    /**
     * Counts older-event responses that held exactly one event; it is never reset, and once it
     * passes 5 paging stops.
     */
    int repeatCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = (TextView) v.findViewById(R.id.txtHeaderTop);
        title.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_screen_events"));

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        Events.SetEventImagesFromImagesID();

        final DateTime instant = UDPService.getInstance().getControllerClock().getTime();
        // Uses the controller clock, not the device clock, and strips the separators, so "yy-MM-dd
        // HH:mm:ss" becomes "yyMMdd" + "-" + "HHmmss".
        final String time = instant.toString(DateTimeFormat.forPattern("yy-MM-dd HH:mm:ss"));
        String[] parts = time.split(" ");
        String[] dateParts = parts[0].split("-");
        String[] timeParts = parts[1].split(":");


        final String date = dateParts[0] + dateParts[1] + dateParts[2];
        final String Time = timeParts[0] + timeParts[1] + timeParts[2];

        DataToLoad = date + "-" + Time;

        mAdapter = new EventsAdaptor(this);

        listView = (ListView) v.findViewById(R.id.listView1);

        listView.setAdapter(mAdapter);

        // Scrolling drives the loading of further pages through onScroll.
        listView.setOnScrollListener(this);
        // First load up to the current controller time; the repeating runnable in onStart starts
        // another straight away.
        NewEventsTask ob = new NewEventsTask();
        ob.execute();

        txtback = (TextView) v.findViewById(R.id.txtBack);
        txthelp = (TextView) v.findViewById(R.id.txtHelp);

        txtback.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txthelp.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_help"));

        v.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected View getInflatedView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (showTabletLayout()) {
            view = inflater.inflate(R.layout.tablet_activity_events_view_page, null, false);
        } else {
            view = inflater.inflate(R.layout.activity_events_view_page, null, false);
        }
        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once right away, then reposts itself every 8000 ms on the main thread. Each run
        // rebuilds DataToLoad from the controller clock and starts a NewEventsTask, so newly
        // logged events keep appearing at the top.
        m_handler = new Handler();
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                Logs.getInstance().createLog("Updating event data");
                final DateTime instant = UDPService.getInstance().getControllerClock().getTime();
                final String time = instant.toString(DateTimeFormat.forPattern("yy-MM-dd HH:mm:ss"));
                String[] parts = time.split(" ");
                String[] dateParts = parts[0].split("-");
                String[] timeParts = parts[1].split(":");


                final String date = dateParts[0] + dateParts[1] + dateParts[2];
                final String Time = timeParts[0] + timeParts[1] + timeParts[2];

                DataToLoad = date + "-" + Time;


                NewEventsTask b = new NewEventsTask();
                b.execute();

                // Reposting from inside run keeps the cycle going until onStop removes the pending
                // callback.
                m_handler.postDelayed(m_handlerTask, 8000);
            }
        };
        m_handlerTask.run();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh cycle only; a task that has already started still finishes and updates
        // the list.
        m_handler.removeCallbacks(m_handlerTask);
    }

    /**
     * Scans the whole list for an event matching ev in text, time, date and first value, each
     * compared by toString. If a comparison throws, that element is logged and counted as not
     * matching, and the scan goes on. The cost grows with the list size for every event checked.
     */
    public static boolean isDuplicate(List<Events> list, Events ev) {
        boolean val = false;
        for (Events e : list) {
            {
                try {
                    if (e.getEventText().toString().equals(ev.getEventText().toString())) {
                        if (e.getTime().toString().equals(ev.getTime().toString())) {
                            if (e.getDate().toString().equals(ev.getDate().toString())) {
                                if (e.getFirstValue().toString().equals(ev.getFirstValue().toString())) {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    Logs.getInstance().createLog("An error happened in the events page during isDuplicate - " + e1.toString());
                }
            }
        }
        return val;
    }

    /**
     * Loads one page of events for the DataToLoad that onScroll set from the last listed event.
     * IOException and ParseException come back inside AsyncTaskResult rather than being thrown, so
     * onPostExecute picks the success or error path.
     */
    public class OldEventsTask extends AsyncTask<ArrayList<Events>, Void, AsyncTaskResult<ArrayList<Events>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marking the fetch as running stops onScroll, which fires many times while scrolling,
            // from starting another one.
            progressBar.setVisibility(View.VISIBLE);
            isCollectingEvents = true;
        }

        @Override
        protected AsyncTaskResult<ArrayList<Events>> doInBackground(ArrayList<Events>... arg0) {
            ArrayList<Events> result = new ArrayList<Events>(0);
            try {
                final Set<Events> events;
                events = UDPService.getInstance().eventInfo(DataToLoad);
                // A null set is treated as an empty page.
                if (events != null) {
                    result.addAll(events);
                }
            } catch (IOException e) {
                return new AsyncTaskResult<>(e);
            } catch (ParseException e) {
                return new AsyncTaskResult<>(e);
            }
            return new AsyncTaskResult<>(result);
        }

        protected void onPostExecute(AsyncTaskResult<ArrayList<Events>> results) {
            super.onPostExecute(results);
            if (results.getError() == null) {

                results.getResult().trimToSize();


                // This check comes before the increment below. After six one-item responses, the
                // next successful response, whatever its size, sets endOfEvents and shows the
                // end-of-events toast.
                if (repeatCount > 5) {
                    endOfEvents = true;
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(EventsViewPage.this, LanguageLoaderSingleton.getStringFromLanguage("lng_end_events"), Toast.LENGTH_SHORT).show();
                }
                if (results.getResult().size() == 1) {
                    repeatCount++;
                }

                for (int i = 0; i < results.getResult().size(); i++) {


                    // Events already held by the adapter are skipped.
                    if (!isDuplicate(mAdapter.getAllData(), results.getResult().get(i))) {
                        Logs.getInstance().createLog("Added New Data");
                        int size = mAdapter.getAllData().size();
                        // This equals the current size, so each new event is appended after the
                        // last listed one.
                        int insertLocation = size - 1 + 1;
                        mAdapter.addItem(insertLocation, results.getResult().get(i));
                        mAdapter.notifyDataSetChanged();
                    }
                }


                isCollectingEvents = false;


                progressBar.setVisibility(View.INVISIBLE);

                mAdapter.notifyDataSetChanged();
                listView.invalidate();
            } else {
                // On failure both flags are reset so a later scroll can try again; endOfEvents and
                // repeatCount are left unchanged.
                results.getError().printStackTrace();
                isCollectingEvents = false;
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fetches events for DataToLoad and merges them at the head of the list. Errors are printed
     * and turn into an empty list, and onPostExecute then adds nothing.
     */
    public class NewEventsTask extends AsyncTask<ArrayList<Events>, Void, ArrayList<Events>> {

        ProgressDialog diag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created on every run but shown only until a first load has completed.
            diag = new ProgressDialog(EventsViewPage.this);
            if (!hasLoadedEventsBefore) {
                diag.show();
            }
        }

        @Override
        protected ArrayList<Events> doInBackground(ArrayList<Events>... arg0) {
            ArrayList<Events> result = new ArrayList<Events>(0);
            try {
                final Set<Events> events = UDPService.getInstance().eventInfo(DataToLoad);
                if (events != null) {
                    result.addAll(events);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException p) {
                p.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(final ArrayList<Events> results) {
            super.onPostExecute(results);

            // Only a dialog that was shown marks the first load as done.
            if (diag.isShowing()) {
                diag.dismiss();
                hasLoadedEventsBefore = true;
            }

            int size = mAdapter.getAllData().size();
            // An empty adapter takes the results in the order received: header events go through
            // addSectionHeaderItem and all others are inserted at their result index.
            if (size == 0) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).getIsHeader()) {
                        Logs.getInstance().createLog("Added Header");
                        mAdapter.addSectionHeaderItem(results.get(i));
                    } else {
                        Logs.getInstance().createLog("Added New Data");
                        mAdapter.addItem(i, results.get(i));
                    }
                }
            } else {
                results.trimToSize();
                // Oldest first, so each new event goes on top of the ones before it and the
                // newest ends up first.
                for (int i = results.size() - 1; i >= 0; i--) {
                    // This branch runs only when the adapter already held events, so the get(0)
                    // below always finds an element.
                    if (!isDuplicate(mAdapter.getAllData(), results.get(i))) {
                        Logs.getInstance().createLog("Added New Data");
                        // The header flag moves from the old top entry to the new one; the old
                        // one keeps it only when it starts another date.
                        Events oldFirstEvent = mAdapter.getAllData().get(0);
                        oldFirstEvent.setIsHeader(!oldFirstEvent.getDate().equals(results.get(i).getDate()));
                        Events newFirstEvent = results.get(i);
                        newFirstEvent.setIsHeader(true);
                        mAdapter.addItem(0, results.get(i));
                    }
                }
            }
            // Refreshes the list after either branch, including when nothing was added.
            mAdapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last visible row reaches the last item. It fires repeatedly at the bottom,
        // so the nested checks below allow only one request at a time.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // A list holding just one row starts no paging.
            if (totalItemCount > 1) {
                if (mAdapter.getAllData().size() > 0) {
                    if (!isCollectingEvents) {
                        //did it scroll to the end of the list 
                        if (!endOfEvents) {


                            // if the all events is still running, cancel it. Ensures we only are always running one event getter if scrolling
                            oldEventsTask.cancel(true);

                            EventsAdaptor adaptor = mAdapter;

                            // The last listed event becomes the cursor, its Date and Time joined
                            // with "-".
                            Events e = adaptor.getItem(adaptor.getAllData().size() - 1);
                            DataToLoad = e.Date + "-" + e.Time;

                            // A fresh task is needed because an AsyncTask instance can execute
                            // only once.
                            oldEventsTask = new OldEventsTask();
                            oldEventsTask.execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void showHelpBox(View view) {
        Toast.makeText(this, "Not Implemented", Toast.LENGTH_SHORT).show();
    }
}
