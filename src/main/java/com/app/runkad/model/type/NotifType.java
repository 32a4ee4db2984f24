/*
 * Notification kinds, each paired with a fixed string.
 */
package com.app.runkad.model.type;

public enum NotifType {
    DEFAULT("DEFAULT"),
    NEWS_EVENT("NEWS-EVENT"),
    LISTING("LISTING");

    private final String _value;

    NotifType(String value) {
        this._value = value;
    }

    /**
     * Returns the stored string, which differs from name() only for NEWS_EVENT, giving
     * "NEWS-EVENT".
     */
    public String value() {
        return _value;
    }

}
