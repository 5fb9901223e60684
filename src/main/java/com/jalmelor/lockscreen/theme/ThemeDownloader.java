/*
 * Downloads one file per call by HTTP GET through HttpRequest, asynchronously, and reports the
 * result for that url to a single listener. The body goes to a sibling .tmp file that is renamed
 * onto the target only after a successful response, so the target path receives content only
 * through that rename. Each failure, including setup errors before the request starts, goes
 * through notifyFailed with a short reason.
 */
package com.jalmelor.lockscreen.theme;

import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.ErrorInfo;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

    public interface DownloadResultListener {
        void downloadSuccess(String url);
        void downloadFailed(String url, String reason);
    }

    private DownloadResultListener resultListener;

    /**
     * A null listener is ignored, so once set a listener cannot be cleared.
     */
    public void setResultListener(DownloadResultListener listener) {
        if (listener != null) {
            resultListener = listener;
        }
    }

    public void download(final String url, final File local) {
        if (local == null) {
            // Setup failures are reported synchronously, before download returns.
            notifyFailed(url, "local is NULL");
            return;
        }

        final HttpRequest request = new HttpRequest(url, HttpConstants.Method.GET);
        // Example: a target theme/font.ttf is written first to theme/font.ttf.tmp.
        final File tempFile = new File(local.getAbsolutePath() + ".tmp");
        try {
            // createNewFile returns false without throwing when the file already exists, so a
            // leftover temp file is reused.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(url, "temp create failed");
            return;
        }
        request.setDownloadFile(tempFile);

        request.setListener(new HttpRequest.RequestListener() {
            @Override
            public void onFinished(HttpRequest httpRequest) {
                // Called when the request completes. isSucceeded() tells success from a failed
                // response.
                if (httpRequest.isSucceeded()) { // Succeed
                    // Success is reported only once the file is in place.
                    if (tempFile.renameTo(local)) {
                        notifySuccess(url);
                    } else {
                        notifyFailed(url, "rename failed");
                    }
                    Logger.debug("SharpLog", "onConnectionFinished:" + httpRequest.getResponseMessage());
                } else {
                    Logger.debug("SharpLog", "Connection Response Code:" + httpRequest.getResponseCode() + " msg:" + httpRequest.getResponseMessage());
                    notifyFailed(url, httpRequest.getResponseMessage());
                }
            }

            @Override
            public void onFailed(HttpRequest httpRequest, ErrorInfo error) {
                Logger.debug("SharpLog", "onConnectionFailed:" + error);
                notifyFailed(url, error.toString());
            }
        });

        request.startAsync();
    }

    private void notifySuccess(String url) {
        if (resultListener != null) {
            resultListener.downloadSuccess(url);
        }
    }

    private void notifyFailed(String url, String reason) {
        Logger.d("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null) {
            resultListener.downloadFailed(url, reason);
        }
    }
}
