/*
 * Immutable pairing of a numeric log type with its JSON payload, sent to log observers as one
 * notification.
 */
package com.iflytek.cyber.car.impl.logger;

import org.json.JSONObject;

public class LogEntry {
    private final int mType;
    private final JSONObject mJson;

    public LogEntry(int type, JSONObject json) {
        mType = type;
        mJson = json;
    }

    public int getType() {
        return mType;
    }

    public JSONObject getJSON() {
        return mJson;
    }
}
