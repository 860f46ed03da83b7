package com.peldavia.networking.core;

import com.peldavia.model.entities.RemoteSensor;

/**
 * Interface representing a UDP request to the controller. Uses a builder pattern, as all requests before sending to
 * the controller should be converted into a raw byte array.
 */
public interface ControllerRequest {

    /**
     * These are sizes in bytes used when building the raw packet.
     */
    final int HEADER_SIZE = 32;
    final int IDENTIFIERS_SIZE = 19;

    //tags
    final int STX = 2;
    final int EOT = 4;

    /**
     * The function id selects the kind of request the controller performs.
     */
    final int FUNCTION_DISCOVER = 0;
    final int FUNCTION_READ = 1;
    final int FUNCTION_SET = 2;
    final int FUNCTION_READ_MIN_MAX_DEFAULT = 3;
    final int FUNCTION_READ_OPERATION_DATA = 4;
    final int FUNCTION_READ_ADVANCED_DATA = 5;
    final int FUNCTION_ID_6 = 6;
    final int FUNCTION_READ_CHART_DATA = 7;
    final int FUNCTION_READ_EVENT_LOG = 8;
    final int FUNCTION_INFO_ITEMS = 9;
    final int FUNCTION_INFO_VERSIONS = 10;
    final int FUNCTION_CUSTOM_VALUES = 11;

    /**
     * A single character in the packet marks how the payload is encrypted. "-" (XTEA) is the
     * default for set requests.
     */
    final String ENCRYPTIONMODE_RSA = "*";
    final String ENCRYPTIONMODE_PLUS = "+";
    final String ENCRYPTIONMODE_DONT_ENCRYPT = " ";
    final String ENCRYPTIONMODE_XTEA = "-";


    void setFunctionId(int functionId);

    int getFunctionId();

    void setSerial(String serial);

    void setPort(String portNumber);

    void setLocalIp(String ip);

    void setAppId(String appId);

    void setTimeStamp(String timeStamp);

    void setSequenceNumber(int seqNumber);

    void setCode(String code);

    void setVersionListRequest(String ver);

    void setPayload(byte[] payload);

    void setEncryptionMode(String mode);

    void setDiscoveryRequest();

    void setReadRequest(String key, String currentPage);

    void setInfoRequest(String key, String value);

    void setOperationRequest(String key, String value);

    void setChartRequest(String key, String value);

    void setAdvancedRequest(String key, String value);

    void setMinMaxRequest(String key, String value);

    void setCustomRequest(String key, String value);

    void setEventRequest(String key, String value);

    void setConsuptionRequest(String key ,String value);

    /**
     * Sets up the set request.
     *
     * @param command command received on page
     * @param value   value of key
     * @param mode    encryption mode default "-" for xtea
     */
    void setSetRequest(String command, String value, String mode);

    void setSetRequestRaw(String command, String pinCode, byte[] rawData);

    void setRemoteSensorReadRequest();


    void setRemoteSensorWriteRequest(RemoteSensor sensor);

    void setRawData(byte[] bytes);

    /**
     * This returns the complete request as bytes, ready to send over UDP.
     */
    byte[] getRawRequest();

    /**
     * Same as getRawRequest, but laid out for controllers that use the older packet format.
     */
    byte[] getRawRequestForOldProtocol();
}
