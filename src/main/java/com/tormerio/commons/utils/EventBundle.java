package com.tormerio.commons.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The payload of an event on the NotificationCenter bus: named values.
 */
public class EventBundle {
    private final Map<String, Object> values = new HashMap<>();

    public EventBundle putObject(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public EventBundle putString(String key, String value) {
        return putObject(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public EventBundle putInt(String key, int value) {
        return putObject(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public EventBundle putLong(String key, long value) {
        return putObject(key, value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public EventBundle putBoolean(String key, boolean value) {
        return putObject(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
