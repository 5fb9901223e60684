package com.jalmelor.lockscreen.feedback;

import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends the user's feedback to the feedback server named in the config (Application/Feedback/URL), as a JSON
 * object of the given fields plus the app version and the device.
 */
public class FeedbackManager {
    private static final String TAG = "FeedbackManager";
    private static String feedbackUrl;

    /** Reads the server address; feedback sent before this, or with no address, is dropped. */
    public static synchronized void init() {
        if (feedbackUrl == null) {
            feedbackUrl = ConfigManager.getString("Application", "Feedback", "URL");
        }
    }

    public static void sendFeedback(Map<String, String> fields) {
        if (TextUtils.isEmpty(feedbackUrl)) {
            Logger.warn(TAG, "no feedback server, dropped");
            return;
        }
        JSONObject body = new JSONObject(fields);
        try {
            body.put("AppVersion", AppContextHolder.getCurrentVersion().versionName);
            body.put("Device", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
        } catch (org.json.JSONException e) {
            Logger.warn(TAG, "feedback body: " + e);
        }
        HttpRequest request = new HttpRequest(feedbackUrl, HttpConstants.Method.POST);
        request.setPostData(body.toString());
        request.setListener(new HttpRequest.RequestListener() {
            @Override
            public void onFinished(HttpRequest finished) {
                Logger.info(TAG, "feedback sent, code " + finished.getResponseCode());
            }

            @Override
            public void onFailed(HttpRequest failed, ErrorInfo error) {
                Logger.warn(TAG, "feedback not sent: " + error);
            }
        });
        request.startAsync();
    }
}
