package net.vallara.ads;

import com.tormerio.commons.countrycode.CountryCodeManager;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Test config maps written as JSON (single quotes allowed). */
public final class AdTestData {
    private AdTestData() {
    }

    /** PlacementConfig starts the country code manager; its own tests expect to start it afresh. */
    public static void forgetCountryCode() throws Exception {
        if (CountryCodeManager.instance != null) {
            Field observer = CountryCodeManager.class.getDeclaredField("sessionListener");
            observer.setAccessible(true);
            NotificationCenter.removeObserver((NotificationObserver) observer.get(CountryCodeManager.instance));
            CountryCodeManager.instance = null;
        }
    }

    public static Map<String, Object> map(String json) {
        try {
            return toMap(new JSONObject(json.replace('\'', '"')));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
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
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toJava(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }
}
