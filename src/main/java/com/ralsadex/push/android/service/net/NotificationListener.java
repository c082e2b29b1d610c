/*
 * Handles packets arriving on the XMPP connection; XmppClientStack registers it with a filter over
 * d.i after connect and over packet.f after login. A packet.f is saved to MessageStore. For
 * msgType push or msg it is also shown through NotificationHelper and acknowledged with a
 * PushRegistration operation submitted to the service's connection manager. A d.i packet carries a
 * host in its a() string, and when that host differs from the stored one the service is restarted
 * against it. Any other packet type is ignored.
 */
package com.ralsadex.push.android.service.net;

import android.content.Intent;
import android.util.Log;

import com.ralsadex.push.android.service.NotificationHelper;
import com.ralsadex.push.android.service.PushConfig;
import com.ralsadex.push.android.service.PushPreferences;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.data.AppPushCount;
import com.ralsadex.push.android.service.data.MessageStore;
import com.ralsadex.push.android.service.intent.IntentResolver;
import com.ralsadex.push.android.service.operation.BaseOperation;
import com.ralsadex.push.android.service.operation.PushRegistration;
import com.ralsadex.push.android.service.operation.PushRegistrationBuilder;

import java.util.ArrayList;

/**
 * A listener class for processing incoming data replying from PushService
 * server.
 * 
 */
public final class NotificationListener implements org.jivesoftware.smack.k
{

    private PushService service;

    public NotificationListener(PushService service)
    {
        this.service = service;
    }

    /**
     * Called when a packet is received from the XMPP connection.
     * 
     * @param packet
     *            the packet to process.
     */
    @Override
    public final void a(org.jivesoftware.smack.packet.i packet)
    {
        Log.d("NotificationPacketListener", "processPacket() packet=" + packet);
        if (packet instanceof org.jivesoftware.smack.packet.f)
        {
            Log.e("jqw", packet.f() + "");
            Log.d("NotificationPacketListener", "processPacket() packet=" + packet.f());
            org.jivesoftware.smack.packet.f notification = (org.jivesoftware.smack.packet.f)packet;
            String feed = notification.b();
            String appid = notification.e();
            String userId = notification.g();
            String pushType = notification.h();
            String msgType = notification.i();
            String appSeq = notification.k();
            String timestamp = notification.l();
            String version = notification.j();
            notification.b();
            // The message is stored before the msgType check, so every packet.f is saved even when
            // no notification is shown.
            MessageStore.getInstance(service).saveMessage(appid, userId, appSeq, timestamp);
            Log.d("NotificationPacketListener", "processPacket() content=" + feed);
            Log.d("NotificationPacketListener", "processPacket() appId=" + appid);
            Log.d("NotificationPacketListener", "processPacket() userId=" + userId);
            Log.d("NotificationPacketListener", "processPacket() pushType=" + pushType);
            Log.d("NotificationPacketListener", "processPacket() msgType=" + msgType);
            Log.d("NotificationPacketListener", "processPacket() appSeq=" + appSeq);
            Log.d("NotificationPacketListener", "processPacket() version=" + version);

            // show notification
            if ("push".equals(msgType) || "msg".equals(msgType))
            {
                NotificationHelper.showNotification(service, feed, appid, userId, pushType);
            }

            // send back that notification push received
            if (("push".equals(msgType) || "msg".equals(msgType))
                    && service.getConnectionManager() != null)
            {
                PushRegistration registration = new PushRegistration();
                registration.appId = appid;

                AppPushCount count = new AppPushCount();
                count.setAppId(appid);
                // Each packet reports a count of "1" for its own appId only; counts are not added
                // up here.
                count.setPushCount("1");
                registration.pushCounts = new ArrayList<AppPushCount>();
                registration.pushCounts.add(count);

                final PushRegistrationBuilder builder = new PushRegistrationBuilder(service);
                builder.setRegistration(registration);
                BaseOperation op = builder.build();
                service.getConnectionManager().submit(op);
            }
        }
        else
            if (packet instanceof org.jivesoftware.smack.d.i)
            {
                org.jivesoftware.smack.d.i conditionPacket = (org.jivesoftware.smack.d.i)packet;
                Log.d("NotificationPacketListener", "processPacket() condition="
                        + conditionPacket.a());
                String cond = conditionPacket.a();
                // Everything after the first underscore, with any further underscores turned into
                // dots, becomes the host: a_b_c gives b.c; with no underscore, indexOf is -1 and
                // the whole string is used.
                String pushAddr = cond.substring((cond.indexOf("_") + 1)).replace("_", ".");

                // The stored host is the address that XmppClientStack.connect saved after
                // connecting, so a restart happens only when the server names a different address.
                if (!pushAddr.equals(PushPreferences.getHost(service)))
                {
                    // PushConfig.host and the stored preference are both set before the service is
                    // restarted with flag 1.
                    PushConfig.host = pushAddr;
                    PushPreferences.setHost(service, pushAddr);
                    Intent it = new Intent();
                    it.setAction("com.ralsadex.push.android.service.action.PUSH_SERVICE");
                    it.putExtra("flag", 1);
                    it.setPackage(service.getPackageName());
                    service.startService(IntentResolver.resolveExplicitIntent(service, it));
                }
            }

    }

}
