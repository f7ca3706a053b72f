package com.quatetia.adtd.adtlab.appCore.utils;

/**
 * Sync event carrying an event code and an optional message.
 **/
public class SyncEvent {
    private int eventCode;
    private String message;

    /**
     * The event code is fixed at construction; the message stays null until setMessage is called.
     */
    public SyncEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
