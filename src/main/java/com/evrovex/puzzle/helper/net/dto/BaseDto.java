/*
 * Is the base of every reply type shown here. busCode and busMsg start as empty strings, not null,
 * and only the subclasses add a payload.
 */
package com.evrovex.puzzle.helper.net.dto;

/**
 * The envelope of every reply: busCode "0" is success, anything else an error told by busMsg.
 */
public class BaseDto {
    private String busCode = "";
    private String busMsg = "";

    public final String getBusCode() {
        return this.busCode;
    }

    public final void setBusCode(String busCode) {
        this.busCode = busCode;
    }

    public final String getBusMsg() {
        return this.busMsg;
    }

    public final void setBusMsg(String busMsg) {
        this.busMsg = busMsg;
    }
}
