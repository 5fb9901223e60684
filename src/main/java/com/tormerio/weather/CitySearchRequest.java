/*
 * Sends a city auto-complete query to the configured server and passes the parsed CitySearchResult
 * to the listener. searchWithFlag gets its request from createRequest. That method reads the
 * domain and app ID from ConfigManager, builds the URL, attaches the parameters from buildParams
 * and installs a listener. The listener checks for a body, a server error and a data object before
 * parsing. An empty keyword returns an empty successful result without any network call. Only
 * asynchronous requests are stored, so cancel can stop only those.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.JsonHttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;
import com.tormerio.app.framework.AppContextHolder;

public class CitySearchRequest {
    private static final String TAG = "com.tormerio.d.e";
    private JsonHttpRequest request;
    private String keyword;
    private CitySearchCallback listener;

    public CitySearchRequest(String keyword, CitySearchCallback listener) {
        this.keyword = keyword;
        this.listener = listener;
    }

    public void search() {
        searchWithFlag(false);
    }

    public void searchWithFlag(boolean syncFlag) { // true runs the request synchronously, false asynchronously
        // A null or empty keyword counts as success with an empty result, and no request is made.
        if (TextUtils.isEmpty(keyword)) {
            listener.onResult(true, new CitySearchResult());
            return;
        }
        JsonHttpRequest tempRequest = createRequest();
        // If the domain or app ID config is missing, nothing is sent and the listener reports
        // failure.
        if (tempRequest != null) {
            if (syncFlag) {
                tempRequest.startSync();
            } else {
                tempRequest.startAsync();
                // Stored only after an async start; a sync request is never kept, so cancel cannot
                // reach it.
                request = tempRequest;
            }
        } else {
            listener.onResult(false, null);
        }
    }

    /**
     * Does nothing when no async request is held, and clearing the field makes a repeated call a
     * no-op.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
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

        // Plain concatenation with no separator added: app ID 12 gives the domain followed by
        // /app12/weather/location/autocomplete.
        final String url = server_Domain + "/app" + app_Id + "/weather/location/autocomplete";

        JsonHttpRequest request = new JsonHttpRequest(url, HttpConstants.Method.GET, buildParams());

        request.setListener(new HttpRequest.RequestListener() {
            @Override
            public void onFinished(HttpRequest completedRequest) {
                Logger.debug(CitySearchRequest.TAG, "Query finished");
                JSONObject root = completedRequest.getBodyJson();
                if (root == null) {
                    Logger.warn(CitySearchRequest.TAG, "City search query failed, connection response does not contain a body");
                    listener.onResult(false, null);
                    return;
                }

                JSONObject responseObj = root.optJSONObject("response");
                // A "response" object whose "error" string is non-empty means failure; a missing
                // response object or an empty error goes on to the data check.
                String error = responseObj == null ? null : responseObj.optString("error");
                if(!TextUtils.isEmpty(error)) {
                    Logger.warn(CitySearchRequest.TAG, "City search query failed with error: " + error);
                    listener.onResult(false, null);
                    return;
                }

                JSONObject dataObj = root.optJSONObject("data");
                if (dataObj == null) {
                    Logger.warn(CitySearchRequest.TAG, "City search query failed, \"data\" does not exist");
                    listener.onResult(false, null);
                    return;
                }

                // keyword is this request's field, so the result records the query it was built
                // with.
                CitySearchResult response = new CitySearchResult(keyword, dataObj);

                listener.onResult(true, response);
            }

            @Override
            public void onFailed(HttpRequest request, ErrorInfo error) {
                Logger.debug(CitySearchRequest.TAG, "City search query failed" + error);
                listener.onResult(false, null);
            }
        });

        return request;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();

        try {
            // The app ID is sent again as a number read through getInt, alongside the string form
            // used in the URL.
            params.put("app_id", Integer.valueOf(ConfigManager.getInt("libCommons", "AppID")));
            params.put("bundle_id", AppContextHolder.getContext().getPackageName());
            // Seconds since the epoch, from integer division of the milliseconds.
            params.put("request_ts", System.currentTimeMillis() / 1000);

            params.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
