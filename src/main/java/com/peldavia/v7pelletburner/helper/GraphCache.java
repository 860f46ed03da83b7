/*
 * Builds, for each requested index, a newest-first series of readings ending at the requested end
 * time. It first loads stored TimeStamp rows for the CACHE_CHECK_LENGTH_HOURS before `to` and
 * finds the missing minute ranges for each index. Indexes that share a matching gap are grouped
 * into one IndexIntervalMapper, so that each gap is fetched once from the controller through
 * UDGraphPHelper, in repeated older chunks. Fetched readings are written back to the database and
 * merged with the stored ones, then unit-converted if the current language needs it.
 * addIndexesToFetch must run before fetchData, whose calls share state through the fields it
 * resets.
 */
package com.peldavia.v7pelletburner.helper;

import android.content.Context;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.UnitConverter;
import com.peldavia.model.entities.IndexIntervalMapper;
import com.peldavia.model.entities.TimeStamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class GraphCache {

    private UDGraphPHelper UDGraphPHelper = new UDGraphPHelper();
    private ArrayList<Integer> requestedIndexes;
    /**
     * Index to its stored readings; stays null when no requested index has rows in the window.
     */
    private HashMap<Integer,TreeMap<DateTime,Float>> cachedData;
    private ArrayList<IndexIntervalMapper> intervals;
    private Context context;
    DateTime date;
    DateTime from;
    DateTime to;
    /**
     * Each entry pairs one missing interval with the indexes lacking it.
     */
    ArrayList<IndexIntervalMapper> allEmptyIntervalsMapped;
    /**
     * Collects the indexes that have no stored rows at all; they need the whole cacheFrom to `to`
     * window.
     */
    IndexIntervalMapper mapperForEmptyCache;
    DateTime cacheFrom;
    public static final int CACHE_CHECK_LENGTH_HOURS = 6;


    /**
     * fetchData loops over requestedIndexes and reads and writes through this context, so this
     * must be called first.
     */
    public void addIndexesToFetch(Context context, ArrayList<Integer> requestedIndexes) {
        this.requestedIndexes = requestedIndexes;
        this.context = context;
    }


    public HashMap<Integer,TreeMap<DateTime,Float>> fetchData(DateTime date,DateTime from,DateTime to){
        this.date = date;
        this.from = from;
        this.to = to;
        // The window that is checked and filled runs from cacheFrom to `to`; for example, `to` at
        // 14:00 gives cacheFrom 08:00. `from` is only logged.
        cacheFrom = to.minusHours(CACHE_CHECK_LENGTH_HOURS);

        Logs.getInstance().createLog("graphdebug","Fetching data for indexes - " + requestedIndexes + "in the following timespan" +from + " - " + to);
        // Reset on every call so that gaps and cached series from an earlier call are not reused.
        cachedData = null;
        allEmptyIntervalsMapped = new ArrayList<>();
        mapperForEmptyCache = new IndexIntervalMapper(new Interval(cacheFrom,to));
        for(Integer index : requestedIndexes) {
            ArrayList<TimeStamp> timeStampsForIndex = TimeStampORM.getTimeStamps(context, index, cacheFrom, to);
            TreeMap<DateTime,Float> allTimeStamps = null;
            if(timeStampsForIndex == null){
                mapperForEmptyCache.addIndex(index);
            }
            else{
               if(cachedData == null){
                   cachedData = new HashMap<>();
               }
               // Newest first, so lastEntry is the oldest reading, which
               // GraphMapHelpers.getOldestEntry depends on.
               allTimeStamps= new TreeMap<>(Collections.reverseOrder());
                for (TimeStamp t : timeStampsForIndex) {
                   allTimeStamps.put(t.getTime(),(float)t.getValue());
                }
                cachedData.put(index, allTimeStamps);
            }
            if(allTimeStamps != null){
                updateEmptyIntervalsList(index,allTimeStamps);
            }
        }
        // The whole-window group is appended only after the loop, so updateEmptyIntervalsList
        // never adds indexes to it.
        if(!mapperForEmptyCache.getIndexes().isEmpty()){
            allEmptyIntervalsMapped.add(mapperForEmptyCache);
        }
        UnitConverter unitConverter = new UnitConverter();
        // Conversion is applied to the merged output of cached and fetched data.
        if(unitConverter.checkIfConvertionLanguage(Constants.getCurrentLang())){
            Logs.getInstance().createLog("Converting graph values");
            return unitConverter.convertGraphValues(fetchAndInsertEmptyIntervals());
        }
        else{
            Logs.getInstance().createLog("Not converting graph values");
            return fetchAndInsertEmptyIntervals();
        }

    }

    /**
     * Fetches every mapped gap, stores what came back, and returns fetched and cached series
     * merged per index. Returns null when there is neither fetched nor cached data.
     */
    private HashMap<Integer,TreeMap<DateTime,Float>> fetchAndInsertEmptyIntervals() {

        HashMap<Integer, TreeMap<DateTime, Float>> result = null;
        for (IndexIntervalMapper mapper : allEmptyIntervalsMapped) {
            HashMap<Integer, TreeMap<DateTime, Float>> resultForMapper = UDGraphPHelper.getChartsWithMidnight(mapper.getIndexes(),mapper.getTo(),mapper.getFrom(), mapper.getTo());
            boolean tooOffCacheInterval = false;
            DateTime older = null;
            boolean nullResult = resultForMapper == null;
            Logs.getInstance().createLog("graph debug" ,"GraphCache fetched for indexes " + mapper.getIndexes() + "In time span : " + mapper.getFrom() + " to " + mapper.getTo() + " and null status: " + nullResult);
            if(resultForMapper != null) {
            older = GraphMapHelpers.getOldestEntry(resultForMapper);
            // For example, a gap from 08:00 to 10:00 whose oldest returned reading is 09:30 is
            // still short of 08:01, so the loop asks for more.
            tooOffCacheInterval = older.isAfter(mapper.getFrom().plusMinutes(1));
            }
            // keep fetching older chunks until the interval start is reached
            while(!nullResult && tooOffCacheInterval){
                // The next chunk ends one minute before the oldest reading so far, here 09:29, and
                // keeps the same start.
                DateTime end = older.minusMinutes(1);
                HashMap<Integer, TreeMap<DateTime,Float>> resultSubInterval= UDGraphPHelper.getChartsWithMidnight(mapper.getIndexes(),end,mapper.getFrom(), end);
                Logs.getInstance().createLog("graph debug" ,"GraphCache fetched(in loop) for indexes " + mapper.getIndexes() + "In time span : " + mapper.getFrom() + " to " + end + " and null status: " + nullResult);
                if(resultSubInterval == null){
                    nullResult = true;
                }
                resultForMapper = GraphMapHelpers.combineMaps(resultSubInterval, resultForMapper);
                DateTime oldestNow = GraphMapHelpers.getOldestEntry(resultForMapper);
                // Stops when a pass brings nothing older, which prevents endless requests, when
                // the oldest reading is within a minute of the gap start, or when a request
                // returns null.
                tooOffCacheInterval = oldestNow.isBefore(older) && oldestNow.isAfter(mapper.getFrom().plusMinutes(1));
                older = oldestNow;
            }
            Logs.getInstance().createLog("graphdebug","The fethced data was : " + resultForMapper);
            // Adds this mapper's readings into the running result: indexes not yet present are
            // added, and readings are merged into series that already exist. The first mapper's
            // map simply becomes the result.
            result = GraphMapHelpers.combineMaps(resultForMapper, GraphMapHelpers.addIndexesToMap(resultForMapper,result));
        }
        if(result !=null) {
            // Only newly fetched readings are written back, since cached ones came from the
            // database.
            SaveToDB(result);
        }
        // Adds the cached indexes that nothing was fetched for, then the next call merges cached
        // readings into the fetched series of shared indexes.
        HashMap<Integer, TreeMap<DateTime, Float>> fetchedWithEmpetyIndexes = GraphMapHelpers.addIndexesToMap(cachedData, result);
        Logs.getInstance().createLog("graphdebug","All the fethced data was : " + result);
        HashMap<Integer, TreeMap<DateTime, Float>> combinedIndexes = GraphMapHelpers.combineMaps(cachedData, fetchedWithEmpetyIndexes);

            Logs.getInstance().createLog("graph debug" ,"The combined data was : " + result);
        return combinedIndexes;
    }

    /**
     * Converts each index's series into TimeStamp rows and inserts them with one call per index.
     */
    private void SaveToDB(HashMap<Integer, TreeMap<DateTime, Float>> result) {
        for(Map.Entry<Integer, TreeMap<DateTime, Float>> index : result.entrySet()){
            ArrayList<TimeStamp> timeStamps = new ArrayList<>();
            Logs.getInstance().createLog("graphdebug","saving the following timestamps for index " + index.getKey() + " :" + index.getValue());

            for (Map.Entry<DateTime, Float> entry : index.getValue().entrySet()) {
                timeStamps.add(new TimeStamp(index.getKey(),entry.getKey(),entry.getValue()));
            }
            TimeStampORM.insertTimeStamps(context,index.getKey(),timeStamps);

        }
    }

    /**
     * Walks the newest-first series with both ends floored to the minute and records each run of
     * missing minutes. Example: `to` at 14:00:30 gives lastEntry 14:01; a first reading at 13:55
     * gives the gap 13:56 to 14:00. A reading at 13:54 right after it is one minute older and adds
     * no gap.
     */
    private void updateEmptyIntervalsList(Integer nextIndex,TreeMap<DateTime,Float> dataForIndex){
        //search for empty interval

        ArrayList<Interval> intervals = new ArrayList<>();

        DateTime lastEntry = to.plusMinutes(1).minuteOfHour().roundFloorCopy();
        for (Map.Entry<DateTime, Float> stamp : dataForIndex.entrySet()) {
            DateTime timeROunded = stamp.getKey().minuteOfDay().roundFloorCopy();
            if (timeROunded.isBefore(lastEntry.minusMinutes(1))) {
                Logs.getInstance().createLog("GraphCache Adding empty interval"+ timeROunded.plusMinutes(1) + " to " + lastEntry.minusMinutes(1));
                intervals.add(new Interval(timeROunded.plusMinutes(1), lastEntry.minusMinutes(1)));
            }
            lastEntry = timeROunded;
        }
        // Covers the stretch before the oldest reading; for example, oldest 08:30 with cacheFrom
        // 08:00 gives 08:00 to 08:29.
        if (cacheFrom.isBefore(lastEntry.minusMinutes(1))) {
            intervals.add(new Interval(cacheFrom,lastEntry.minusMinutes(1)));
        }



        for(Interval interval : intervals){
            boolean matchFound = false;
            for(IndexIntervalMapper mapper : allEmptyIntervalsMapped){
               // An index joins every existing mapper that isInterval accepts; a new mapper is
               // created only when none does.
               if(mapper.isInterval(interval)){
                   mapper.addIndex(nextIndex);
                   matchFound = true;
               }
            }
            if(!matchFound){
                IndexIntervalMapper mapper = new IndexIntervalMapper(interval);
                mapper.addIndex(nextIndex);
                allEmptyIntervalsMapped.add(mapper);
            }
        }

    }

    /**
     * Runs the same chunked fetch over from to `to` for all requested indexes. It does not read or
     * write the database and does no unit conversion.
     */
    public HashMap<Integer, TreeMap<DateTime, Float>> TestMany(DateTime date, DateTime from, DateTime to) {
        HashMap<Integer, TreeMap<DateTime, Float>> resultForMapper = UDGraphPHelper.getChartsWithMidnight(requestedIndexes,date,from,to);
        boolean tooOffCacheInterval = false;
        boolean nullResult = resultForMapper == null;
        DateTime older = null;
        if(resultForMapper != null) {
            older = GraphMapHelpers.getOldestEntry(resultForMapper);
            tooOffCacheInterval = older.isAfter(from.plusMinutes(1));
        }
        while(!nullResult && tooOffCacheInterval){
            DateTime end = older.minusMinutes(1);
            HashMap<Integer, TreeMap<DateTime,Float>> resultSubInterval= UDGraphPHelper.getChartsWithMidnight(requestedIndexes,end,from, end);
            if(resultSubInterval == null){
                nullResult = true;
            }
            resultForMapper = GraphMapHelpers.combineMaps(resultSubInterval, resultForMapper);
            DateTime oldestNow = GraphMapHelpers.getOldestEntry(resultForMapper);
            tooOffCacheInterval = oldestNow.isBefore(older) && oldestNow.isAfter(from.plusMinutes(1));
            older = oldestNow;
        }

        return resultForMapper;
    }
}
