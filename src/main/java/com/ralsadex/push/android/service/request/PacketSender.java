/*
 * Process-wide singleton that feeds XmppRequests to a single PacketSendLoop thread through a
 * blocking queue. start launches the thread and stop interrupts it. subscribe and unsubscribe
 * queue requests only while state is 1 and return false otherwise. One thread takes from a FIFO
 * queue, so requests run in the order they were queued.
 */
package com.ralsadex.push.android.service.request;

import com.ralsadex.push.android.service.PushConfig;
import com.ralsadex.push.android.service.XmppRequest;
import com.ralsadex.push.android.service.net.Network;

import java.util.concurrent.LinkedBlockingQueue;

public final class PacketSender
{

    // 执行请求的线程
    private int state = 0; // 0 未启动 1 运行中 2 已停止
    private Thread thread;
    LinkedBlockingQueue<XmppRequest> queue = new LinkedBlockingQueue<XmppRequest>();
    Network network;
    private static PacketSender instance = null;

    private PacketSender(Network network)
    {
        super();
        this.network = network;
    }

    /**
     * Only the first call uses the network argument; later calls return the existing instance with
     * its original network.
     */
    public static synchronized PacketSender getInstance(Network network)
    {
        if (instance == null)
        {
            instance = new PacketSender(network);
        }

        return instance;
    }

    public synchronized boolean start()
    {
        if (state == 1)
        {
            return false;
        }
        else
        {
            // start also succeeds after stop (state 2), creating a fresh thread that serves the
            // same queue, including any requests still left in it.
            thread = new Thread(new PacketSendLoop(this));
            thread.start();
            state = 1;
        }

        return true;
    }

    /**
     * 停止发包线程
     * 
     * @return
     */
    public synchronized boolean stop()
    {
        if (state != 1)
        {
            return false;
        }

        thread.interrupt();
        state = 2;
        return true;
    }

    private synchronized void enqueue(XmppRequest request)
    {
        if (state == 1)
        {
            queue.add(request);
        }
    }

    public synchronized boolean subscribe(String appKey, String userId)
    {
        if (state != 1)
        {
            return false;
        }
        else
        {
            // Both requests capture the current PushConfig.host and are queued in this order, and
            // a single thread processes them, so request 10 runs before request 11.
            enqueue(new XmppRequest(10,
                    PushConfig.host, 5222, appKey, userId));
            enqueue(new XmppRequest(11,
                    PushConfig.host, 5222, appKey, userId));
        }

        return true;
    }

    public synchronized boolean unsubscribe(String appKey, String userId)
    {
        if (state != 1)
        {
            return false;
        }

        enqueue(new XmppRequest(12,
                PushConfig.host, 5222, appKey, userId));

        return true;
    }

}
