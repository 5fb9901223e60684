package com.tormerio.commons.config;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the app's config, one JSON tree bundled as assets/config.json, by key path.
 */
public final class ConfigManager {
    private static final String TAG = "ConfigManager";
    static final String CONFIG_FILE = "config.json";

    private static Map<String, ?> root;

    private ConfigManager() {
    }

    private static synchronized Map<String, ?> root() {
        if (root == null) {
            root = load();
        }
        return root;
    }

    /** Drops the loaded tree so that the next read loads it again. */
    public static synchronized void reload() {
        root = null;
    }

    private static Map<String, ?> load() {
        try (InputStream in = AppContextHolder.getContext().getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return toMap(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "config not read: " + e);
            return Collections.emptyMap();
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The value at the path, or null where any step is missing. */
    public static Object get(String... path) {
        Object node = root();
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    public static String getString(String... path) {
        return getString("", path);
    }

    public static String getString(String def, String[] path) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof List ? def : value.toString();
    }

    public static int getInt(String... path) {
        return getInt(0, path);
    }

    public static int getInt(int def, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int getInteger(int def, String... path) {
        return getInt(def, path);
    }

    public static long getLong(long def, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? def : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float getFloat(float def, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? def : Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(boolean def, String... path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return def;
    }

    public static List<?> getList(String... path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    public static Map<String, ?> getMap(String... path) {
        Object value = get(path);
        @SuppressWarnings("unchecked")
        Map<String, ?> map = value instanceof Map ? (Map<String, ?>) value : new HashMap<String, Object>();
        return map;
    }

    public static Date getDate(String... path) {
        return getDate(null, path);
    }

    /** A date written "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date getDate(Date def, String[] path) {
        Object value = get(path);
        if (value == null) {
            return def;
        }
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value.toString().trim());
            } catch (ParseException ignored) {
                // the next format
            }
        }
        return def;
    }
}
