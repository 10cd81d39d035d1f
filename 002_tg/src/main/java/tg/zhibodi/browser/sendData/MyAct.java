/*
 * Screen shown while the TV waits for a phone to connect. onCreate shows the Wi-Fi IP and network
 * name, starts an HTTP listener on serverPort and, two seconds later, a multicast announcement of
 * that IP and port. Text the listener receives arrives through accept and becomes a message for
 * messageHandler on the main thread. A "connect" message marks the link as made, stops the
 * announcement, records it in preferences and closes the screen. The static instance lets
 * UdpServer forward its own connect messages here, and onDestroy hands listening back to
 * UdpServer.
 */
package tg.zhibodi.browser.sendData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.open.tv_widget.crypto.KeyUtils;
import com.open.tv_widget.update.ApkUpdater;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import tg.zhibodi.browser.BrowserApp;
import tg.zhibodi.browser.sendData.net.MulticastSender;
import tg.zhibodi.browser.sendData.net.PostHandler;
import tg.zhibodi.browser.ui.newactivity.HomeActivity;
import tg.zhibodi.browser.ui.newactivity.HomeActivityLow;
import tg.zhibodi.browser.utils.BrowserUtils;
import tg.zhibodi.browser.utils.FloatingToast;
import tg.zhibodi.browser2.R;

public class MyAct extends Activity implements PostHandler.StringCallback {
    /**
     * Set to the newest activity in onCreate and never cleared in this class.
     */
    public static Context appContext;
    /**
     * Newest activity. It is cleared when a connection succeeds, after which the tip toasts stop
     * and UdpServer no longer forwards to it.
     */
    private static MyAct instance = null;
    /**
     * Becomes "是" once a connect message is handled and is never reset here.
     */
    public static String connectedFlag = "否";
    public PostHandler httpServer;
    private int serverPort = 25468;
    public Handler messageHandler = null;
    /**
     * Value of the "content" extra. When it is "back", the back key keeps its default behaviour
     * instead of sending the task to the background.
     */
    public String content = "";
    /**
     * tipIndex picks the entry the two-minute tip shows, and is reset to 0 once it reaches the
     * array length.
     */
    public String[] tipMessages = new String[]{"还未成功连接手机，可按OK（确定）键查看帮助", ""};
    public int tipIndex = 0;
    public String deviceInfo = "";
    /**
     * Uptime of the last three menu or delete presses, oldest first.
     */
    long[] backPressTimes = new long[3];
    /**
     * Shows a feedback-code dialog for what 101; nothing in this class sends that message. The
     * dialog closes only through its button.
     */
    private Handler feedbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                try {
                    String str = msg.obj.toString();
                    AlertDialog.Builder tipDialog = new AlertDialog.Builder(MyAct.this);
                    tipDialog.setTitle("你的信息反馈码：" + str + ",  可加Q群:100000000 反馈问题。");
                    tipDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = tipDialog.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static MyAct getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_data_http_server);
        Intent in = getIntent();
        // Reads "content" only when the intent, its extras and the key all exist.
        if (!(in == null || in.getExtras() == null || !in.getExtras().containsKey("content"))) {
            this.content = (String) in.getExtras().get("content");
        }
        WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        final String ip = getWifiIpAddress();
        TextView tvIp = (TextView) findViewById(R.id.text_ip);
        String bssid = info.getSSID();
        // getSSID returns the network name wrapped in quotes, which are removed before display.
        bssid = bssid.replace("\"", "");
        String model = android.os.Build.BRAND;
        tvIp.setText("IP:" + ip);
        ((TextView) findViewById(R.id.text_net)).setText("网络:" + bssid);
        this.deviceInfo = "设备名称," + android.os.Build.MODEL + ";";
        this.deviceInfo += "制造厂商," + model + ";";
        this.deviceInfo += "本机IP," + ip + ";";
        this.deviceInfo += "本机Wifi名称," + bssid + ";";
        appContext = this;
        instance = this;
        // The multicast announcement starts after two seconds and is skipped if the screen is
        // already finishing.
        tvIp.postDelayed(new Runnable() {
            public void run() {
                if (!MyAct.this.isFinishing()) {
                    MulticastSender.getInstance().start4(ip, MyAct.this.serverPort);
                }
            }
        }, 2000);
        // If the port cannot be bound, the IOException is only printed and the screen runs without
        // a listener.
        this.httpServer = new PostHandler(this.serverPort, this);
        try {
            this.httpServer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        this.messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                // arg1 1 carries ordinary text and is ignored here. 0 means connected, and 10 and
                // 11 show tips.
                if (msg.arg1 == 1) {
                    return;
                }
                if (msg.arg1 == 0) {
                    MyAct.connectedFlag = "是";
                    MulticastSender.getInstance().stop();
                    Toast.makeText(MyAct.this.getApplicationContext(), "与手机连接成功！", Toast.LENGTH_SHORT).show();
                    // Records that a connection happened, with a formatted timestamp, then clears
                    // the "qidong211" preferences.
                    SharedPreferences.Editor pref1 = MyAct.this.getSharedPreferences("test1", 0).edit();
                    SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                    pref1.putBoolean("isinit", true);
                    pref1.putInt("date", 123);
                    pref1.putString("con", "连接过，连接日期是：" + ft.format(new Date()));
                    pref1.commit();
                    SharedPreferences.Editor pref2 = MyAct.this.getSharedPreferences("qidong211", 0).edit();
                    pref2.clear();
                    pref2.commit();
                    // Clearing instance before finish keeps the tip thread and later toasts from
                    // targeting this screen.
                    MyAct.instance = null;
                    MyAct.this.finish();
                    return;
                }
                if (msg.arg1 == 10) {
                    int tipIndex = ((Integer) msg.obj).intValue();
                    if (MyAct.instance != null) {
                        FloatingToast.makeTopText(MyAct.this.getApplicationContext(), MyAct.this.tipMessages[tipIndex], 3000, 15, 0).show();
                    }
                }
                if (msg.arg1 == 11 && MyAct.instance != null) {
                    FloatingToast.makeTopText(MyAct.this.getApplicationContext(), "请耐心等待，正在搜索可连接的手机…", 3000, 15, 0).show();
                }
            }
        };
        // Runs once. After 1.5 s it asks for the searching tip; after another 120 s it shows
        // tipMessages[tipIndex] (index 0 on the first run) and then advances the index.
        new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(1500);
                    if (MyAct.instance != null) {
                        Message msg1 = MyAct.instance.messageHandler.obtainMessage();
                        msg1.arg1 = 11;
                        msg1.obj = Integer.valueOf(MyAct.this.tipIndex);
                        MyAct.instance.messageHandler.sendMessage(msg1);
                    }
                    Thread.sleep(120000);
                    if (MyAct.this.tipIndex >= MyAct.this.tipMessages.length) {
                        MyAct.this.tipIndex = 0;
                    }
                    if (MyAct.instance != null) {
                        Message msg2 = MyAct.instance.messageHandler.obtainMessage();
                        msg2.arg1 = 10;
                        msg2.obj = Integer.valueOf(MyAct.this.tipIndex);
                        MyAct.instance.messageHandler.sendMessage(msg2);
                    }
                    MyAct.this.tipIndex = MyAct.this.tipIndex + 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        handleIntent(in);
    }

    protected void onNewIntent(Intent newItent) {
        super.onNewIntent(newItent);
        handleIntent(newItent);
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra("openAdUrl")) {
            BrowserUtils.openHomePage(this, intent.getStringExtra("openAdUrl"), "广告", null, null);
        }
    }

    /**
     * Back sends the task to the background and consumes the key unless content is "back". Other
     * keys get their own action first and then the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.content.equals("back")) {
            moveTaskToBack(true);
        } else {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                openUrl("http://www.tvbrowser.example/t/linkhelp.html");
            } else if (KeyUtils.isMenuOrDeleteKey(keyCode)) {
                // Shifts the three timestamps left and appends this press. If the oldest is within
                // 500 ms of the newest, an update download starts with a progress toast. For
                // example, presses at 1000, 1200 and 1400 ms pass because 1000 >= 900.
                System.arraycopy(this.backPressTimes, 1, this.backPressTimes, 0, this.backPressTimes.length - 1);
                this.backPressTimes[this.backPressTimes.length - 1] = SystemClock.uptimeMillis();
                if (this.backPressTimes[0] >= this.backPressTimes[this.backPressTimes.length - 1] - 500) {
                    final FloatingToast toast = FloatingToast.makeText(this, "正在下载(0%)", 3600000);
                    toast.show();
                    new ApkUpdater(this, toast, "正在下载( [0] )", "http://cdn1.tvbrowser.example/app/update/app_sj.apk");
                }
            }
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    private void openUrl(String url) {
        if (BrowserUtils.isWebUrl(url)) {
            if (BrowserUtils.lacksProtocol(url)) {
                url = "http://" + url;
            }
        } else {
            url = "http://www.baidu.com/s?wd=" + url;
        }
        Intent intent;
        // API 19 and above, or a low-end device, uses HomeActivityLow. FLAG_ACTIVITY_NEW_TASK is
        // needed because the start goes through the application context.
        if (Build.VERSION.SDK_INT >= 19 || BrowserUtils.isLowEndDevice()) {
            intent = new Intent(getApplicationContext(), HomeActivityLow.class);
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
        }
        intent.putExtra("webtype", "android");
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    private String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        String ip = formatIp(wifiManager.getConnectionInfo().getIpAddress());
        if (ip.indexOf("0.0.0.0") != -1) {
            return getLocalIpAddress();
        }
        return ip;
    }

    public String getLocalIpAddress() {
        String hostIp = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (hostIp == null && nis.hasMoreElements()) {
                Enumeration<InetAddress> ias = nis.nextElement().getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (!((ia instanceof Inet6Address) || "127.0.0.1".equals(ia.getHostAddress()))) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return hostIp;
    }

    /**
     * The Wi-Fi address int holds the first octet in its lowest byte, so 0x0101A8C0 formats as
     * 192.168.1.1.
     */
    private String formatIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    /**
     * PostHandler callback. The text is wrapped in a Message so the handler deals with it on its
     * own thread, and only the exact text "connect" counts as a connection.
     */
    public void accept(String msg) {
        if (msg.equals("connect")) {
            Message ms = new Message();
            ms.arg1 = 0;
            ms.obj = msg;
            targetHandler().sendMessage(ms);
            return;
        }
        Message ms2 = new Message();
        ms2.arg1 = 1;
        ms2.obj = msg;
        targetHandler().sendMessage(ms2);

    }

    /**
     * Prefers the current instance's handler, so a connect reaches the screen on show. Once
     * instance is null, it falls back to this activity's own handler.
     */
    private Handler targetHandler() {
        MyAct target = instance;
        return (target != null ? target : this).messageHandler;
    }

    /**
     * Stops the announcement and the listener, ignoring stop failures, then starts UdpServer so
     * the device keeps accepting commands.
     */
    public void onDestroy() {
        super.onDestroy();
        MulticastSender.getInstance().stop();
        try {
            this.httpServer.stop();
        } catch (Exception e) {
        }
        startService(new Intent(BrowserApp.getInstance().getApplicationContext(), UdpServer.class));
    }
}
