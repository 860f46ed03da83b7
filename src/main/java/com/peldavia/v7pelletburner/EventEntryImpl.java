/*
 * Builds one controller event from a comma-separated text line and exposes its fields through the
 * EventEntry getters. All parsing happens in the constructor, so an instance either holds every
 * field or is never created.
 */
package com.peldavia.v7pelletburner;

import com.peldavia.networking.exception.ParseException;

public class EventEntryImpl implements EventEntry{

	
	
	protected String date;
	protected String time;
	protected int type;
	protected int id;
	protected String val1;
	protected String val2;
	protected String unit;
	
	
	/**
	 * Fields in order are date, time, type, id, val1, val2 and an optional unit; e.g.
	 * "d,t,3,17,a,b" gives type 3 (ALARM_TYPE), id 17 and an empty unit, and fields past the
	 * seventh are ignored. String.split drops trailing empty strings, so a line ending in empty
	 * fields can fall below six parts and be rejected.
	 */
	public EventEntryImpl(String data) throws ParseException{
		String[] parts = data.split(",");
		//sanity check
		if(parts.length < 6){
			throw new ParseException("Bad event data in event from controller");
		}
		//try to parse the data
		try {
			 date = parts[0];
			 time = parts[1];
			 type = Integer.valueOf(parts[2]);
			 id = Integer.valueOf(parts[3]);
			 val1 = parts[4];
			 val2 = parts[5];
			 unit = parts.length > 6 ? parts[6] : "";
		} catch (Exception e) {
			// Every parse failure is turned into ParseException
			// with the cause kept.
			throw new ParseException("Bad event data in event from controller", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getDate()
	 */
	@Override
	public String getDate() {
		return date;
	}

	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getTime()
	 */
	@Override
	public String getTime() {
		return time;
	}

	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getType()
	 */
	@Override
	public int getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getId()
	 */
	@Override
	public int getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getVal1()
	 */
	@Override
	public String getVal1() {
		return val1;
	}

	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getVal2()
	 */
	@Override
	public String getVal2() {
		return val2;
	}
	
	/* (non-Javadoc)
	 * @see com.peldavia.v7pelletburner.EventEntry#getUnit()
	 */
	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public String toString(){
		// Multi-line debug text with one labelled line per field.
		String s = "";
		s += "Date: " + date + "\n";
		s += "Time: " + time + "\n";
		s += "Type: " + type + "\n";
		s += "Id: " + id + "\n";
		s += "Val1: " + val1 + "\n";
		s += "Val2: " + val2 + "\n";
		s += "Unit " + unit + "\n";
		return s;
	}
}
