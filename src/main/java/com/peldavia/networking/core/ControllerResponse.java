package com.peldavia.networking.core;

import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.exception.ParseException;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface sets up all the response information received from the controller
 * 
 */
public interface ControllerResponse {

	/**
	 * @return the sequenceNumber
	 */
	int getSequenceNumber() ;

	/**
	 * @return the function id (GET, SET, MINMAX, ..) that originated the request
	 */
	public int getFunctionId();

	/**
	 * Returns a map of Codes and Values
	 */
	public Map<String, String> getReadValues() throws ParseException;

	/**
	 * Returns a map of Codes and Values
	 */
	public Map<String, String> getOperationValues() throws ParseException;

	/**
	 * Returns a map of Codes and Values
	 */
	public Map<String, String> getAdvancedValues() throws ParseException;

	/**
	 * Returns a map of Codes and Values
	 */
	public Map<String, String> getConsuptionValues() throws ParseException;

	/**
	 * Returns a single read value
	 */
	public String getSingleReadValue() throws ParseException;

	/**
	 * Returns a container with events information
	 */
	public Set<Events> getEventValues() throws ParseException;
	
	/**
	 * Returns a string with the entire response for historical chart requests  
	 */
	public String getChartValues() throws ParseException;
	
	/**
	 * Returns a map of Codes and Values
	 */
	public Map<String, String> getMinMaxValues() throws ParseException;
	
	/**
	 * Returns a list of integer values of the response.
	 */
	public List<Integer> getInfoValues() throws ParseException;

	/**
	 * @return the payload
	 */
	public byte[] getPayload();

	/**
	 * Address of the machine that sent the response
	 */
	public InetAddress getSenderAddress();

	/**
	 * Sets the address of the machine that sent the response
	 * @param senderAddress
	 */
	public void setSenderAddress(InetAddress senderAddress);

	/**
	 * Returns the timestamp
	 */
	public long getReceiveTime();

	/**
	 * Setter for the timestamp
	 * @param receiveTime
	 */
	public void setReceiveTime(long receiveTime);

	/**
	 * @return The raw data received from the response
	 */
	public byte[] getRawData();

	/**
	 * Records the sender's address as text, kept apart from the InetAddress accessors.
	 */
	public void setSenderIp(String string);
	
	public String getSenderIp();

	/**
	 * Parses a response in the current protocol; the matching request comes from getRawRequest.
	 */
	public void setData(byte[] data) throws ParseException;
	
	/**
	 * Parses the reply to a version list request.
	 */
	public List<ControllerVersion> getVersionListValues() throws ParseException;

	/**
	 * Parses the reply to a discovery request.
	 */
	String[] getDiscoveryValues() throws ParseException;

	/**
	 * Status code reported by the controller in the response.
	 */
	int getStatusCode();

	/**
	 * Parses the reply to a custom request.
	 */
	String[] getCustomValues() throws ParseException;
	
	String getRemoteSensorValues() throws ParseException;
	
	/**
	 * Parses a response in the old protocol format, the counterpart of
	 * getRawRequestForOldProtocol.
	 */
	public void setDataOldProtocol(byte[] data) throws ParseException ;

}
