/*
 * Read-only view of one event from the controller: date, time, numeric type and id, two values and
 * a unit; the constants give the type codes.
 */
package com.peldavia.v7pelletburner;

/**
 * Interface for Event entries read from the controller
 * 
 */
public interface EventEntry {

	static final int SETUP_TYPE = 0;
	static final int STATE_TYPE = 1;
	static final int SYSTEM_TYPE = 2;
	static final int ALARM_TYPE = 3;
	static final int INFO_TYPE = 4;

	public String getDate();

	public String getTime();

	public int getType();

	public int getId();

	public String getVal1();

	public String getVal2();

	public String getUnit();

}
