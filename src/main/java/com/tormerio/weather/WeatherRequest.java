/*
 * Queries weather either by a keyword or by latitude and longitude, and delivers a parsed
 * WeatherResponse to the callback. fetch gets its request from createRequest, which reads the
 * server domain and app ID from ConfigManager and forms the query URL. It also attaches parameters
 * from buildParams and installs a listener that checks for a body, a server error and a data
 * object before parsing. A ResponseException raised while building the response is reported as
 * failure. A non-empty keyword takes precedence over the coordinates.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.JsonHttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.weather.WeatherResponse.ResponseException;

public class WeatherRequest {
    private static final String TAG = "com.tormerio.d.g";
    private JsonHttpRequest request;
    private double latitude;
    private double longitude;
    private WeatherCallback callback;
    private String keyword;

    /**
     * This constructor leaves keyword null, so buildParams sends a location array instead.
     */
    public WeatherRequest(double latitude, double longitude, WeatherCallback callback) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    /**
     * This constructor leaves latitude and longitude at 0.0. With an empty keyword, buildParams
     * would send [0.0000,0.0000].
     */
    public WeatherRequest(String keyword, WeatherCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
    }


    /**
     * Unlike the city search, this is only asynchronous; when config is missing nothing is sent
     * and the callback reports failure.
     */
    public void fetch() {
        JsonHttpRequest tempRequest = createRequest();
        if (tempRequest != null) {
            tempRequest.startAsync();
            request = tempRequest;
        } else {
            callback.onResult(false, null);
        }
    }

    private JsonHttpRequest createRequest() {
        String server_Domain = ConfigManager.getString("", new String[]{"libCommons", "Domain"});
        if (server_Domain.isEmpty()) {
            Logger.warn(TAG, "Server domain is not properly configured at \"libCommons\", \"Domain\"");
            return null;
        }
        String app_Id = ConfigManager.getString("", new String[]{"libCommons", "AppID"});
        if (app_Id.isEmpty()) {
            Logger.warn(TAG, "App ID is not properly configured at \"libCommons\", \"AppID\"");
            return null;
        }

        // Plain concatenation: app ID 12 gives the domain followed by /app12/weather/query.
        final String url = server_Domain + "/app" + app_Id + "/weather/query";

        JsonHttpRequest request = new JsonHttpRequest(url, HttpConstants.Method.GET, buildParams());

        request.setListener(new HttpRequest.RequestListener() {
            @Override
            public void onFinished(HttpRequest completedRequest) {
                Logger.debug(TAG, "Query finished");
                JSONObject root = completedRequest.getBodyJson();
                if (root == null) {
                    Logger.warn(TAG, "Weather query failed, connection response does not contain a body");
                    callback.onResult(false, null);
                    return;
                }

                JSONObject responseObj = root.optJSONObject("response");
                String error = responseObj == null ? null : responseObj.optString("error");
                if(!TextUtils.isEmpty(error)) {
                    Logger.warn(TAG, "Weather query failed with error: " + error);
                    callback.onResult(false, null);
                    return;
                }

                JSONObject dataObj = root.optJSONObject("data");
                if (dataObj == null) {
                    Logger.warn(TAG, "Weather query failed, \"data\" does not exist");
                    callback.onResult(false, null);
                    return;
                }

                try {
                    // Success is reported only after the whole response parses. A
                    // ResponseException becomes a false result with a null response.
                    WeatherResponse weatherResponse = new WeatherResponse(dataObj);
                    callback.onResult(true, weatherResponse);
                } catch (ResponseException e) {
                    e.printStackTrace();
                    callback.onResult(false, null);
                }
            }

            @Override
            public void onFailed(HttpRequest request, ErrorInfo error) {
                Logger.debug(TAG, "Weather query failed" + error);
                callback.onResult(false, null);
            }
        });

        return request;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();

        try {
            // A null or empty keyword switches to coordinates, so exactly one of "keyword" and
            // "location" is sent.
            if(!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            } else {
                // Locale.US forces a dot as the decimal separator, so the text parses as a JSON
                // array. For example, 37.77493 and -122.41942 become [37.7749,-122.4194].
                params.put("location", new JSONArray(String.format(Locale.US, "[%.4f,%.4f]", latitude, longitude)));
            }
            params.put("app_id", Integer.valueOf(ConfigManager.getInt("libCommons", "AppID")));
            params.put("bundle_id", AppContextHolder.getContext().getPackageName());
            // Seconds since the epoch, from integer division of the milliseconds.
            params.put("request_ts", System.currentTimeMillis() / 1000);
            params.put("lang", getLanguage());
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the partly filled params are still sent.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Returns the language code sent to the server.
     */
    String getLanguage() {
        // Returns "EN" whatever the device locale. The method is package-private, so a subclass in
        // this package can override it.
        return "EN";
    }
}
