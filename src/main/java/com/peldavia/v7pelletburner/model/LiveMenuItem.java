/*
 * Read-only record of one live menu entry: a UDP command string, its creator, a creation time in a
 * long, name and unit ids, an input type char, a read-only flag and a function id. The constructor
 * sets every field and only getters expose them.
 */
package com.peldavia.v7pelletburner.model;

/**
 * A class representing a live menu item
 * */
public class LiveMenuItem {
    /**
     * The three codes inputType can hold: 'd', 's' and 'i'.
     */
    public static final char CHAR_DOUBLE = 'd';
    public static final char CHAR_STRING = 's';
    public static final char CHAR_INT = 'i';

    private String udpCommand;
    private String createBy;
    private long createdDate;
    private String nameId;
    private String unitId;
    /**
     * The constructor stores whatever char it is given and does not check it against the CHAR_
     * constants.
     */
    private char inputType;
    /**
     * Kept as an int rather than a boolean, and passed through unchanged.
     */
    private int readOnly;
    private int functionId;

    public LiveMenuItem(String udpCommand, String createBy, long createDate, String nameId, String unitId, char inputType, int readOnly, int functionId) {
        this.udpCommand = udpCommand;
        this.createBy = createBy;
        this.createdDate = createDate;
        this.nameId = nameId;
        this.unitId = unitId;
        this.inputType = inputType;
        this.readOnly = readOnly;
        this.functionId = functionId;
    }

    public String getUdpCommand() {
        return udpCommand;
    }

    public String getCreateBy() {
        return createBy;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getNameId() {
        return nameId;
    }

    public String getUnitId() {
        return unitId;
    }

    public char getInputType() {
        return inputType;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public int getFunctionId() {
        return functionId;
    }
}
