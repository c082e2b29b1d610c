/*
 * Worker body for PacketSender's thread: it takes requests from the shared queue one at a time,
 * runs each through the owner's Network and passes the result back with deliverResponse.
 */
package com.ralsadex.push.android.service.request;

import com.ralsadex.push.android.service.NetworkRequest;
import com.ralsadex.push.android.service.NetworkResponse;

/**
 * 发包线程
 * 
 */
final class PacketSendLoop implements Runnable
{

    final PacketSender owner;

    PacketSendLoop(PacketSender owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        try
        {
            while (true)
            {
                // take blocks while the queue is empty; an interrupt from PacketSender.stop makes
                // it throw, which ends the loop and the thread.
                NetworkRequest request = owner.queue.take();
                NetworkResponse response = owner.network.perform(request);
                request.deliverResponse(response);
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

}
