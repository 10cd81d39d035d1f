/*
 * Fetches a URL on a background thread with the signed headers from RequestSigner and stores the
 * body, decoded as GBK, in the response field. load starts fetchTask, which makes a single attempt
 * and only logs the result. retryTask makes up to three attempts with x-model fixed at 3. It then
 * calls finish, which either falls back to or refreshes a cached file when useCache is set, and
 * then sends messageWhat to the handler. The response field is written from the worker thread.
 */
package com.open.tv_widget.crypto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tg.zhibodi.browser.utils.BrowserUtils;

public class RemoteDataLoader {

    /**
     * Set by load and read by both tasks.
     */
    private String url;
    /**
     * Each task resets this to "", so a failed run leaves it empty, or, in retryTask, holding the
     * last short body.
     */
    private String response;
    private String cacheDir;
    private String fileName;
    /**
     * When true, finish uses the file at getDataDir() + cacheDir + "/" + fileName.
     */
    private boolean useCache = false;
    private int messageWhat;
    private Handler handler;

    /**
     * Sent as x-model by fetchTask only.
     */
    public int deviceModel = 0;

    public void load(String url, int deviceModel) {
        this.url = url;
        this.deviceModel = deviceModel;
        try {
            // Returns at once. If creating the thread fails with OutOfMemoryError, that is only
            // logged and no request is made.
            new Thread(fetchTask).start();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    Runnable fetchTask = new Runnable() {

        @Override
        public void run() {

            try {

                response = "";
                // One attempt only. A non-200 reply leaves response as "".
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");

                RequestSigner.refreshHeaders();

                conn.addRequestProperty("x-code", RequestSigner.token);
                conn.addRequestProperty("x-header", RequestSigner.requestId);
                conn.addRequestProperty("x-model", deviceModel + "");
                conn.addRequestProperty("x-ver", BrowserUtils.getPackageInfo2().versionCode + "");

                conn.setReadTimeout(10000);
                if (conn.getResponseCode() == 200) {
                    DateSync.syncFromResponse(conn);
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Collecting raw bytes and decoding once at the end keeps GBK characters that
                    // straddle two 1024-byte chunks intact.
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    response = output.toString("gbk");
                    output.close();
                    is.close();
                    Log.e("提交安装设备结果", response);
                }
            } catch (Exception e) {
                // Exceptions are only printed. response is assigned after a full read, so it stays
                // "".
                e.printStackTrace();
            }
        }
    };

    Runnable retryTask = new Runnable() {

        @Override
        public void run() {
            // Becomes true only when a 200 body is longer than 100 characters.
            boolean good = false;
            try {
                response = "";
                // Example: three 80-character bodies leave good false with the last body in
                // response, and finish(false) then swaps in the cached copy if useCache is set. A
                // body of exactly 100 characters also counts as a failure.
                for (int i = 0; i < 3; i++) {

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");

                    RequestSigner.refreshHeaders();

                    conn.addRequestProperty("x-code", RequestSigner.token);
                    conn.addRequestProperty("x-header", RequestSigner.requestId);
                    conn.addRequestProperty("x-model", "3");
                    conn.addRequestProperty("x-ver", BrowserUtils.getPackageInfo2().versionCode + "");

                    conn.setReadTimeout(10000);
                    Log.e("赛事数据", RequestSigner.token + "-" + RequestSigner.requestId);
                    if (conn.getResponseCode() == 200) {
                        DateSync.syncFromResponse(conn);
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        while ((length = is.read(buffer)) != -1) {
                            output.write(buffer, 0, length);
                        }
                        response = output.toString("gbk");
                        output.close();
                        is.close();

                        if (response.length() > 100) {
                            good = true;
                            break;
                        }
                        if (response.length() < 100) {
                        }
                    }
                }
                // Called once, after the loop ends by success or after three attempts.
                finish(good);
            } catch (IOException e) {
                e.printStackTrace();
                // IOException, SecurityException and OutOfMemoryError all report failure the same
                // way.
                finish(false);
            } catch (SecurityException e) {
                e.printStackTrace();
                finish(false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                finish(false);
            }
        }
    };

    /**
     * True as soon as any network reports CONNECTED. False when the manager or the network list is
     * null.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isnet = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] nets = manager.getAllNetworkInfo();
            if (nets != null) {
                for (int i = 0; i < nets.length; i++) {
                    if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
                        isnet = true;
                        break;
                    }
                }
            }
        }
        return isnet;
    }

    // On failure falls back to the cached copy, on success refreshes it; then notifies the handler
    private void finish(boolean ok) {
        if (useCache) {
            if (!ok) {
                try {
                    // If the cache read fails, response keeps its failed value.
                    response = FileUtils2.readFile(FileUtils2.getDataDir() + cacheDir + "/" + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Overwrites the cached file with the new body.
                    FileUtils2.writeFile(response, fileName, FileUtils2.getDataDir() + cacheDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The message carries only messageWhat, with no body attached.
        Message msg = new Message();
        msg.what = messageWhat;
        handler.sendMessage(msg);
    }
}
