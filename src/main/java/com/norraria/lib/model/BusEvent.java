/*
 * Carries a typed message with a title and text, plus a consumed flag that a receiver can set so
 * later receivers can skip the event.
 */
package com.norraria.lib.model;

public class BusEvent {
    public enum BusEventType {
        Alert, EnableBackup, Update, OutOfSpace, ExpiredAccess, ExpiredUpload
    }

    private BusEventType type;
    private String title;
    private String message;
    /**
     * transient keeps this flag out of serialized forms, including Gson output, so a rebuilt event
     * starts unconsumed.
     */
    private transient boolean consumed;

    public BusEvent(BusEventType type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    public BusEventType getEventType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
