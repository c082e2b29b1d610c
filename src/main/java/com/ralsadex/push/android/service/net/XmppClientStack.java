/*
 * Owns one XMPP connection object, runs the connect, login, app-id reporting and disconnect steps
 * against it, and reports outcomes to a LoginCallback. connect must run first: it builds the
 * connection, registers NotificationParser and the packet listener, and stores the connected
 * address as the host. login then authenticates, adds the connection listener, registers the
 * packet listener a second time and reports the cached app ids. deactivate and sendAppIds both
 * send packet.f messages through the same connection.
 */
package com.ralsadex.push.android.service.net;

import android.util.Log;

import com.ralsadex.push.android.service.PushPreferences;
import com.ralsadex.push.android.service.PushService;

import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration$SecurityMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.v;

/**
 * Xmpp client
 * 
 */
public final class XmppClientStack
{
	private org.jivesoftware.smack.g listener;
	private org.jivesoftware.smack.k packetListener;

	public XmppClientStack(PushService service,
			org.jivesoftware.smack.g listener,
			org.jivesoftware.smack.k packetListener,
			LoginCallback callback) {
		super();
		this.service = service;
		this.listener = listener;
		this.packetListener = packetListener;
		this.callback = callback;
	}

	private v connection;
	private PushService service;
	private LoginCallback callback;

	/**
	 * connect to the server
	 * 
	 */
	public final void connect(String server,
			int port)
	{
		Log.d("XmppClientStack", "handleConnection() host=" + server + " port=" + port);

		// A new connection is built only when none exists or f() on the current one returns false;
		// otherwise connect does nothing and the callback is not called.
		if (connection == null || !connection.f())
		{
			final org.jivesoftware.smack.e connectionConfiguration = new org.jivesoftware.smack.e(
					server,
					port);
			connectionConfiguration.a(ConnectionConfiguration$SecurityMode.required);
			connectionConfiguration.b(true);
			connection = new v(
					connectionConfiguration);
			try
			{
				connection.v();
				org.jivesoftware.smack.c.c.a().a("tcl-notification", "androidpn:iq:notification",
						new NotificationParser());
				Log.d("XmppClientStack", "handleConnection() successfully");

				Log.d("XmppClientStack", "jdoe----------"
						+ connection.m.getInetAddress().getHostAddress());
				// Stores the host address string taken from connection.m, which
				// NotificationListener later compares with the hosts in redirect packets.
				PushPreferences.setHost(service, connection.m.getInetAddress().getHostAddress());
				org.jivesoftware.smack.b.c pf = new org.jivesoftware.smack.b.c(
						org.jivesoftware.smack.d.i.class);
				connection.a(packetListener, pf);

				if (callback != null)
				{
					callback.onConnectResult(1);
				}

			}
			catch (XMPPException e)
			{
				// Only XMPPException reports 0; any other exception from this block reaches the
				// caller of connect without a callback.
				if (callback != null)
				{
					callback.onConnectResult(0);
				}
				e.printStackTrace();
			}

		}

	}

	/**
	 * handle disconnect from server
	 * 
	 */
	public final void disconnect(String appKey,
			String userId)
	{
		Log.d("XmppClientStack", "handleDisconnection() channelId=" + appKey);
		// appKey and userId are only logged; nothing happens unless the connection exists and f()
		// returns true.
		if (connection != null && connection.f())
		{
			connection.i();
		}
	}

	/**
	 * login
	 * 
	 */
	public final void login(String appKey,
			String userId)
	{
		Log.d("XmppClientStack", "handleLogin() channelId=" + appKey);
		Log.d("XmppClientStack", "isAuthenticated() connection=" + connection);

		if (connection != null)
		{
			Log.d("XmppClientStack", "isAuthenticated() isConnected=" + connection.f());
			Log.d("XmppClientStack", "isAuthenticated() isAuthenticated=" + connection.p());
		}

		// authenticated needs a non-null connection with both f() and p() true; in every other
		// case a login is attempted.
		boolean authenticated = connection == null ? false : (connection
				.f() && connection.p());

		if (!authenticated)
		{

			try
			{
				// If connect never built a connection, this throws NullPointerException, which the
				// generic Exception handler below catches and reports as onLoginResult(0).
				connection.a(appKey, userId, "android");
				// add disconnect listener
				if (listener != null)
				{
					connection.a(listener);
				}

				org.jivesoftware.smack.b.c pf = new org.jivesoftware.smack.b.c(
						org.jivesoftware.smack.packet.f.class);
				connection.a(packetListener, pf);
				Log.d("XmppClientStack", "handleLogin() Log in successfully!");
				if (callback != null)
				{
					// sendAppIds runs inside the same try, so an exception from it is caught after
					// onLoginResult(1) has fired, and the callback then also receives 0.
					callback.onLoginResult(1);
				}
				
				// report the cached app ids after logging in
				sendAppIds(appKey);
				
			}
			catch (XMPPException e)
			{
				if (callback != null)
				{
					callback.onLoginResult(0);
				}
				e.printStackTrace();
			}
			catch (Exception e)
			{
				if (callback != null)
				{
					callback.onLoginResult(0);
				}
				e.printStackTrace();
			}

		}
		else
		{
			// report the cached app ids
			sendAppIds(appKey);
		}

	}

	private void sendPacket(org.jivesoftware.smack.packet.f notification)
	{
		// Requires a connection; if connect has not built one, this throws NullPointerException.
		connection.a(notification);

	}
        private void sendAppIds(String appKey)
        {
                List<String> appIds = PushPreferences.getAppIds(service);
                
                // send all cache appId
                if (appIds.size() != 0)
                {
                        // Joins the cached ids with commas and no trailing comma, so [a, b] gives
                        // a,b, which becomes the appId value alongside active 100; an empty list
                        // sends nothing.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < appIds.size(); i++)
                        {
                                if (i == (appIds.size() - 1))
                                {
                                        sb.append(appIds.get(i));
                                }
                                else
                                {
                                        sb.append(appIds.get(i) + ",");
                                }
                        }
                        
                        Log.e("kmt", "----" + sb.toString());
                        org.jivesoftware.smack.packet.f notification;
                        notification = new org.jivesoftware.smack.packet.f();
                        notification.c(
                                        "{'event':'0','active':'100','appId':'" + sb.toString() + "'}");

                        // Both addresses are set to appKey followed by the same fixed domain, the
                        // form deactivate also uses.
                        notification.p(appKey + "@pre.push.example");
                        notification.o(appKey + "@pre.push.example");
                        sendPacket(notification);
                }
        }
        public final void deactivate(String appKey,
                String appId)
        {
                org.jivesoftware.smack.packet.f notification;
                notification = new org.jivesoftware.smack.packet.f();
                // Same packet shape as sendAppIds, but with active -100 and a single appId instead
                // of a comma list.
                notification.c(
                                "{'event':'0','active':'-100','appId':'" + appId + "'}");
                notification.p(appKey + "@pre.push.example");
                notification.o(appKey + "@pre.push.example");
                sendPacket(notification);
        }

}
