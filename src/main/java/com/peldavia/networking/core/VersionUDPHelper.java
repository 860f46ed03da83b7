/*
 * Talks to the controller over UDP to fetch its list of available versions, start a version
 * download, and poll that download's progress and status. Each public method resolves the local
 * and controller addresses through the UDPService singleton, loads the shared request object with
 * its own request type, sends it through the shared client, and reads the matching part of the
 * response. Each call overwrites the request and response fields that all methods share. Failures
 * are logged rather than thrown, and each method returns its own fallback: the built-in list, the
 * code 2, or null.
 */
package com.peldavia.networking.core;

import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.ControllerVersion;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.networking.discovery.ControllerConnectionAdmin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VersionUDPHelper {

	Integer dummyPRogress = 0;
	
	/**
	 * The client reference is taken once, when the helper is constructed, and every later call
	 * reuses it rather than asking UDPService again.
	 */
	NBEControllerClient client = UDPService.getInstance().getClient();
	ControllerRequest req = new ControllerRequestImpl();
	/**
	 * Reassigned on every send, so this initial instance only matters before any request has
	 * completed.
	 */
	ControllerResponse resp = new ControllerResponseImpl();
	
	/**
	 * The serial as the request header carries it, zero-padded to six characters as UDPService
	 * stores it.
	 */
	private String serial() {
		String serial = UDPService.getInstance().getControllerSerial();
		// For example, serial "1234" becomes "001234"; a serial of six or more characters is
		// returned unchanged.
		while (serial.length() < 6) {
			serial = "0" + serial;
		}
		return serial;
	}
	
	/**
	 * Returns the controller's list when the request succeeds, otherwise the built-in list below;
	 * the built-in list is constructed on every call either way.
	 */
	public List<ControllerVersion> getVerionList(){
		List<ControllerVersion> cVersions = new ArrayList<ControllerVersion>();
		
		// Fallback list returned when the controller cannot be queried
		ControllerVersion cV1 = new ControllerVersion("0616", "150203", "0");
		ControllerVersion cV2 = new ControllerVersion("0615", "150203", "0");
		ControllerVersion cV3 = new ControllerVersion("0614", "150203", "1");
		ControllerVersion cV4 = new ControllerVersion("0613", "150120", "2");
		ControllerVersion cV5 = new ControllerVersion("0612", "150115", "3");
		ControllerVersion cV6 = new ControllerVersion("0611", "150101", "3");
			
		cVersions.add(cV1);
		cVersions.add(cV2);
		cVersions.add(cV3);
		cVersions.add(cV4);
		cVersions.add(cV5);
		cVersions.add(cV6);
		
		try {
			InetAddress srcAddress = InetAddress.getByName(UDPService.getInstance().getLocalIp());
			InetAddress destinationAddress = InetAddress.getByName(UDPService.getInstance().getController());
			
			req.setVersionListRequest(UDPService.getInstance().getPassword());
			
			// The last argument is true only when the controller address equals the address
			// Constants derives from the raw, unpadded serial and the main version; the padded
			// serial goes in the header.
			resp = client.sendRequest(srcAddress, destinationAddress, req, UDPService.getInstance().getAppid(), 
					serial(), " ",destinationAddress.
					equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion())));
			// Whatever the response holds, even an empty list, replaces the built-in list;
			// exceptions other than the two caught ones reach the caller.
			return resp.getVersionListValues();
		}
		catch (IOException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- downloadVersion -- IOException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		} catch (ParseException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- downloadVersion-- ParseException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		}
		// Reached after a logged IOException, which includes an unresolvable host from getByName,
		// or after a ParseException.
		return cVersions;
	}
	
	/**
	 * Initiate the download to controller
	 * @param version version to download, optionally with a prefix before a dot
	 * @return 0 on success, 2 on failure
	 */
	public Integer downloadVersion(String version){
		
		try {
			// K2.3245
			String[] vNo = version.split("\\.");
			if(vNo.length > 1){
				version = vNo[1];
				version = ControllerConnectionAdmin.removePrefixedZeroes(version);
			}
			InetAddress srcAddress = InetAddress.getByName(UDPService.getInstance().getLocalIp());
			InetAddress destinationAddress = InetAddress.getByName(UDPService.getInstance().getController());
			
			// Writes the version into misc.dl_version; getDownloadStatus reads the same key back.
			req.setSetRequest(UDPService.getInstance().getPassword(), "misc.dl_version", version);
			resp = client.sendRequest(srcAddress, destinationAddress, req, UDPService.getInstance().getAppid(), 
					serial(), " ",destinationAddress.
					equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion())));
			Integer errorCode = resp.getStatusCode();
			// Any nonzero status returns 2, the same value as a transport or parse failure, so a
			// caller cannot tell these cases apart.
			if (errorCode != 0){
				Logs.getInstance().createLog("VersionUDPHelper -- downloadVersion -- Wrong error code on version " + version,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
				return 2;
			}
			
		} catch (IOException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- downloadVersion -- IOException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return 2;
		} catch (ParseException e) {
			// Unlike the other handlers, this one also prints the stack trace before logging.
			e.printStackTrace();
			Logs.getInstance().createLog("VersionUDPHelper -- downloadVersion -- ParserException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * Gets the download progress in percentage
	 * @return Percentage, or null if unavailable
	 */
	public Integer getDownloadProgress(){		
		try {
			InetAddress srcAddress = InetAddress.getByName(UDPService.getInstance().getLocalIp());
			InetAddress destinationAddress = InetAddress.getByName(UDPService.getInstance().getController());
			
			// The operation name is also the key under which the response map holds the result.
			req.setOperationRequest(UDPService.getInstance().getPassword(), "dl_progress");
			resp = client.sendRequest(srcAddress, destinationAddress, req, UDPService.getInstance().getAppid(), 
					serial(), " ",destinationAddress.
					equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion())));
			Map<String, String> optResponse = resp.getOperationValues();
			if(optResponse.get("dl_progress") == null){
				return null;
			}
			// A value such as "50" gives 50; a non-numeric value throws NumberFormatException,
			// which is not caught here and reaches the caller.
			return Integer.parseInt(optResponse.get("dl_progress"));
			
		} catch (IOException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- getDownloadProgress -- IOException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return null;
		} catch (ParseException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- getDownloadProgress -- ParseException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return null;
		}		
	}
	
	/**
	 * Get the download status
	 * @return Value of misc.dl_version, or null if unavailable
	 */
	public Integer getDownloadStatus() {		
		try {
			InetAddress srcAddress = InetAddress.getByName(UDPService.getInstance().getLocalIp());
			InetAddress destinationAddress = InetAddress.getByName(UDPService.getInstance().getController());
			
			req.setReadRequest(UDPService.getInstance().getPassword(), "misc.dl_version");
			resp = client.sendRequest(srcAddress, destinationAddress, req, UDPService.getInstance().getAppid(), 
					serial(), " ",destinationAddress.
					equals(Constants.getStokerCloudAddress(UDPService.getInstance().getControllerSerial(), UDPService.getInstance().getControllerMainVersion())));
			Map<String, String> optResponse = resp.getReadValues();
			// The request names misc.dl_version, but the value is looked up under dl_version,
			// without the misc. prefix.
			if(optResponse.get("dl_version") == null){
				return null;
			}
			return Integer.parseInt(optResponse.get("dl_version"));
		} catch (IOException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- getDownloadStatus -- IOException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return null;
		} catch (ParseException e) {
			Logs.getInstance().createLog("VersionUDPHelper -- getDownloadStatus -- ParseException " + e,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
			return null;
		}		
	}



}
