/*
 * Runs HTTP GET requests, each on its own new thread, and hands the body or the failure to a
 * Callback on the main thread. The tag passed back is the URL without its query string, so a
 * caller can tell which endpoint answered even when the parameters differ.
 */
package org.cocos2dx.javascript.cps;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncHttpHelper {

    public static void get(String url, Map<String, Object> params, Callback callback) {
        request(url + URLUtil.map2get(params), url, callback);
    }

    public static void get(String url, Callback callback) {
        request(url, url, callback);
    }

    private static void request(String address, String tag, Callback callback) {
        // Bound to the main looper, not the caller's, so callbacks run on the UI thread whichever
        // thread called get.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                int code = connection.getResponseCode();
                // Any status outside 200–299 is a failure: for 404, 404 / 100 is 4, so onFailure
                // gets an IOException "HTTP 404".
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // Decoded as UTF-8 whatever charset the server declares.
                String response = body.toString("UTF-8");
                main.post(() -> callback.onResponse(tag, response));
            } catch (IOException e) {
                main.post(() -> callback.onFailure(tag, e));
            }
        }).start();
    }
}
