package com.jalmelor.lockscreen.theme;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

    public interface DownloadResultListener {
        void downloadSuccess(String url);
        void downloadFailed(String url, String reason);
    }

    private DownloadResultListener resultListener;

    public void setResultListener(DownloadResultListener listener) {
        // A null listener is ignored, so a registered listener cannot be cleared.
        if (listener != null) {
            resultListener = listener;
        }
    }

    public void download(final String url, final File local) {
        if (local == null) {
            notifyFailed(url, "local is NULL");
            return;
        }

        final com.tormerio.commons.a.a_2 request = new com.tormerio.commons.a.a_2(url);
        // The file is written to a ".tmp" sibling and renamed only on success, so a partial
        // download never passes the non-empty-file readiness check.
        final File tempFile = new File(local.getAbsolutePath() + ".tmp");
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailed(url, "temp create failed");
            return;
        }
        request.a(tempFile);

        request.a(new com.tormerio.commons.a.a_2.b_2() {
            @Override
            public void a(com.tormerio.commons.a.a_2 httpRequest) {
                // Called when the request completes. c() tells success from a failed response.
                if (httpRequest.c()) { // Succeed
                    // The result of renameTo is not checked, so success is reported even if the
                    // rename fails.
                    tempFile.renameTo(local);
                    notifySuccess(url);
                    com.tormerio.commons.f.e.b("SharpLog", "onConnectionFinished:" + httpRequest.e());
                } else {
                    com.tormerio.commons.f.e.b("SharpLog", "Connection Response Code:" + httpRequest.d() + " msg:" + httpRequest.e());
                    notifyFailed(url, httpRequest.e());
                }
            }

            @Override
            public void a(com.tormerio.commons.a.a_2 httpRequest, com.tormerio.commons.f.d error) {
                com.tormerio.commons.f.e.b("SharpLog", "onConnectionFailed:" + error);
                notifyFailed(url, error.toString());
            }
        });

        request.b();
    }

    private void notifySuccess(String url) {
        if (resultListener != null) {
            resultListener.downloadSuccess(url);
        }
    }

    private void notifyFailed(String url, String reason) {
        com.tormerio.commons.f.e.d("ThemeDownloader", "failed reason : " + reason);
        if (resultListener != null) {
            resultListener.downloadFailed(url, reason);
        }
    }
}
