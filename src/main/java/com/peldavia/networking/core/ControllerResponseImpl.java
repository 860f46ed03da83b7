/*
 * Decodes framed controller replies into a header (function id, sequence number, status code) and
 * a payload, then turns that payload into typed results for each kind of request. Either setData
 * or setDataOldProtocol must run first: they fill the fields that every getX method reads. Each
 * getX method checks that functionId (and usually statusCode) matches its reply type, splits the
 * payload text on ';', ',' or '=', and wraps failures in ParseException. Event decoding shares the
 * eventlist field between getEventValues and getEvent, and turns codes into display text through
 * LanguageLoaderSingleton.
 */
package com.peldavia.networking.core;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.exception.ParseException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ControllerResponseImpl implements ControllerResponse {
	protected int functionId;
	/**
	 * Stays -1 until a frame has been parsed.
	 */
	protected int sequenceNumber = -1;
	protected int statusCode;
	protected byte[] payload;
	protected long receiveTime;
	protected InetAddress senderAddress;
	protected byte[] rawData;
	protected String controllerIp;
	/**
	 * ASCII control bytes that open and close a frame; each is compared against a raw byte that
	 * Java widens to int.
	 */
	private int STX = 2;
	private int EOT = 4;
	private int FUNCTION_ID_MAX = 5;
	private int STATUS_CODE_MAX = 3;
	/**
	 * Largest payload length accepted from the three-digit length field.
	 */
	private int PAYLOAD_MAX = 1017;
		/**
		 * Filled by getEventValues and read by getEvent to set header flags; it is also the set
		 * that getEventValues returns, so the next call clears what the caller holds.
		 */
		Set<Events> eventlist = new LinkedHashSet<Events>(0);

		@Override
		public byte[] getPayload() {
			return payload;
		}

		@Override
		public int getFunctionId() {
			return functionId;
		}

		@Override
		public int getStatusCode() {
			return statusCode;
		}

		@Override
		public void setData(byte[] data) throws ParseException {
			NBEControllerClient.LogByteArrayToHex(data, "response ", false);
			// The frame starts 18 bytes in. For example, bytes 0x02 '0' '1' '0' '5' '0' '0' '1'
			// '2' at offset 18, then 12 payload bytes and 0x04, give function 1, sequence 5,
			// status 0 and a 12-byte payload.
			int index = 18;

			if (data[index++] != STX) {
				throw new ParseException("No STX start character");
			}

			// The function id is two ASCII digits read as text, so "07" becomes 7.
			String numberTenths = ""+ (char)data[index++] ; 
			String newString2 = numberTenths + (char)data[index++];
			try {
				functionId = Integer.valueOf(newString2.toString());
			} 
			catch (Exception e){
				throw new ParseException("Cant make functionid in response ", e);
			}

			if (functionId < 0 || functionId > FUNCTION_ID_MAX+48) {
				throw new ParseException("Bad function id");
			}

			String numberTenths1 = ""+ (char)data[index++] ;
			sequenceNumber = Integer.valueOf(numberTenths1 + (char)data[index++]);
			// One ASCII digit: subtracting 48 ('0') maps '0'..'3' to 0..3, and any other byte
			// falls outside that range and is rejected.
			statusCode = data[index++];
			statusCode = statusCode - 48;
			if (statusCode < 0 || statusCode > STATUS_CODE_MAX) {
				throw new ParseException("Bad status code");
			}

			int payloadLength = 1000; // above PAYLOAD_MAX, so an unparsable
										// length fails the size check.
			String payloadStr1 = ""+ (char)data[index++];
			String payloadStr2 = payloadStr1 + (char)data[index++];
			String payloadStr3 = payloadStr2 + (char)data[index++];
			try {
				payloadLength = Integer.valueOf(payloadStr3);
			} catch (Exception e) {

			}

			if (payloadLength < 0
					|| payloadLength > PAYLOAD_MAX) {
				throw new ParseException("Bad payload size");
			}

			try {
				// The end is clamped to the buffer, so a short buffer gives a shorter payload
				// instead of a zero-padded one. The EOT check below then catches the short buffer.
				payload = Arrays.copyOfRange(data, index, Math.min(data.length, index
						+ payloadLength));
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new ParseException("Bad payload data", e);
			}

			index += payloadLength;

			// Reaching the end of the buffer counts the same as a wrong terminator byte.
			if (index >= data.length || data[index++] != EOT) {
				// Compared as text against the two id characters, not against functionId.
				if(newString2.equals("07")){
					// function 07 may arrive cut off; keep the payload up to its last ';'
					for (int i=payload.length-1;i>=0;i--) {
							  if (payload[i]==(byte)';'){
								  i++;
								  payload = Arrays.copyOfRange(payload, 0, i);
								  return;
							  }
							}

				}
				else{
				throw new ParseException("Bad EOT termination character");
				}
			}
		}

		@Override
		public int getSequenceNumber() {
			return sequenceNumber;
		}

		@Override
		public void setSenderIp(String ip) {
			controllerIp = ip;
		}

		@Override
		public String getSenderIp() {
			return controllerIp;
		}

		@Override
		public InetAddress getSenderAddress() {
			return this.senderAddress;
		}

		@Override
		public void setSenderAddress(InetAddress address) {
			this.senderAddress = address;
		}

		@Override
		public long getReceiveTime() {
			return receiveTime;
		}

		@Override
		public void setReceiveTime(long receiveTime) {
			this.receiveTime = receiveTime;
		}

		@Override
		public byte[] getRawData() {
			return rawData;
		}

		@Override
		public String[] getDiscoveryValues() throws ParseException {
			try {
				String[] discoveryValues = new String[5];
				//typical payload: Serial=8227301;IP=192.168.1.139;Type=08;Name=**;Password=no access
//				typical payload: Serial=1111111;IP=192.168.1.30;Type=06;Ver=7.4;Build=2013030401
				String payload = new String(this.payload);
				String[] keyValueCouples = payload.split(";");
				
				String ip = keyValueCouples[1].split("IP=")[1];
				String serial = keyValueCouples[0].split("Serial=")[1];
				
				discoveryValues[0] = ip;
				discoveryValues[1] = serial;
				discoveryValues[2] = (keyValueCouples.length>2)?keyValueCouples[2].split("Type=")[1] : "unknown";
				if(keyValueCouples.length >= 4)
				{
					String[] v = keyValueCouples[3].split("Ver=");
					if(v.length>1){
						discoveryValues[3] = v[1];
					}
					// The fifth field, Build, may be missing.
					String[] s = keyValueCouples.length > 4 ? keyValueCouples[4].split("Build=") : new String[0];
					if(s.length>1){
						discoveryValues[4] = s[1];
					}
				}
			
				
				
				return discoveryValues;
			} catch (Exception ex) {
				throw new ParseException(
						"An error happened parsing the discovery values -- "
								+ ex.toString());
			}
		}

		@Override
		public String getRemoteSensorValues() {
			// Always throws: this response type has no remote-sensor decoding.
			throw new UnsupportedOperationException();
		}

		@Override
		public String[] getCustomValues() throws ParseException {
			
			// Only a successful function-11 reply qualifies. Its payload is a plain
			// comma-separated list, not key=value pairs.
			if (functionId != 11 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			String payloadStr = new String(payload);
			String[] arrVals = payloadStr.split(",");
			return arrVals;
			
			
		}
		
		

		@Override
		public Map<String, String> getReadValues() throws ParseException {
			if (functionId != 1 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			Map<String, String> keyValues = new HashMap<String, String>();
			try {
				String[] keyValueCouples = new String(payload).split(";");

				// A payload whose first field mentions networklist is parsed as a network list;
				// the prefix is stripped so the first entry looks like the rest.
				if (keyValueCouples[0] != null && keyValueCouples[0].contains("networklist")) {
					keyValueCouples[0] = keyValueCouples[0].replace("networklist=", "");
					keyValues = parseNetworkListResponse(keyValueCouples);
				} else {
					for (int i = 0; i < keyValueCouples.length; i++) {
						// The limit of 2 splits only at the first '=', so a value may itself
						// contain '='. A field with no '=' fails on keyValue[1]; that failure is
						// logged and the field skipped. A repeated key keeps its last value.
						String[] keyValue = keyValueCouples[i].split("=", 2);

						try {
							keyValues.put(keyValue[0], keyValue[1]);
						} catch (Exception ex) {
							Logs.getInstance()
									.createLog(
											"The key value parse threw an exception, but was ignored -- "
													+ ex.toString(),
											true, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
							// ignore exception my lord
						}
					}
				}
				
				return keyValues;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
		}
		
		/**
		 * Each entry has the form "name",number. Quotes are removed from the name, and for a
		 * repeated name the larger number wins: "net",40 then "net",70 gives net=70. A non-numeric
		 * number or an entry without a comma throws, and getReadValues turns that into
		 * ParseException.
		 */
		private Map<String, String> parseNetworkListResponse(String[] networkList) {
			Map<String, String> response = new HashMap<String, String>();
			String key;
			for (int i=0; i<networkList.length; i++) {
				
				String[] couple = networkList[i].split(",");
				key = couple[0].replace("\"", "");
				String c = couple[1];
				
				if (response.containsKey(key)) {
					if (Integer.parseInt(c)>Integer.parseInt(response.get(key))) {
						response.put(key, c);
					}
				} else {
					response.put(key, c);
				}
			}
			
			return response;
		}

		@Override
		public Map<String, String> getOperationValues() throws ParseException {
			if (functionId != 4 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			Map<String, String> keyValues = new HashMap<String, String>();
			try {
				String payload = new String(this.payload);
				String[] keyValueCouples = payload.split(";");

				for (int i = 0; i < keyValueCouples.length; i++) {
					// Unlike getReadValues, this split has no limit, so "a=b=c" stores a→b and
					// drops the rest. "a=" gives a one-element array because trailing empty
					// strings are removed, so that field is logged and skipped.
					String[] keyValue = keyValueCouples[i].split("=");

					try {
						keyValues.put(keyValue[0], keyValue[1]);

					} catch (Exception ex) {
						Logs.getInstance().createLog(
								"The key value parse threw an exception, but was ignored -- "
										+ ex.toString(), true, UDPService
										.getInstance().getControllerClock().getControllerOrLocalTime());
						// ignore exception my lord
					}
				}
				return keyValues;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
		}
		
		@Override
		public Map<String, String> getAdvancedValues() throws ParseException {
			// Same pair parsing as getOperationValues, but for function 5.
			if (functionId != 5 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			Map<String, String> keyValues = new HashMap<String, String>();
			try {
				String payload = new String(this.payload);
				String[] keyValueCouples = payload.split(";");

				for (int i = 0; i < keyValueCouples.length; i++) {
					String[] keyValue = keyValueCouples[i].split("=");

					try {
						keyValues.put(keyValue[0], keyValue[1]);

					} catch (Exception ex) {
						Logs.getInstance().createLog(
								"The key value parse threw an exception, but was ignored -- "
										+ ex.toString(), true, UDPService
										.getInstance().getControllerClock().getControllerOrLocalTime());
						// ignore exception my lord
					}
				}
				return keyValues;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
		}
		
		@Override
		public Map<String, String> getConsuptionValues() throws ParseException {
			// Same pair parsing as getOperationValues, but for function 6.
			if (functionId != 6 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			Map<String, String> keyValues = new HashMap<String, String>();
			try {
				String payload = new String(this.payload);
				String[] keyValueCouples = payload.split(";");

				for (int i = 0; i < keyValueCouples.length; i++) {
					String[] keyValue = keyValueCouples[i].split("=");

					try {
						
						keyValues.put(keyValue[0], keyValue[1]);

					} catch (Exception ex) {
						Logs.getInstance().createLog(
								"The key value parse threw an exception, but was ignored -- "
										+ ex.toString(), true, UDPService
										.getInstance().getControllerClock().getControllerOrLocalTime());
						// ignore exception my lord
					}
				}
				return keyValues;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}}

		@Override
		public String getSingleReadValue() throws ParseException {
			// Checks only the function id, not the status. It returns the text between the first
			// and second '='. A payload without '=' throws ArrayIndexOutOfBoundsException, which
			// is not wrapped.
			if (functionId != 1) {
				throw new ParseException(
						"Response is not a read function response");
			}
			String payload = new String(this.payload);
			String[] keyValue = payload.split("=");
			
			return keyValue[1];
		}

		@Override
		public String toString() {
			String response = "";

			response += "--- Controller response ---\r\n";
			response += "Function id: " + getFunctionId() + "\r\n";
			response += "Response code: " + getStatusCode() + "\r\n";
			// Needs a parsed payload, because the String constructor is given getPayload()
			// directly.
			response += "Payload: " + new String(getPayload()) + "\r\n";
			response += "Receive time: " + getReceiveTime() + "\r\n";

			return response;
		}

		@Override
		public Set<Events> getEventValues() throws ParseException {
			// Cleared before the type check, so a rejected call still empties the set returned by
			// an earlier call.
			eventlist.clear();
			if (functionId != 8 || statusCode != 0) {
				throw new ParseException(
						"Response is not a event response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			 try {
				String payload = new String(this.payload);

				String[] keyValueCouples = payload.split(";");
				
					for (int i = 0; i < keyValueCouples.length; i++) 
						{
							
							// getEvent reads eventlist, so the header flag of each event depends
							// on the events added before it in this loop.
							Events items = getEvent(keyValueCouples[i]);
							// Events whose text resolves to "*" are dropped; GetEventInfoTypeOne
							// produces that text for a "**" lookup.
							if(!items.getEventText().equals("*"))
							{
								eventlist.add(items);
							}
						}
					
			 }
			 catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
				}
			
				return eventlist;//placed outside try catch
		}

		@Override
		public String getChartValues() throws ParseException {
			// Any other reply gives an empty string rather than an exception.
			if (functionId == 7 && statusCode == 0) {
				return new String (payload);
			}
			return "";
		}

		/**
		 * Parses one comma-separated event in the form date,time,type,code,value1,value2[,unit].
		 * Fewer than six fields is rejected before any parsing. Number-format and lookup failures
		 * are wrapped in ParseException.
		 */
		public Events getEvent(String valuesString) throws ParseException {
			Events result = new Events();
			String[] values = valuesString.split(",");

			if (values.length < 6)
				throw new ParseException(
						"Bad event data in event from controller");

			try {	
				result = new Events();
				
				// the header flag follows the last event already in the list
				result.setIsHeader(true);
				// Each pass overwrites the flag, so only the last event in the set decides it. If
				// that event has the same date the flag is false; otherwise, or if the set is
				// empty, it is true.
				Iterator<Events> it = eventlist.iterator();
				while (it.hasNext()) {
					
					Events itemCompare = it.next();
					
					if(itemCompare.getDate().equals(values[0]))
						{	
							result.setIsHeader(false);
						}
					else
					{
						result.setIsHeader(true);
					}

					
				}	

				result.setDate(values[0]);	
				result.setTime(values[1]);
				result.setEventType(Integer.valueOf(values[2]));
				// Types 0, 1, 2, 4, 6, 7 and 8 each set text; the other types set no text here.
				// Type 0 is a setting change whose first value reads old->new, for example
				// "20->22".
				if (Integer.valueOf(values[2]) == 0)
				{
					// setting changed
					result.setEventText(GetEventInfoTypeOne(Integer
							.valueOf(values[3])));

					result.setFirstValue(values[4] + "->" + values[5]);
				}
				if (Integer.valueOf(values[2]) == 1) {
					// state change
					result.setEventText(GetEventInfoTypeTwo(values[4], values[5]));
					result.setFirstValue("");

				}

				if (Integer.valueOf(values[2]) == 2) {
					result.setEventText(GetEventInfoTypeThree(Integer
							.valueOf(values[3])));
					// For type 2, the first value comes from ControllerVersionManager, not from
					// the event fields.
					result.setFirstValue(""+ControllerVersionManager.getVer());
				}
				
				if (Integer.valueOf(values[2]) == 6) {
					result.setEventText("Internet restart");
				}

				if (Integer.valueOf(values[2]) == 4) {
					result.setEventText(getEventInfoTypeFour(Integer
							.valueOf(values[3])));
				}
				
				if (Integer.valueOf(values[2]) == 7) {
					Logs.getInstance().createLog("eventparse",
							"Was in event type 7 ");
					// For type 7, field 3 selects the output (0 means manual) and field 4 is the
					// old status.
					int functionOutput = Integer.valueOf(values[3]);
					int oldStatus = Integer.valueOf(values[4]);

					Logs.getInstance().createLog("eventparse",
							"id:" + functionOutput + " value:" + oldStatus);
					result.setEventText(GetEventInfoTypeSeven(functionOutput,
							oldStatus));
				}

				if (Integer.valueOf(values[2]) == 8) {

					// For type 8, field 3 picks the text: "0" and "1" select language texts, and
					// any other code keeps "Airflow".
					String t2 = "Airflow";
					
					
					if(values[3].equals("0")) 
					{
						//airflow
						t2=LanguageLoaderSingleton.getStringFromLanguage("lng_event_airflow_measured_cold");
					}
					
					if(values[3].equals("1")) 
					{
						//airflow
						t2=LanguageLoaderSingleton.getStringFromLanguage("lng_event_airflow_measured_warm");
					}

					
					result.setEventText(t2);
					

					result.setFirstValue(values[4] + "->" + values[5]);
				}

				Logs.getInstance().createLog(
						"Event Details ",
						result.getDate() + " " + result.getTime() + " "
								+ result.getEventText() + " "
								+ result.getFirstValue());
				// The optional seventh field is the unit; an empty string is used when it is
				// absent.
				result.setEventUnit(values.length > 6 ? values[6] : "");
				
				return result;
			} catch (Exception ex) {
				throw new ParseException(
						"Bad event data in event from controller", ex);
			}
		}

		@Override
		public List<Integer> getInfoValues() throws ParseException {
			if (functionId != 9 || statusCode != 0) {
				throw new ParseException(
						"Response is not a event response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			List<Integer> infolist = new ArrayList<Integer>();
			try {
				String payload = new String(this.payload);
				
				// An empty payload yields an empty list; splitting it would produce one empty
				// string that Integer.valueOf rejects.
				if(!payload.equals("")){
				String[] keyValueCouples = payload.split(",");

			
				for (int i = 0; i < keyValueCouples.length; i++) {
					infolist.add(Integer.valueOf(keyValueCouples[i]));
				}}
				return infolist;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
		}
		
		@Override
		public Map<String, String> getMinMaxValues() throws ParseException {
			if (functionId != 3 || statusCode != 0) {
				throw new ParseException(
						"Response is not a read function response, or error code set (errorCode = "
								+ statusCode + ")");
			}
			Map<String, String> keyValues = new HashMap<String, String>();
			try {
				String payload = new String(this.payload);
				String[] keyValueCouples = payload.split(";");

				// There is no inner catch here, so a single pair without '=' fails the whole reply
				// with ParseException.
				for (int i = 0; i < keyValueCouples.length; i++) {
					String[] keyValue = keyValueCouples[i].split("=");

					keyValues.put(keyValue[0], keyValue[1]);
				}
				return keyValues;
			} catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
		}
		
		/**
		 * Looks up "setup_"+value to get the setting's name, then looks up both the name's mapping
		 * text and the name's own text. If the two texts are the same, one is returned. Otherwise
		 * they are joined with " - " when the mapping is longer than 2 characters, or run together
		 * when it isn't. A combined result of "**" becomes "*", which getEventValues filters out.
		 */
		public String GetEventInfoTypeOne(Integer value) {

			String setId = "setup_" + value;
			//get id from name
			String settingNr = LanguageLoaderSingleton.getStringFromLanguage(setId);
//			mappingid
			String mapping = LanguageLoaderSingleton.getMapping(settingNr);
			String theResult = LanguageLoaderSingleton.getStringFromLanguage(mapping);
						
			String theResult2 = LanguageLoaderSingleton.getStringFromLanguage(settingNr);
				
			if(theResult.equals(theResult2))
				return theResult;
				
			if(mapping.length()>2){
				theResult += " - "+theResult2;
			}
			else{
				theResult +=""+theResult2;	
			}
			
			
			if(theResult.equals("**")){
				return "*";
			}
			return theResult;
		}

		/**
		 * Builds "old -> new" from the language texts for both state codes, for example codes 2
		 * and 5 give the text of state_2, then " -> ", then the text of state_5.
		 */
		public String GetEventInfoTypeTwo(String one, String two) {

			String setId = "state_" + one;
			String setId2 = "state_" + two;

			String theResult = LanguageLoaderSingleton.getStringFromLanguage(setId);
			String theResult2 = LanguageLoaderSingleton.getStringFromLanguage(setId2);

			return theResult + " -> " + theResult2;
		}

		public String GetEventInfoTypeThree(Integer value) {

			// The value is looked up as the system text "lng_system_" plus the value.
			String setId = "lng_system_" + value;
			

			String theResult = LanguageLoaderSingleton.getStringFromLanguage(setId);

			return theResult;
		}
		
		private String getEventInfoTypeFour(int value) {
			String setId = "lng_info_" + value;

			String theResult = LanguageLoaderSingleton.getStringFromLanguage(setId);

			return theResult;
		}

		/**
		 * Output 0 reads as manual, otherwise as the output label plus the number. Old status 0
		 * appends Off, and any other status appends On. For example (3, 0) gives the output label,
		 * then " 3 ", then the Off text.
		 */
		public String GetEventInfoTypeSeven(int functionOutput, int oldStatus) {
			String theResult;

			if (functionOutput == 0)
				theResult = LanguageLoaderSingleton.getStringFromLanguage("lng_manual");
			else
				theResult = LanguageLoaderSingleton.getStringFromLanguage("lng_output") + " "
						+ functionOutput;

			if (oldStatus == 0)
				theResult += " "
						+ LanguageLoaderSingleton.getStringFromLanguage("lng_Off");
			else
				theResult += " "
						+ LanguageLoaderSingleton.getStringFromLanguage("lng_On");

			return theResult;
		}

		/**
		 * gets the available versions 
		 */
		@Override
		public List<ControllerVersion> getVersionListValues()
				throws ParseException {
			
			String payload = new String(this.payload);
			if (functionId != 10 || statusCode != 0) {
				throw new ParseException(
						"Response is not a versionlist response, or error code set (errorCode = "
								+ statusCode + ")");}
			
			List<ControllerVersion> result = new ArrayList<ControllerVersion>();
			try
			{
				// Each entry has the form id,name,size. The constructor takes name, id, size, so
				// the fields are reordered. An entry with fewer than three parts throws, and that
				// becomes ParseException.
				String[] s = new String(this.payload).split(";");
				for (int i = 0; i < s.length; i++)
				{
					String[] s1=s[i].split(",");//format versionid,versionname,versionsize
					String versionname=s1[1];
					String versionid = s1[0];
					String versionsize = s1[2];
					result.add(new ControllerVersion(versionname, versionid, versionsize));
					Logs.getInstance().createLog("Found controller version " + versionname, UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
				}
				return result;
			}
			catch (Exception ex) {
				throw new ParseException("Key/value parse problem", ex);
			}
			
			
		}

		@Override
		public void setDataOldProtocol(byte[] data) throws ParseException {
			rawData = data;
			int index = 0;

			if (data[index++] != STX) {
				throw new ParseException("No STX start character");
			}

			String numberTenths = ""+ (char)data[index++] ; 
			String newString2 = numberTenths + (char)data[index++];
			try {
				functionId = Integer.valueOf(newString2.toString());
			} 
			catch (Exception e){
				throw new ParseException("Cant make functionid in response ", e);
			}

			if (functionId < 0 || functionId > FUNCTION_ID_MAX+48) {
				throw new ParseException("Bad function id");
			}

			String numberTenths1 = ""+ (char)data[index++] ;
			sequenceNumber = Integer.valueOf(numberTenths1 + (char)data[index++]);
			statusCode = data[index++];
			statusCode = statusCode - 48;
			if (statusCode < 0 || statusCode > STATUS_CODE_MAX) {
				throw new ParseException("Bad status code");
			}

			int payloadLength = 1000; // above PAYLOAD_MAX, so an unparsable
										// length fails the size check.
			String payloadStr1 = ""+ (char)data[index++];
			String payloadStr2 = payloadStr1 + (char)data[index++];
			String payloadStr3 = payloadStr2 + (char)data[index++];
			try {
				payloadLength = Integer.valueOf(payloadStr3);
			} catch (Exception e) {

			}

			if (payloadLength < 0
					|| payloadLength > PAYLOAD_MAX) {
				throw new ParseException("Bad payload size");
			}

			try {
				// The end is not clamped here, so if the declared length runs past the buffer,
				// copyOfRange pads the payload with zeros, and the EOT read after it goes past the
				// array's end.
				payload = Arrays.copyOfRange(data, index, index
						+ payloadLength);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new ParseException("Bad payload data", e);
			}

			index += payloadLength;

			if (data[index++] != EOT) {
				throw new ParseException("Bad EOT termination character");
			}

		}
	}
