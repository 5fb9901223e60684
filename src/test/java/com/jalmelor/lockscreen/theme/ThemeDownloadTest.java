package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertFalse;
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

    @Test
    public void aFailedFontIsNotReportedAsSuccessWhenTheOtherArrives() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/theme/owl/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("missing.ttf")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                byte[] font = "font bytes".getBytes();
                exchange.sendResponseHeaders(200, font.length);
                exchange.getResponseBody().write(font);
            }
            exchange.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/theme/owl/";
            Map<String, Object> fonts = new HashMap<>();
            fonts.put("time", base + "missing.ttf");
            fonts.put("date", base + "date.ttf");
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", "owl");
            entry.put("thumbnail", "http://localhost/theme/owl/thumbnail.jpg");
            entry.put("HD", Arrays.asList("http://localhost/theme/owl/wallpaper.jpg"));
            entry.put("font", fonts);
            final boolean[] results = new boolean[2];
            SyncThemeManager.getInstance().setDownloadListener(new SyncThemeManager.ThemeDownLoaderListener() {
                @Override
                public void onDownloadSuccess() {
                    results[0] = true;
                }

                @Override
                public void onDownloadFailed() {
                    results[1] = true;
                }
            });

            assertTrue(SyncThemeManager.getInstance().downloadThemes(new ThemeInfo(entry)));
            StubServerRule.idleMainUntil(() -> results[1] && FileHelper.isNonEmptyFile(FileHelper.getThemeFile(base + "date.ttf")));
            assertFalse(results[0]);
        } finally {
            server.stop(0);
        }
    }
}
