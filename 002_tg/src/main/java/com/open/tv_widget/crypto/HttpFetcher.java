/*
 * Performs a blocking GET with signed headers and returns the decoded body, or "" when no attempt
 * gets one. Before every attempt it calls RequestSigner.refreshHeaders and copies that class's
 * static token and requestId into x-code and x-header, so each attempt carries a fresh signature.
 * x-model sends redirectType and x-ver sends the app version code. The method is synchronized on
 * the class, which also keeps the shared charset field steady while a call decodes.
 */
package com.open.tv_widget.crypto;

import android.content.Context;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tg.zhibodi.browser.utils.BrowserUtils;

public class HttpFetcher {
    /**
     * Overwritten on every call and read only during that call's decoding.
     */
    private static String charset = "";

    // Tries up to five times until a non-empty response body is read
    public static synchronized String fetchData(String url, String log, Context context, String charSet, int redirectType) {
        charset = charSet;
        URL u;
        // Starting at "" sends every pass into the else branch. A non-200 reply leaves it empty
        // and triggers another attempt.
        String buffer = "";

        try {
            u = new URL(url);
            // Example: three 500 replies, then a 200 with a body on pass four; pass five sees a
            // non-empty buffer and breaks.
            for (int i = 0; i < 5; i++) {
                if (buffer == null) {
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod("GET");

                    RequestSigner.refreshHeaders();

                    conn.addRequestProperty("x-code", RequestSigner.token);
                    conn.addRequestProperty("x-header", RequestSigner.requestId);
                    conn.addRequestProperty("x-model", redirectType + "");
                    conn.addRequestProperty("x-ver", BrowserUtils.getPackageInfo2().versionCode + "");

                    conn.setReadTimeout(10000);

                    if (conn.getResponseCode() == 200) {
                        InputStream inStream = conn.getInputStream();
                        // An unknown charset name throws UnsupportedEncodingException, which the
                        // outer catch takes, ending all attempts.
                        InputStreamReader reader = new InputStreamReader(inStream, charset);
                        StringBuffer builder = new StringBuffer();
                        int ch;
                        while ((ch = reader.read()) != -1) {
                            builder.append((char) ch);
                        }

                        buffer = builder.toString();
                        // When redirectType is 1, bodies under 100 characters are shown in a toast
                        // together with the current token and requestId.
                        if (buffer.length() < 100) {
                            if (redirectType == 1)
                                Toast.makeText(context, "smxcode:" + RequestSigner.token + "----smxheader:" + RequestSigner.requestId + "信息：" + buffer, Toast.LENGTH_LONG).show();
                        }
                        reader.close();
                    }
                    conn.disconnect();
                } else {
                    if (!buffer.isEmpty()) {
                        break;
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");

                        RequestSigner.refreshHeaders();

                        conn.addRequestProperty("x-code", RequestSigner.token);
                        conn.addRequestProperty("x-header", RequestSigner.requestId);
                        conn.addRequestProperty("x-model", redirectType + "");
                        conn.addRequestProperty("x-ver", BrowserUtils.getPackageInfo2().versionCode + "");

                        conn.setReadTimeout(10000);

                        if (conn.getResponseCode() == 200) {
                            InputStream inStream = conn.getInputStream();
                            InputStreamReader reader = new InputStreamReader(inStream, charset);
                            StringBuffer builder = new StringBuffer();
                            int ch;
                            while ((ch = reader.read()) != -1) {
                                builder.append((char) ch);
                            }

                            buffer = builder.toString();
                            if (buffer.length() < 100) {
                                if (redirectType == 1)
                                    Toast.makeText(context, "smxcode:" + RequestSigner.token + "----smxheader:" + RequestSigner.requestId + "信息：" + buffer, Toast.LENGTH_LONG).show();
                            }
                            reader.close();
                        }
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop and returns whatever buffer held, usually "".
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Only running out of memory yields null, so callers must handle both null and "".
            buffer = null;
        }

        return buffer;
    }
}
