package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertTrue;

import com.jalmelor.lockscreen.util.FileHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    @Test
    public void themeFontsAreDownloadedBeforeSuccessIsReported() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/theme/owl/owl.ttf", exchange -> {
            byte[] font = "font bytes".getBytes();
            exchange.sendResponseHeaders(200, font.length);
            exchange.getResponseBody().write(font);
            exchange.close();
        });
        server.start();
        try {
            String fontUrl = "http://localhost:" + server.getAddress().getPort() + "/theme/owl/owl.ttf";
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", "owl");
            entry.put("thumbnail", "http://localhost/theme/owl/thumbnail.jpg");
            entry.put("HD", Arrays.asList("http://localhost/theme/owl/wallpaper.jpg"));
            entry.put("font", Collections.singletonMap("time", fontUrl));
            final boolean[] done = new boolean[1];
            SyncThemeManager.getInstance().setDownloadListener(new SyncThemeManager.ThemeDownLoaderListener() {
                @Override
                public void onDownloadSuccess() {
                    done[0] = true;
                }

                @Override
                public void onDownloadFailed() {
                }
            });

            assertTrue(SyncThemeManager.getInstance().downloadThemes(new ThemeInfo(entry)));
            StubServerRule.idleMainUntil(() -> done[0]);
            assertTrue(FileHelper.isNonEmptyFile(FileHelper.getThemeFile(fontUrl)));
        } finally {
            server.stop(0);
        }
    }
}
