/*
 * Announces this device on the local network by repeatedly multicasting a short text payload.
 * start4 builds the payload from a name and a port, then starts a background thread that runs
 * sendTask. That thread opens the socket lazily through openSocket and then sends the same packet
 * every two seconds until stop is called. stop and the send loop lock the same instance, so socket
 * and packet are read and cleared together. statusMessage is a public static text that the loop
 * and openSocket overwrite with the latest outcome.
 */
package tg.zhibodi.browser.sendData.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSender {
    private static MulticastSender instance = new MulticastSender();
    /**
     * Static, so it is shared across instances; openSocket builds the packet from it, so start4
     * must set it before the worker first opens the socket.
     */
    private static byte[] payload;
    /**
     * Overwritten from the sending thread without locking; readers see the latest outcome text.
     */
    public static String statusMessage = "未设置";
    /**
     * The group the payload goes to; the system property zhibodi.multicast.group replaces it, so
     * that runs and tests send to this machine.
     */
    private static final String GROUP_ADDRESS = System.getProperty("zhibodi.multicast.group", "224.224.224.225");

    /**
     * are we finished?
     */
    private volatile boolean stopped = false;

    private MulticastSocket socket = null;
    private InetAddress group = null;
    private DatagramPacket packet;



    private MulticastSender() {}

    /**
     * Creates a new sender after reset has cleared the static field; the stopped instance keeps
     * its stopped flag set and would not send again.
     */
    public static MulticastSender getInstance() {
        if(null == instance) {
            instance = new MulticastSender();
        }
        return instance;
    }

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                MulticastSocket s;
                DatagramPacket p;
                // socket and packet are copied under the lock so stop cannot close or clear them
                // between this check and the send; the send and the two-second sleep run outside
                // the lock, so stop is not held up.
                synchronized (MulticastSender.this) {
                    if (stopped) {
                        break;
                    }
                    s = socket;
                    p = packet;
                    // This pass only opens the socket; the packet is sent on the next pass, when s
                    // picks up the new socket.
                    if (s == null) {
                        openSocket();
                    }
                }
                if (s != null) {
                    try {
                        s.send(p);
                        Thread.sleep(2000);
                        statusMessage = "可以广播";
                    } catch (IOException e) {
                        e.printStackTrace();
                        statusMessage = "发送UDP失败1：" + e.getMessage();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        statusMessage = "发送UDP失败2：" + e.getMessage();
                    }
                }
            }
        }
    };

    public void start4(String name,int port) {
        // For name "tv" and port 8080 the payload is the bytes of "zbd-tv-8080".
        payload = ("zbd-"+name+"-"+port).getBytes();
        Log.i("ip+", name + "+" + port);
        new Thread(sendTask).start();
    }

    /**
     * Closing the socket makes a send in progress on the worker fail with an IOException, after
     * which the loop sees stopped and ends.
     */
    public synchronized void stop() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
        reset();
    }

    /**
     * set the current instance to null
     */
    public void reset() {
        instance = null;
        socket = null;
        group = null;
        packet = null;
        payload = null;
    }

    private void openSocket() {
        try{
            socket = new MulticastSocket(8681);//创建组播对象
            // A time-to-live of 1 keeps the datagrams on the local network segment.
            socket.setTimeToLive(1);
            group = InetAddress.getByName(GROUP_ADDRESS);//指定组播组的地址
            // The packet goes to the group on port 8681, the same port the socket is bound to.
            packet= new DatagramPacket(payload,payload.length,group,8681);
            socket.joinGroup(group);
            statusMessage = "创建UDP连接成功，还没发";

        }catch(IOException e){
            e.printStackTrace();
            statusMessage = "创建UDP连接失败："+e.getMessage();
        }

    }


}
