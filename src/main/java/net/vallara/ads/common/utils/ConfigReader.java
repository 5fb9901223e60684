package net.vallara.ads.common.utils;

import java.util.List;
import java.util.Map;

/**
 * Reads values from a placement's config tree (nested maps) by key path. A missing map or list gives null, a
 * missing or unreadable value the default.
 */
public final class ConfigReader {
    private ConfigReader() {
    }

    private static Object get(Map<String, ?> map, String... path) {
        Object node = map;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public static String getString(Map<String, ?> map, String def, String... path) {
        Object value = get(map, path);
        return value == null || value instanceof Map || value instanceof List ? def : value.toString();
    }

    public static boolean getBoolean(Map<String, ?> map, boolean def, String... path) {
        Object value = get(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? def : "true".equalsIgnoreCase(value.toString()) || (!"false".equalsIgnoreCase(value.toString()) && def);
    }

    public static int getInt(Map<String, ?> map, int def, String... path) {
        Object value = get(map, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("rawtypes")
    public static List getList(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof List ? (List) value : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, ?> getMap(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof Map ? (Map<String, ?>) value : null;
    }
}
