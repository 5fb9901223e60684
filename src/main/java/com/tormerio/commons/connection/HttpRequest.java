package com.tormerio.commons.connection;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of the framework: GET parameters go in the query, POST data in the body. It runs blocking
 * ({@link #connect()}, {@link #startSync()}) or on a worker thread ({@link #startAsync()}), whose result reaches the
 * listener on the starting thread's looper, or the main looper.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    public interface RequestListener {
        void onFinished(HttpRequest request);

        void onFailed(HttpRequest request, ErrorInfo error);
    }

    private final String url;
    private final HttpConstants.Method method;
    private HashMap<String, String> params;
    private String postData;
    private String contentType;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private File downloadFile;
    private RequestListener listener;

    private volatile boolean canceled;
    private int responseCode;
    private String responseMessage;
    private byte[] body;
    private ErrorInfo error;

    public HttpRequest(String url, HttpConstants.Method method) {
        this.url = url;
        this.method = method;
    }

    public HttpRequest setParams(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest setPostData(String postData) {
        this.postData = postData;
        return this;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public HttpRequest setConnectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public HttpRequest setReadTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    /** Writes the body to the file instead of keeping it. */
    public HttpRequest setDownloadFile(File file) {
        this.downloadFile = file;
        return this;
    }

    public HttpRequest setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** Runs the request on this thread. */
    public void connect() {
        responseCode = 0;
        body = null;
        error = null;
        HttpURLConnection connection = null;
        try {
            String target = url;
            if (method == HttpConstants.Method.GET && params != null && !params.isEmpty()) {
                target = withQuery(url, params);
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            if (method == HttpConstants.Method.POST) {
                String data = postData != null ? postData : formEncode(params);
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                } else if (postData == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data.getBytes("UTF-8"));
                }
            }
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (downloadFile != null && responseCode / 100 == 2) {
                try (OutputStream out = new FileOutputStream(downloadFile)) {
                    copy(in, out);
                }
            } else if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                body = out.toByteArray();
            }
            if (canceled) {
                error = new ErrorInfo(ErrorInfo.CANCELED, "canceled");
            } else if (responseCode / 100 != 2) {
                error = new ErrorInfo(responseCode, responseMessage);
            }
        } catch (IOException e) {
            Logger.warn(TAG, "request failed: " + url + " " + e);
            error = new ErrorInfo(ErrorInfo.NETWORK_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Runs the request on this thread and reports to the listener on it. */
    public void startSync() {
        connect();
        notifyListener();
    }

    /** Runs the request on a worker thread and reports to the listener on this thread's looper, or the main one. */
    public void startAsync() {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener();
                    }
                });
            }
        }, TAG).start();
    }

    public void cancel() {
        canceled = true;
    }

    private void notifyListener() {
        if (listener == null || canceled) {
            return;
        }
        if (isSucceeded()) {
            listener.onFinished(this);
        } else {
            listener.onFailed(this, getError());
        }
    }

    public boolean isSucceeded() {
        return error == null && responseCode / 100 == 2;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getBodyString() {
        try {
            return body == null ? null : new String(body, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public JSONObject getBodyJson() {
        String text = getBodyString();
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(TAG, "body is not JSON: " + e.getMessage());
            return null;
        }
    }

    public ErrorInfo getError() {
        return error != null ? error : new ErrorInfo(responseCode, responseMessage);
    }

    private static String withQuery(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    private static String formEncode(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        return withQuery("", params).substring(1);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
