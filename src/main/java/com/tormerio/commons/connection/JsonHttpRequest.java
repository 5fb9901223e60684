package com.tormerio.commons.connection;

import com.tormerio.commons.connection.http.HttpConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * An HTTP request whose parameters are a JSON object: with GET each key goes in the query (arrays and objects as
 * their JSON text), with POST the object is the JSON body.
 */
public class JsonHttpRequest extends HttpRequest {

    public JsonHttpRequest(String url, HttpConstants.Method method, JSONObject params) {
        super(url, method);
        if (params == null) {
            return;
        }
        if (method == HttpConstants.Method.POST) {
            setPostData(params.toString());
            setContentType("application/json");
        } else {
            HashMap<String, String> query = new HashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                query.put(key, String.valueOf(params.opt(key)));
            }
            setParams(query);
        }
    }
}
