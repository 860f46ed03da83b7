/*
 * Callback for alarm changes: red or white alarm by number, or off.
 */
package com.peldavia.v7pelletburner;

public interface AlarmListener {
	
	public void alarmRed(int alarmNumber);
	public void alarmwhite(int alarmNumber);
	public void alarmOff();

}
