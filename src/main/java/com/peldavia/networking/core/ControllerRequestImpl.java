package com.peldavia.networking.core;

import android.util.Log;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.core.controller.RSAHelper;
import com.peldavia.networking.core.controller.XTEAHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Class that embeds all the request information sent via UDP packets to the controller
 * 
 */
public class ControllerRequestImpl implements ControllerRequest{
	/**
	 * Log tag; the simple class name is used so the tag follows a rename.
	 */
	private static final String TAG = ControllerRequestImpl.class.getSimpleName();

	private int functionId;
	private String code;
	private byte[] payload;
	/**
	 * The 51-byte header in getRawRequest assumes this is 12 bytes, serial 6 and the encryption
	 * mode 1, so the header tail starts at offset 19.
	 */
	private String appid = "1234567891t2";
	private String serial = "999999";
	private int sequenceNumber;
	private byte[] rawdata;
	/**
	 * Ten digits fill the timestamp slot of the header; setSetRequest replaces it with the
	 * controller clock in seconds.
	 */
	private String timeString = "0000000000";
	/**
	 * A single space means the request goes out unencrypted; makeEncryption returns the bytes
	 * untouched in that case.
	 */
	private String encrytionMode = " ";
	/**
	 * Empty until setLocalIp, so by default nothing is written between the two end markers.
	 */
	private String localIp = "";
	private String port = "";
	private String padding = "pad ";

	RSAHelper rsaHelper = new RSAHelper();

	/**
	 * function id (GET, SET, MINMAX, ..)
	 * @param functionId
	 */
	@Override
	public void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	@Override
	public int getFunctionId(){
		return functionId;
	}

	/**
	 * measurement codes to get info about
	 * @param code
	 */
	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void setPayload(byte[] payload){
		this.payload = payload;
	}

	@Override
	public void setAppId(String appid){

		// A null app id falls back to the default so the header keeps its 12 bytes.
		if(appid == null){
			this.appid = "1234567891t2";
		} else {
			this.appid = appid;
		}
	}

	@Override
	public void setSerial(String serial){
		this.serial = serial;
	}

	/**
	 * Raw data that the next raw request call returns once as-is
	 */
	@Override
	public void setRawData(byte[] rawdata){
		this.rawdata = rawdata;
	}

	@Override
	public void setEncryptionMode(String encrytionMode){
		this.encrytionMode = encrytionMode;
	}

	@Override
	public void setTimeStamp(String timeString){
		this.timeString = timeString;
	}

	/**
	 * sequence number of the request
	 * @param sequenceNumber
	 */
	@Override
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public byte[] getRawRequest() {
		int payloadLength;
		// pre-filled raw data is returned once as-is
		if(rawdata != null){
			byte[] tmpData = rawdata;
			rawdata = null;
			return tmpData;
		}
		
		// The encrypted block is bytes 19..83: 32 header bytes plus 32 payload bytes, so encrypted
		// requests reserve at least 32 payload bytes, zero-filled past the real payload.
		if ((payload.length >= 32) || (encrytionMode.equals(" "))){
			payloadLength = payload.length;
		}else{
			payloadLength = 32;
		}
		
		// Encrypted requests always carry at least 32 payload bytes
		// 51 header bytes, payload, end marker, local ip, port, end marker
		byte[] rawData = new byte[51 + payloadLength + 1 + localIp.getBytes().length + port.getBytes().length + 1];
		System.arraycopy(appid.getBytes(), 0, rawData, 0, appid.getBytes().length);
		int index = appid.getBytes().length + 0;

		System.arraycopy(serial.getBytes(), 0, rawData, index, serial.getBytes().length);
		index += serial.getBytes().length;

		System.arraycopy(encrytionMode.getBytes(), 0, rawData, index, encrytionMode.getBytes().length);
		index += encrytionMode.getBytes().length;

		rawData[index++] = 0x02; // Send the command code

		String tmp = String.valueOf(functionId);
		// Keeps the last two digits with a leading zero: 7 gives "07", 123 gives "23".
		tmp = ("00" + tmp).substring(tmp.length());
		rawData[index++] = tmp.getBytes()[0]; // Send half command (high order digit)
		rawData[index++] = tmp.getBytes()[1]; // Send the other half of the command (low order digit)

		tmp = String.valueOf(sequenceNumber); // Cannot count higher then 99 now
		tmp = ("00" + tmp).substring(tmp.length());
		rawData[index++] = tmp.getBytes()[0]; // Send High order digit of sequence
		rawData[index++] = tmp.getBytes()[1]; // Send Low order digit of sequence

		// Unencrypted and "+" requests always send ten zeros as the code, whatever was set.
		if (encrytionMode.equals(" ") || encrytionMode.equals("+")){
			code = "0000000000";
		}

		System.arraycopy(code.getBytes(), 0, rawData, index, code.getBytes().length);
		index += code.getBytes().length;
		
		System.arraycopy(timeString.getBytes(), 0, rawData, index, timeString.getBytes().length);
		index += timeString.getBytes().length;
		
		System.arraycopy(padding.getBytes(), 0, rawData, index, padding.getBytes().length);
		index += padding.getBytes().length;

		tmp = String.valueOf(payload.length); // 3 Digits max
		// Three digits with leading zeros: 5 gives "005". The real payload length is sent, not the
		// padded 32.
		tmp = ("000" + tmp).substring(tmp.length());
		System.arraycopy(tmp.getBytes(), 0, rawData, index, tmp.length()); // Send the size of the payload
		index += tmp.length();

		// Copy payload to rawData
		Logs.getInstance().createLog("Payload is: " + payload.toString());
		System.arraycopy(payload, 0, rawData, index, payload.length);
		index += payload.length;

		// End marker after the payload.
		rawData[index++] = 0x04;
		Logs.getInstance().createLog("Local ip was " + localIp);

		System.arraycopy(localIp.getBytes(), 0, rawData, index, localIp.getBytes().length);
		index += localIp.getBytes().length;
		
		System.arraycopy(port.getBytes(), 0, rawData, index, port.getBytes().length);
		index += port.getBytes().length;
		// Second end marker closes the ip and port section.
		rawData[index++] = 0x04;
		String tmpstring = encrytionMode;
		rawData = makeEncryption(rawData, tmpstring);
		NBEControllerClient.LogByteArrayToHex(rawData, "request");


		return rawData;
	}

	/**
	 * Replaces the 64 bytes at offset 19 with the cipher output. The cipher is chosen from the
	 * field, while the argument only decides whether to skip. Any exception yields an all-zero
	 * array of the same length.
	 */
	public byte[] makeEncryption(byte[] rawData, String encrytionMode){
		try{
			if (encrytionMode.equals(" ")){
				return rawData;
			}
			NBEControllerClient.LogByteArrayToHex(rawData, "Before encryption");
			byte[] payload = Arrays.copyOfRange(rawData, 19, 83);
			byte[] encrypted = payload;
			byte[] allPayload = new byte[payload.length];

			if (this.encrytionMode.equals("*")){
				RSAHelper rsahelper = new RSAHelper();
				encrypted = rsahelper.encrypt(payload, RSAHelper.getPubKey());
			}
			if (this.encrytionMode.equals("-")){
				XTEAHelper xteahelper = new XTEAHelper();
				encrypted = xteahelper.encrypt(payload);
			}
			
			// allPayload and payload both hold 64 bytes, so the target offset is 19.
			System.arraycopy(encrypted, 0, rawData, allPayload.length - payload.length + 19, encrypted.length);
			NBEControllerClient.LogByteArrayToHex(rawData, "After encryption");

			return rawData;

		}catch (Exception e){
			byte[] errorArray = new byte[rawData.length];
			return errorArray;
		}
	}

	/**
	 * Defines a reading request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setReadRequest(String code, String payload){
		setFunctionId(0x0001);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines an operation request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setOperationRequest(String code, String payload ){
		setFunctionId(0x0004);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines an advanced request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setAdvancedRequest(String code, String payload ){
		setFunctionId(0x0005);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines a consumption request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setConsuptionRequest(String code, String payload ){
		setFunctionId(0x0006);
		setCode(code);
		setPayload(payload.getBytes());
	}


	/**
	 * Defines a set request
	 * @param type - The code sent with the request
	 * @param code - The setting to change
	 * @param value - A value to be applied to the setting
	 */
	@Override
	public void setSetRequest(String type, String code,  String value){
		setFunctionId(0x0002);
		setCode(type);
		// Controller clock time in whole seconds, left-padded with zeros to the ten-digit slot;
		// longer values are kept as they are.
		timeString = String.valueOf(UDPService.getInstance().getControllerClock().getTime().getMillis() / 1000);
		if (timeString.length() < 10){
			do{
				timeString = "0" + timeString;
			}while(timeString.length() != 10);
		}
		setTimeStamp(timeString);
		Logs.getInstance().createLog(timeString);

		// The payload has the form "setting=value".
		code = code + "=" + value;
		Log.d(TAG, code);
		setPayload(code.getBytes());

	}

	/**
	 * Defines an event request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setEventRequest(String code, String payload){
		setFunctionId(0x0008);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines a chart request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setChartRequest(String code, String payload){
		setFunctionId(0x0007);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines an info request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setInfoRequest(String code, String payload){
		setFunctionId(0x0009);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines a min max request
	 * @param code - This is the measurement or board code of the board or sensor
	 * @param payload - The request payload
	 */
	@Override
	public void setMinMaxRequest(String code, String payload){
		setFunctionId(0x0003);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines a discovery request
	 */
	@Override
	public void setDiscoveryRequest(){
		setFunctionId(0x0000);
		setCode("0000000000");
		// Discovery always sends ten zeros as the code and a fixed text payload.
		setPayload(new String("NBE Discovery").getBytes());
	}

	/**
	 * Defines a remote sensor read request
	 */
	@Override
	public void setRemoteSensorReadRequest(){
		// No code is set here, so the previous or null code stays in the request.
		setFunctionId(0x000C);
		setPayload("*".getBytes());
	}

	/**
	 * Defines a remote sensor write request
	 * @param sensor
	 */
	@Override
	public void setRemoteSensorWriteRequest(RemoteSensor sensor){
		setFunctionId(0x000D);

		// Payload has the form "mac,isDead,location;".
		String payload = sensor.getMac() + ",";
		payload += sensor.getIsDead();
		payload += "," + sensor.getLocation();
		payload += ";";
		Logs.getInstance().createLog("Remote Sensor Write: " + payload);
		setPayload(payload.getBytes());
	}

	/**
	 * Sets the custom request
	 * @param code
	 * @param payload
	 */
	@Override
	public void setCustomRequest(String code, String payload){
		setFunctionId(0x000B);
		setCode(code);
		setPayload(payload.getBytes());
	}

	/**
	 * Defines a version list request
	 * @param code
	 */
	@Override
	public void setVersionListRequest(String code){
		setFunctionId(0x000A);
		setCode(code);
		setPayload(new String("*").getBytes());
	}

	/**
	 * Defines a set request with a raw byte value
	 * @param type - The code sent with the request
	 * @param code - The setting to change
	 * @param valueRaw - The raw value to be applied to the setting
	 */
	@Override
	public void setSetRequestRaw(String type, String code,  byte[] valueRaw){
		// Like setSetRequest, but the value bytes are appended unconverted after "setting=" and
		// the timestamp is left unchanged.
		setFunctionId(0x0002);
		setCode(type);

		String value = code + "=";
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			stream.write(value.getBytes());
			stream.write(valueRaw);
		} catch (IOException e) {
		}

		setPayload(stream.toByteArray());

	}

	/**
	 * Builds the request in the old UDP protocol format.
	 * @return the raw request bytes
	 */
	@Override
	public byte[] getRawRequestForOldProtocol() {
		// 15 fixed bytes are 0x02, two function digits, two sequence digits and the 10-byte code.
		// The 3-digit length and the 0x04 marker are added to the size.
		int fixedLength = 15;
		int payloadLength;
		// pre-filled raw data is returned once as-is
		if(rawdata != null){
			byte[] tmpData = rawdata;
			rawdata = null;
			return tmpData;
		}
		payloadLength = payload.length;
		byte[] rawData = new byte[fixedLength + payloadLength+ 3 + 1];
		int index = 0;
		rawData[index++] = 0x02; // Send the command code
		
		String tmp = String.valueOf(functionId);
		tmp = ("00" + tmp).substring(tmp.length());
		rawData[index++] = tmp.getBytes()[0]; // Send half command (high order digit)
		rawData[index++] = tmp.getBytes()[1]; // Send the other half of the command (low order digit)
		
		tmp = String.valueOf(sequenceNumber); // Cannot count higher then 99 now
		tmp = ("00" + tmp).substring(tmp.length());
		rawData[index++] = tmp.getBytes()[0]; // Send High order digit of sequence
		rawData[index++] = tmp.getBytes()[1]; // Send Low order digit of sequence
		
		System.arraycopy(code.getBytes(), 0, rawData, index, code.getBytes().length);
		index += code.getBytes().length;
		
		tmp = String.valueOf(payload.length); // 3 Digits max
		tmp = ("000" + tmp).substring(tmp.length());
		System.arraycopy(tmp.getBytes(), 0, rawData, index, tmp.length()); // Send the size of the payload
		index += tmp.length();
		
		// Copy payload to rawData
		System.arraycopy(payload, 0, rawData, index, payload.length);
		index += payload.length;
		
		rawData[index++] = 0x04;
		// Function 6 is the consumption request; its raw bytes are logged one hex value per line.
		if (functionId == 6) {
			String mensa = new String(rawData);
			Logs.getInstance().createLog("Started logging consumption raw request - " + mensa );
			for (int i = 0; i < rawData.length; i++) {
				String bit = Integer.toHexString(rawData[i]);
				Logs.getInstance().createLog("ConsumptionRequest: " + mensa + " -- " + bit );


			}
		}

		return rawData;
	}

	@Override
	public void setLocalIp(String localIp) {
		Logs.getInstance().createLog("The local ip that was set in request was " + localIp);
		// A ':' is stored before the address so the raw request reads ":ip:port".
		this.localIp = ":" + localIp;
	}
	@Override
	public void setPort(String port) {
		this.port = ":" + port;
	}


}
