package com.tormerio.commons.utils;

import java.util.Map;

/**
 * Typed reads from the untyped maps of the config tree.
 */
public final class MapUtils {
    private MapUtils() {
    }

    public static int getInt(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getString(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }
}
