/*
 * Background service that receives text from a phone and acts on it. onCreate starts an HTTP
 * listener through PostHandler on port 25468 and a thread that accepts raw TCP connections on port
 * 25469. Each received text, from either source, reaches dispatchMessage on the main thread.
 * Connect messages are forwarded to MyAct while that screen exists; everything else opens in the
 * browser as a URL or a search. The base onStartCommand returns a sticky mode, so the system
 * restarts the service after killing it.
 */
package tg.zhibodi.browser.sendData;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import tg.zhibodi.browser.sendData.net.PostHandler;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;

public class UdpServer extends Service implements PostHandler.StringCallback {
    private static UdpServer instance = null;
    private static String localIp;
    //HttpServer
    public PostHandler httpServer;
    public Handler mainHandler = null;
    private ServerSocket serverSocket;

    /**
     * Created with the service on the main thread, so each socket line moves from the server
     * thread to the main thread before dispatch.
     */
    private Handler socketMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            UdpServer.this.dispatchMessage(content);
        }
    };

    Runnable serverTask = new Runnable() {

        @Override
        public void run() {
            runSocketLoop();
        }
    };

    /**
     * 打开url
     *
     * @param result
     */
    private void openUrl(String result) {
        if (BrowserUtils.isWebUrl(result)) {
            if (BrowserUtils.lacksProtocol(result)) {
                result = "http://" + result;
            }
        } else {
            result = "http://www.baidu.com/s?wd=" + Uri.encode(result);
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= 19 || BrowserUtils.isLowEndDevice()) {
            intent = new Intent(getApplicationContext(), HomeActivityLow.class);
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
        }
        intent.putExtra("webtype", "android");
        intent.putExtra("url", result);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    //服务初始化
    public void onCreate() {
        instance = this;
        localIp = getLocalIpAddress();
        httpServer = new PostHandler(25468, this);
        try {
            httpServer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // arg1 1 opens the text. arg1 0 forwards a connect to MyAct only while it exists and is
        // dropped otherwise.
        mainHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    String keyword = (String) msg.obj;
                    String fastLabel = (String) msg.obj;
                    UdpServer.this.openUrl(fastLabel);
                } else if (msg.arg1 == 0) {
                    try {
                        MyAct pmd = MyAct.getInstance();
                        if (pmd != null) {
                            Message ms = new Message();
                            ms.arg1 = 0;
                            ms.obj = "123";
                            MyAct.getInstance().messageHandler.sendMessage(ms);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        new Thread(serverTask).start();
    }

    /**
     * 运行SOCKET服务器
     */
    private void runSocketLoop() {
        try {
            // Kept in a field so onDestroy can close it; the blocked accept then throws, which
            // ends this loop.
            serverSocket = new ServerSocket(25469);
            while (true) {
                //等待客户端连接，并且会产生阻塞
                Socket socket = serverSocket.accept();
                try {
                    OutputStream os = socket.getOutputStream();
                    // Sends a fixed acknowledgement before reading, then reads UTF-8 lines until
                    // the client closes its side. Each line becomes one message.
                    os.write("shoudao".getBytes());
                    os.flush();
                    BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    String res;
                    while ((res = br.readLine()) != null) {
                        System.out.println("客户端数据：" + res + "");
                        Message msg = new Message();
                        msg.obj = res;
                        socketMessageHandler.sendMessage(msg);
                    }
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Every client socket is closed, whether reading ended normally or failed,
                        // and the loop then waits for the next client.
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 启动
    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 启动
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // serverSocket is still null if the accept thread has not created it yet; the resulting
        // exception is caught and printed.
        httpServer.stop();
        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void accept(String msg) {
        dispatchMessage(msg);
    }

    private void dispatchMessage(String msg) {
        if (msg.equals("connect") || (msg.indexOf("connect") != -1 && msg.indexOf("http") == -1)) {
            Message ms = new Message();
            ms.arg1 = 0;
            ms.obj = msg;
            instance.mainHandler.sendMessage(ms);
            return;
        }
        Message ms1 = new Message();
        ms1.arg1 = 1;
        ms1.obj = msg;
        instance.mainHandler.sendMessage(ms1);
    }

    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return formatIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    private String formatIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }
}
