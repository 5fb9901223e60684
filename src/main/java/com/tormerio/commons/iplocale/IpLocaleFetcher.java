/*
 * Asks a configured HTTP server for the device's country on a background thread. The request is a
 * JSON description of the app and platform, signed with HMAC-SHA256 under a configured key. A
 * returned country_code is stored in preferences and the outcome is posted to a Callback through a
 * Handler. Callers read the stored value with getCachedIpLocale once the callback reports success.
 */
package com.tormerio.commons.iplocale;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 使用说明：
 * 客户端请求获取数据，成功时会缓存该次取得的数据，方便下次取出
 */
public class IpLocaleFetcher {

    private static final String logTag = "a";
    private Context context;

    /**
     * onResult is posted to the given handler, or to a new main-looper Handler when that is null.
     * success is true only when the server answered with meta code 200 and the country was stored.
     */
    public interface Callback{
        void onResult(boolean success,IpLocaleFetcher ipLocaleFetcher);
    }

    public IpLocaleFetcher(Context context){
        this.context = context;
    }

    /*
        Getters
     */
    private String getIpLocaleUrl(){
        // A trailing slash is added when missing, so a configured base ending in "locale" becomes
        // "locale/".
        String url = ConfigManager.getString("libCommons", "IPLocaleManager", "IPLocaleServerURL");

        if(!url.endsWith("/")){
            url += "/";
        }

        return url;
    }

    private String getIpLocaleKey(){
        return ConfigManager.getString("libCommons", "IPLocaleManager", "IPLocaleKey");
    }

    /**
     * 取得上次请求获得的国家标号
     */
    public String getCachedIpLocale(){
        // Empty until a request succeeds. After that it holds the server's country_code exactly as
        // returned, without any case change.
        return Preferences.getDefault().getString("hs.app.iplocale.PREF_KEY_IPLOCALE","");
    }

    /**
     * Each call starts its own thread, so overlapping calls send overlapping requests.
     */
    public void requestIpLocale(final Callback callback,final Handler handler){

        //Fires http request in a separate thread
        new Thread(new Runnable() {

            @Override
            public void run() {

                boolean res = false;

                // The inner catch turns any Exception into a failure callback and ends the thread;
                // this covers JSON errors and an unknown package name. The outer catch handles
                // other Throwables the same way and then rethrows them.
                try{
                    try{
                        HttpRequest request = new HttpRequest(getIpLocaleUrl(), HttpConstants.Method.GET);

                        //build params
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("app",context.getPackageName());
                        jsonObject.put("version",context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode);
                        jsonObject.put("platform","android");
                        jsonObject.put("os_version", Build.VERSION.SDK_INT);
                        jsonObject.put("timestamp",System.currentTimeMillis());

                        //sign params
                        HashMap<String, String> params = buildSignedParams(jsonObject);
                        request.setParams(params);
                        // Connect and read may each wait up to 30 seconds, so the callback for a
                        // slow or unreachable server can come long after the call.
                        request.setConnectTimeout(30000);
                        request.setReadTimeout(30000);

                        request.connect();

                        if (request.isSucceeded()){
                            String resultByte = request.getBodyString();
                            JSONObject jsonObject1 = new JSONObject(resultByte);
                            // A missing "meta" or "data" object or field throws JSONException,
                            // which the inner catch reports as a failure.
                            if (jsonObject1.getJSONObject("meta").getInt("code") == 200){//succeed
                                String country_code = jsonObject1.getJSONObject("data").getString("country_code");
                                Preferences.getDefault().putString("hs.app.iplocale.PREF_KEY_IPLOCALE",country_code);
                                res = true;
                            }else{
                                Logger.debugWithTag(logTag, "failed. code: " + jsonObject1.getJSONObject("meta").getInt("code"));
                            }
                        }else{
                            Logger.debugWithTag(logTag, request.getError().toString());
                        }

                    }catch (Exception e){

                        e.printStackTrace();
                        (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false,IpLocaleFetcher.this);
                            }
                        });
                        return;
                    }
                } catch (Throwable t) {
                    (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false,IpLocaleFetcher.this);
                        }
                    });
                    throw t;
                }

                // Copied into a final local so the posted Runnable can read it.
                final boolean finalRes = res;
                (handler == null ? new Handler(Looper.getMainLooper()) : handler).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalRes,IpLocaleFetcher.this);
                    }
                });

            }
        }).start();

    }

    /**
     * Returns the HMAC-SHA256 of the UTF-8 content as lowercase hex, two characters per byte, so
     * the 32-byte digest gives 64 characters. Returns null when the platform has no HmacSHA256.
     */
    private String computeHmac(String content, String cryptoKey){

        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        SecretKeySpec secret = null;
        byte[] digest = null;
        try {
            secret = new SecretKeySpec(cryptoKey.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secret);
            digest = mac.doFinal(content.getBytes("UTF-8"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            String hex = String.format("%02x", digest[i]);
            hash.append(hex);
        }

        return hash.toString();
    }


    /**
     * The signature is computed over the exact string sent as "content", so a receiver can
     * recompute it from the same bytes.
     */
    private HashMap<String, String> buildSignedParams(JSONObject jsonObject){

        HashMap<String, String> params = new HashMap<>();

        String content = jsonObject.toString();
        String signature = computeHmac(content,getIpLocaleKey());

        params.put("content", content);
        params.put("signature", signature);

        return params;
    }

}
