/*
 * Holds one row of an event list (date, time, text, unit, two values, type) and maps event type
 * numbers to drawable resource ids for display. The image map is static, so all instances share
 * it, and it is filled lazily on the first getEventImagesFromImagesID call. sortedData orders rows
 * by their Date text, largest first.
 */
package com.peldavia.model.entities;

import com.peldavia.model.R;

import java.net.InetAddress;
import java.util.Comparator;
import java.util.HashMap;

public class Events
{
    public static InetAddress controllerAddress;
    /**
     * Shared by every row and empty until SetEventImagesFromImagesID runs, which
     * getEventImagesFromImagesID triggers on the first lookup.
     */
    public static HashMap<Integer,Integer> HashMapEventImages = new HashMap<Integer,Integer>(7);
    public String Date;
    public String Time;
    public String EventUnit;
    public String EventText;
    public String FirstValue;
    public String SecondValue;
    public Integer EventType;
    private int limitLinePos;
    /**
     * A Boolean, so setIsHeader(null) is accepted and getIsHeader then returns null instead of
     * false.
     */
    public Boolean isHeader = false;
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getLimitLinePos() {
        return limitLinePos;
    }

    public void setLimitLinePos(int limitLinePos) {
        this.limitLinePos = limitLinePos;
    }

    public Integer getEventType() {
        return EventType;
    }

    public void setEventType(Integer eventType) {
        EventType = eventType;
    }

    public String getFirstValue() {
        // Returns "" instead of null, so callers can display or concatenate the value without a
        // null check.
        return this.FirstValue == null ? "" : FirstValue;
    }

    public void setFirstValue(String firstValue) {
        FirstValue = firstValue;
    }

    // newest date first
    public static Comparator<Events> sortedData = new Comparator<Events>() {

        // Compares the Date strings in reverse order, so a row with Date "B" sorts before one with
        // "A". Ordering is by plain text, not parsed dates, and a null Date throws
        // NullPointerException.
        public int compare(Events e1, Events e2) {
            return e2.Date.compareTo(e1.Date);

        }
    };

    public Boolean getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(Boolean isHeader) {
        this.isHeader = isHeader;
    }

    public String getEventText() {
        // Same empty-string fallback as getFirstValue.
        return this.EventText == null ? "" :   EventText;
    }

    public void setEventText(String eventText) {
        EventText = eventText;
    }

    public String getEventUnit() {
        return EventUnit;
    }

    public void setEventUnit(String eventUnit) {
        EventUnit = eventUnit;
    }

    public String getSecondValue() {
        return SecondValue;
    }

    public void setSecondValue(String secondValue) {
        SecondValue = secondValue;
    }

    /**
     * Keys 6 and 7 both point to R.drawable.six. Calling this again only overwrites the same
     * entries.
     */
    public static void SetEventImagesFromImagesID()
    {
        HashMapEventImages.put(0,R.drawable.zero);
        HashMapEventImages.put(2,R.drawable.two);
        HashMapEventImages.put(20,R.drawable.twenty);
        HashMapEventImages.put(3,R.drawable.three);
        HashMapEventImages.put(6, R.drawable.six);
        HashMapEventImages.put(7,R.drawable.six);
        HashMapEventImages.put(1,R.drawable.one);
        HashMapEventImages.put( 4,R.drawable.four);
        HashMapEventImages.put(5,R.drawable.five);

    }


    public static Integer getEventImagesFromImagesID(int id)
    {
        // The first lookup fills the map, so callers need no separate setup call.
        if(HashMapEventImages.size()==0)
            SetEventImagesFromImagesID();
        Integer res = HashMapEventImages.get(id);
        // Any id without an entry, for example 8, falls back to the image stored for key 0.
        if(res == null)
            return R.drawable.zero;
        return res;
    }
}
