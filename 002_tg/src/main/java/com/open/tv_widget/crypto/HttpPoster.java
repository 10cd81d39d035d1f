/*
 * Sends a form-encoded POST on a new thread and hands the response body to a Handler. post stores
 * the URL, body, handler, message code and model in fields that the worker reads later, so a
 * second post on the same instance can change what an earlier worker sends. The worker adds
 * RequestSigner headers and makes at most three attempts. On a 200 response it sends one Message
 * whose what is messageWhat and whose obj is the body; if every attempt fails, nothing is sent.
 */
package com.open.tv_widget.crypto;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {
    private String url;
    private Handler handler;
    private String postBody;
    private int messageWhat;
    private String model;

    Runnable worker = new Runnable() {
        public void run() {
            int tries = 0;
            HttpURLConnection connection = null;
            InputStreamReader isr = null;
            OutputStreamWriter out = null;

            try {
                // Up to three attempts; stops after the first 200 response.
                while (tries < 3) {
                    byte[] postBodyBytes;
                    int size = 0;
                    StringBuffer sb;

                    URL url = new URL(HttpPoster.this.url);
                    if (connection != null)
                        connection.disconnect();
                    connection = (HttpURLConnection) url.openConnection();
                    // The headers are refreshed before token and requestId are read, so each
                    // attempt carries freshly generated values.
                    RequestSigner.refreshHeaders();
                    connection.addRequestProperty("x-code", RequestSigner.token);
                    connection.addRequestProperty("x-header", RequestSigner.requestId);
                    connection.addRequestProperty("x-model", model);
                    connection.setRequestProperty("accept", "*/*");
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length counts GBK bytes, not characters; two CJK characters are 4
                    // bytes. An encoding error or a bad URL is an IOException caught outside the
                    // loop, which ends all attempts.
                    postBodyBytes = postBody.getBytes("GBK");
                    size = postBodyBytes.length;
                    connection.setRequestProperty("Content-Length", Integer.toString(size));
                    connection.setRequestProperty("Connection", "keep-alive");
                    // On API levels above 13 the keep-alive value set just before is overwritten
                    // with close.
                    if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                        connection.setRequestProperty("Connection", "close");
                    }

                    try {
                        connection.connect();
                        sb = new StringBuffer();
                        OutputStream os = connection.getOutputStream();
                        os.write(postBodyBytes);
                        os.flush();
                        // This sets a process-wide system property, not just a setting on this
                        // connection.
                        System.setProperty("http.keepAlive", "false");

                        // A non-200 code, or an exception inside this block, counts as a failed
                        // attempt and the loop retries with a new connection.
                        if (connection.getResponseCode() == 200) {
                            InputStream is = connection.getInputStream();
                            isr = new InputStreamReader(is);
                            BufferedReader rd = new BufferedReader(isr);
                            String line = "";
                            // readLine removes line breaks, so a body with several lines arrives
                            // joined into one string.
                            while ((line = rd.readLine()) != null) {
                                sb.append(line);
                            }
                            Message message = new Message();
                            message.what = messageWhat;
                            message.obj = sb.toString();
                            handler.sendMessage(message);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ++tries;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    if (connection != null)
                        connection.disconnect();
                    if (isr != null)
                        isr.close();
                    if (out != null)
                        out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    };

    /**
     * The integer model is sent as its decimal text in the x-model header. If the thread cannot be
     * created, the OutOfMemoryError is caught and nothing is sent.
     */
    public void post(String url, String postBody, Handler handler, int messageWhat, int model) {
        this.url = url;
        this.handler = handler;
        this.postBody = postBody;
        this.messageWhat = messageWhat;
        this.model = String.valueOf(model);
        try {
            new Thread(worker).start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
