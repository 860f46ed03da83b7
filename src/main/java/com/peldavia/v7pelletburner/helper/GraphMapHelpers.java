/*
 * Static helpers for maps from index to a time-ordered series of readings, as used by GraphCache.
 * They merge series, fill in missing indexes, and read the end timestamps. When either argument is
 * null or empty, the merge helpers return the other argument as is and build no new map, and they
 * change the maps passed to them in place.
 */
package com.peldavia.v7pelletburner.helper;

import com.peldavia.common.logging.Logs;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

public class GraphMapHelpers {

    /**
     * Copies the series of `firstSplit` into the series of `secondSplit` that share a key, then
     * returns `secondSplit`. Keys found only in `firstSplit` are not carried over.
     */
    public static HashMap<Integer,TreeMap<DateTime,Float>> combineMaps(HashMap<Integer,TreeMap<DateTime,Float>> firstSplit,HashMap<Integer,TreeMap<DateTime,Float>> secondSplit) {
        if(firstSplit == null || firstSplit.size() == 0){
            Logs.getInstance().createLog("Returning secondSplit");
            return secondSplit;
        }
        if(secondSplit == null || secondSplit.size() == 0){
            Logs.getInstance().createLog("Returning firstSplit");
            return firstSplit;
        }
        HashMap<Integer,TreeMap<DateTime,Float>> combinedResult = new HashMap<>();
        for(Map.Entry<Integer,TreeMap<DateTime,Float>> indexOne : firstSplit.entrySet()){
            for(Map.Entry<Integer,TreeMap<DateTime,Float>> indexTheOther : secondSplit.entrySet()) {
               Integer keyOne = indexOne.getKey();
               if(keyOne == null ? indexTheOther.getKey() == null : keyOne.equals(indexTheOther.getKey())){
                   // At a timestamp present in both series, the value from `firstSplit` replaces
                   // the one in `secondSplit`.
                   indexTheOther.getValue().putAll(indexOne.getValue());
               }
            }
        }

        return secondSplit;
    }

    /**
     * Puts into `setToChange` each index from `fullSet` that it lacks, sharing the same series
     * object, and returns `setToChange`.
     */
    public static HashMap<Integer,TreeMap<DateTime,Float>> addIndexesToMap(HashMap<Integer,TreeMap<DateTime,Float>> fullSet,HashMap<Integer,TreeMap<DateTime,Float>> setToChange) {
        if(fullSet == null || fullSet.size() == 0){
            Logs.getInstance().createLog("Returning secondSplit");
            return setToChange;
        }
        if(setToChange == null || setToChange.size() == 0){
            Logs.getInstance().createLog("Returning firstSplit");
            return fullSet;
        }

        for(Map.Entry<Integer,TreeMap<DateTime,Float>> indexOne : fullSet.entrySet()){
            if(!setToChange.containsKey(indexOne.getKey())){
                setToChange.put(indexOne.getKey(),indexOne.getValue());
            }
        }

        return setToChange;
    }

    /**
     * Reads lastEntry of each series in turn and keeps the one from the last index in HashMap
     * iteration order. For newest-first series, as GraphCache builds them, that is the series'
     * oldest reading. An empty map yields the current time.
     */
    public static DateTime getOldestEntry(HashMap<Integer,TreeMap<DateTime,Float>> splitSet) {
        DateTime older = new DateTime();
        for(Map.Entry<Integer, TreeMap<DateTime,Float>> index : splitSet.entrySet()){
            older = index.getValue().lastEntry().getKey();
        }
        return older;
    }

    /**
     * Like getOldestEntry but takes firstEntry, which is the newest reading in a newest-first
     * series.
     */
    public static DateTime getNewestEntry(HashMap<Integer,TreeMap<DateTime,Float>> splitSet) {
        DateTime newest= new DateTime();
        for(Map.Entry<Integer, TreeMap<DateTime,Float>> index : splitSet.entrySet()){
            newest = index.getValue().firstEntry().getKey();
        }
        return newest;
    }
}
