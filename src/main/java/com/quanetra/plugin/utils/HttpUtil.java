/*
 * Sends one JSON POST over HttpURLConnection and returns the response body as UTF-8 text, error
 * bodies included. Any exception gives null instead.
 */
package com.quanetra.plugin.utils;

import com.quanetra.plugin.oceansdk.OLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    /**
     * POSTs the JSON text to url and returns the response body, or null when the request fails.
     * It blocks, so call it off the main thread.
     */
    public static String jsonHttpPost(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds. A timeout surfaces as an exception,
            // so the result is null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream completes the request body before the response code is
            // read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above read the error stream, so a 500 still returns its body text.
            // A null error stream gives "".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            OLog.i("jsonHttpPost " + url + " -> " + code);
            return body.toString("UTF-8");
        } catch (Exception e) {
            OLog.e("jsonHttpPost failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // The finally block disconnects on success and failure alike.
                conn.disconnect();
            }
        }
    }
}
