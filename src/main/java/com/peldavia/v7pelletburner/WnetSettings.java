/*
 * Programs a wireless router as an access point by replaying its web setup form over HTTP. Two
 * builders return ordered lists of name=value form fields. getStringList joins a list into a
 * single request body, and sendSettings sends one request with Basic authentication and logs every
 * response line. programAsAccessPoint first GETs the root, index and wizard pages, then POSTs the
 * access-point fields to the wizard form handler. main runs that sequence once against the address
 * in the router.address system property, or against the default address when the property is
 * unset.
 */
package com.peldavia.v7pelletburner;

import com.peldavia.common.utils.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A class for sending configuration settings to a wireless network device over HTTP.
 */
public class WnetSettings {
  /**
   * Writes to standard output, not to the app's Logs, so these messages appear only where stdout
   * is visible.
   */
  private void log(String msg) {
	  System.out.println(msg);
  }
  
  /**
   * A non-static inner class, so each instance needs an enclosing WnetSettings, which both
   * builders supply. toString writes the raw name=value pair with no URL encoding, so a name or
   * value must not contain & or =, or the body would split into extra fields.
   */
  class Property {
    private String name;
    private String value;

    public Property(String name, String value) {
      this.name = name;
      this.value = value;
    }   
    @Override
    public String toString() {
      return name + "=" + value;
    }
  }

  /**
   * Builds a new list on each call. Insertion order becomes the field order in the body, and empty
   * values are still sent, as name=.
   */
  public ArrayList<Property> getTestSettings()
  {
	  ArrayList<Property> props=new ArrayList<Property>();
	  props.add(new Property("opmode", "0"));
	  props.add(new Property("jopMode", "0"));
	  props.add(new Property("lanDhcp", "0"));
	  props.add(new Property("wispWanId", "0"));
	  props.add(new Property("wlanAuto", "1"));

	  props.add(new Property("cb_wlan_auto", "on"));

	  props.add(new Property("channel0", "9"));
	  props.add(new Property("sideband0", "0"));
	  props.add(new Property("pskFormat0", "0"));

	  props.add(new Property("channel1", "9"));
	  props.add(new Property("sideband1", "0"));
	  props.add(new Property("pskFormat1", "0"));
	  
	  props.add(new Property("ssid1", "W-NET-C8EC"));
	  props.add(new Property("pskValue1", "12345678"));
	  props.add(new Property("wanType", "autoIp"));
	  props.add(new Property("wan_ip", "203.0.113.1"));
	  props.add(new Property("wan_mask", "255.255.255.0"));
	  props.add(new Property("wan_mask", "255.255.255.0"));
	  props.add(new Property("wan_gateway", "203.0.113.254"));
	  props.add(new Property("wan_dns", ""));
	  props.add(new Property("hostName", "W-NET-C8EB"));
	  props.add(new Property("pppUserName", ""));
	  props.add(new Property("pppPassword", ""));
	  props.add(new Property("wan_macAddr_new", "00:00:00:00:00:00"));
	  props.add(new Property("wan_macAddr", "000000000000"));

	  props.add(new Property("rptSsid0", "remoteap2"));
	  props.add(new Property("rptMethod0", "0"));
	  props.add(new Property("rptAuthType0", "0"));
	  props.add(new Property("rptWepKeyLength0", "1"));
	  props.add(new Property("rptWepKeyFormat0", "1"));
	  props.add(new Property("rptWepKey0", "*****"));
	  props.add(new Property("rptWpaCipherSuite0", "aes"));
	  props.add(new Property("rptWpa2CipherSuite0", "aes"));
	  props.add(new Property("rptPskFormat0", "0"));
	  props.add(new Property("rptPskValue0", "0"));

	  props.add(new Property("rptSsid1", "remoteap"));
	  props.add(new Property("rptMethod1", "0"));
	  props.add(new Property("rptAuthType1", "2"));
	  props.add(new Property("rptWepKeyLength1", "2"));
	  props.add(new Property("rptWepKey1", ""));
	  props.add(new Property("rptWpaCipherSuite1", "tkip"));
	  props.add(new Property("rptWpa2CipherSuite1", "aes"));
	  props.add(new Property("rptPskFormat1", "0"));
	  props.add(new Property("rptPskValue1", ""));

	  props.add(new Property("cliSsid0", "W-NET-C8EC"));
	  props.add(new Property("cliMethod0", "0"));
	  props.add(new Property("cliAuthType0", "2"));
	  props.add(new Property("cliWepKeyLength0", "1"));
	  props.add(new Property("cliWepKeyFormat0", "2"));
	  props.add(new Property("cliWepKey0", "**********"));
	  props.add(new Property("cliWpaCipherSuite0", "aes"));
	  props.add(new Property("cliWpa2CipherSuite0", "aes"));
	  props.add(new Property("cliPskFormat0", "0"));
	  props.add(new Property("cliPskValue0", "12345678"));

	  props.add(new Property("cliSsid1", "W-NET-C8EC"));
	  props.add(new Property("cliMethod1", "0"));
	  props.add(new Property("cliAuthType1", "2"));
	  props.add(new Property("cliWepKeyLength1", "2"));
	  props.add(new Property("cliWepKeyFormat1", "2"));
	  props.add(new Property("cliWepKey1", ""));
	  props.add(new Property("cliWpaCipherSuite1", "tkip"));
	  props.add(new Property("cliWpa2CipherSuite1", "aes"));
	  props.add(new Property("cliPskFormat1", "0"));
	  props.add(new Property("cliPskValue1", "12345678"));

	  props.add(new Property("apply", "Save/Apply"));
	  return props;
  }
  
  /**
   * Builds a new list on each call with the settings that programAsAccessPoint POSTs. Both ssid
   * fields and both cliSsid fields get the same network name and the same pskValue. lan_ip equals
   * the default router address used in programAsAccessPoint.
   */
  public ArrayList<Property> getAccessPointSettings()
  {
	  ArrayList<Property> props=new ArrayList<Property>();
	  props.add(new Property("opmode", "0"));
	  props.add(new Property("jopMode", "0"));
	  props.add(new Property("lanDhcp", "0"));
	  props.add(new Property("dhcpRangeStart", "192.168.10.100"));
	  props.add(new Property("dhcpRangeEnd", "192.168.10.200"));
	  props.add(new Property("lan_ip", "192.168.10.1"));
	  props.add(new Property("lan_mask", "255.255.255.0"));
	  props.add(new Property("wispWanId", "0"));

	  props.add(new Property("channel0", "0"));
	  props.add(new Property("sideband0", "0"));
	  props.add(new Property("pskFormat0", "0"));
	  
	  props.add(new Property("ssid0", "RTB"));
	  props.add(new Property("pskValue0", "12345678"));
	  props.add(new Property("wlanAuto", "0"));

	  props.add(new Property("channel1", "0"));
	  props.add(new Property("sideband1", "0"));
	  props.add(new Property("pskFormat1", "0"));
	  
	  props.add(new Property("ssid1", "RTB"));
	  props.add(new Property("pskValue1", "12345678"));
	  props.add(new Property("wanType", "autoIp"));
	  props.add(new Property("wan_ip", "203.0.113.1"));
	  props.add(new Property("wan_mask", "255.255.255.0"));
	  props.add(new Property("wan_gateway", "203.0.113.254"));
	  props.add(new Property("wan_dns", ""));
	  props.add(new Property("hostName", "RTB_router"));
	  props.add(new Property("pppUserName", ""));
	  props.add(new Property("pppPassword", ""));
	  props.add(new Property("wan_macAddr_new", "00:00:00:00:00:00"));
	  props.add(new Property("wan_macAddr", "000000000000"));

	  props.add(new Property("rptSsid0", "remoteap2"));
	  props.add(new Property("rptMethod0", "0"));
	  props.add(new Property("rptAuthType0", "0"));
	  props.add(new Property("rptWepKeyLength0", "1"));
	  props.add(new Property("rptWepKeyFormat0", "1"));
	  props.add(new Property("rptWepKey0", "*****"));
	  props.add(new Property("rptWpaCipherSuite0", "aes"));
	  props.add(new Property("rptWpa2CipherSuite0", "aes"));
	  props.add(new Property("rptPskFormat0", "0"));
	  props.add(new Property("rptPskValue0", "0"));

	  props.add(new Property("rptSsid1", "remoteap"));
	  props.add(new Property("rptMethod1", "0"));
	  props.add(new Property("rptAuthType1", "2"));
	  props.add(new Property("rptWepKeyLength1", "2"));
	  props.add(new Property("rptWepKey1", ""));
	  props.add(new Property("rptWpaCipherSuite1", "tkip"));
	  props.add(new Property("rptWpa2CipherSuite1", "aes"));
	  props.add(new Property("rptPskFormat1", "0"));
	  props.add(new Property("rptPskValue1", ""));

	  props.add(new Property("cliSsid0", "RTB"));
	  props.add(new Property("cliMethod0", "0"));
	  props.add(new Property("cliAuthType0", "2"));
	  props.add(new Property("cliWepKeyLength0", "1"));
	  props.add(new Property("cliWepKeyFormat0", "2"));
	  props.add(new Property("cliWepKey0", "**********"));
	  props.add(new Property("cliWpaCipherSuite0", "aes"));
	  props.add(new Property("cliWpa2CipherSuite0", "aes"));
	  props.add(new Property("cliPskFormat0", "0"));
	  props.add(new Property("cliPskValue0", "12345678"));

	  props.add(new Property("cliSsid1", "RTB"));
	  props.add(new Property("cliMethod1", "0"));
	  props.add(new Property("cliAuthType1", "2"));
	  props.add(new Property("cliWepKeyLength1", "2"));
	  props.add(new Property("cliWepKeyFormat1", "2"));
	  props.add(new Property("cliWepKey1", ""));
	  props.add(new Property("cliWpaCipherSuite1", "tkip"));
	  props.add(new Property("cliWpa2CipherSuite1", "aes"));
	  props.add(new Property("cliPskFormat1", "0"));
	  props.add(new Property("cliPskValue1", "12345678"));

	  props.add(new Property("apply", "Save/Apply"));
	  return props;
  }
  
  /**
   * Puts & only between items, never after the last one. For example, [opmode=0, jopMode=0] gives
   * "opmode=0&jopMode=0", a one-item list gives just that pair, and an empty list gives "".
   */
  protected String getStringList(ArrayList<Property> properties)
  {
	  String result="";
      for(int i=0; i<properties.size(); i++) {
          result += String.valueOf(properties.get(i));
          if(i < properties.size() - 1)
            result += "&";
        }
    return result;
  }

  /**
   * Sends one request using the given HTTP method. A null properties list means the request has no
   * body, while a non-null list is written as the body. The whole response is read and logged line
   * by line. Any failure is printed and then rethrown, so the caller can stop its sequence.
   */
  public void sendSettings(String username, String password, String baseurl, ArrayList<Property> properties, String method) throws Exception
  {
      try {
    	  URL url = new URL(baseurl);
          
    	  // Encodes "username:password" for the Basic scheme. getBytes uses the platform default
    	  // charset, so non-ASCII credentials depend on the device.
    	  String credentials = Base64.encodeBytes((username+":"+password+"").getBytes());
    	  
    	  HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    	  connection.setRequestMethod(method);
    	  connection.setDoInput(true);
    	  connection.setRequestProperty("Authorization", "Basic " + credentials);

    	  // Output is enabled only when there is a body. A GET with null properties therefore
    	  // never opens an output stream.
    	  if(properties!=null)
    	  {
	    	  connection.setDoOutput(true);
	    	  String getString=getStringList(properties);
	          log(getString);
	          
	          // writeBytes keeps only the low byte of each char, so only Latin-1 text passes
	          // through unchanged. The stream is flushed and closed before the response is read,
	          // so the whole body is sent first.
	          DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());	         
	          outputStream.writeBytes(getString);
	          outputStream.flush();
	          outputStream.close();
    	  }

          // For HttpURLConnection, this call completes the request. It throws an IOException on an
          // error status such as 401 or 404, and that exception reaches the catch below.
          InputStream response = connection.getInputStream();

          BufferedReader reader = new BufferedReader( new InputStreamReader(response));
          String inline;
          // Reads until end of stream, so each response line goes to log.
          while ((inline = reader.readLine()) != null){
            log(inline);
          }

      } catch (Exception e) {
          // Prints the trace here and rethrows it. Both the caller and stdout see the failure.
          e.printStackTrace();
          throw e;
      }
  }
 
  
  /**
   * Requests run strictly in order. Because sendSettings rethrows, the first failing request skips
   * every later one, including the POST. The catch below only prints the error, so callers never
   * see it.
   */
  public void programAsAccessPoint()
  {
	  ArrayList<Property> properties = getAccessPointSettings();
	  // router.address: the router's base URL, e.g. a stand-in at http://127.0.0.1:PORT
	  String router = System.getProperty("router.address", "http://192.168.10.1");
	  
	  try
	  {
          // Passing null properties makes each of these three GETs a request with no body.
          sendSettings("admin", "admin", router, null, "GET");
          sendSettings("admin", "admin", router + "/index.htm", null, "GET");
          sendSettings("admin", "admin", router + "/wizard.htm", null, "GET");
          // The only request that carries settings: the full access-point list, sent as the POST
          // body to the form handler.
          sendSettings("admin", "admin", router + "/boafrm/formWizard", properties, "POST");
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	  
  }
  
  /**
   * Runs the programming sequence once. Errors are printed and not thrown, so main returns
   * normally even when the router cannot be reached.
   */
  public static void main(String args[])
  {
	  WnetSettings wnet=new WnetSettings();
	  wnet.programAsAccessPoint();
  }
}
