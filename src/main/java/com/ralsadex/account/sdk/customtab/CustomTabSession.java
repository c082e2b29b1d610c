/*
 * Manages one Custom Tabs service connection. Binding picks a browser package through
 * CustomTabPackageHelper. The connected client arrives in onClientConnected and is warmed up, and
 * a session is made lazily from that client so that mayLaunchUrl can prepare a URL ahead of
 * launch. disconnect and unbindCustomTabService drop the client and session, so getSession returns
 * null and mayLaunchUrl returns false until another client connects.
 */
package com.ralsadex.account.sdk.customtab;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * 用于单次连接的一个custom tab session
 */

public final class CustomTabSession implements ServiceConnectionCallback

{
    /**
     * Set only by onClientConnected; while it is null no session can be created.
     */
    private CustomTabsClient client;
    /**
     * Cached session, created from client on first use by getSession and cleared whenever the
     * client goes away.
     */
    private CustomTabsSession session;
    private ConnectionCallback listener;
    /**
     * Non-null only between bindCustomTabService and unbindCustomTabService, so unbinding happens
     * at most once per bind.
     */
    private CustomTabsServiceConnection connection;

    /**
     * 解绑定服务
     */
    private void unbindCustomTabService(Activity context)

    {
        if (connection != null)

        {
            context.unbindService(connection);
            client = null;
            session = null;
            connection = null;
        }
    }

    @Override
    public final void disconnect()

    {
        client = null;
        session = null;
    }

    @Override
    public final void onClientConnected(CustomTabsClient client)

    {
        this.client = client;
        // Warm-up is requested as soon as the client arrives, so later launches find the browser
        // process ready.
        this.client.warmup(0L);
    }

    /**
     * 启动一个CustomTab
     */
    private static void launchCustomTab(Activity activity, CustomTabsIntent builder, Uri uri,
                                        CustomTabFallback fallback)
    {
        // A null package means no browser offers the Custom Tabs service; the caller's fallback
        // then opens the URI instead.
        String packageName = CustomTabPackageHelper.getPackageNameToUse(activity);
        if (packageName == null)
        {
            fallback.openUri(activity, uri);
        } else
        {
            // Pinning the intent to the chosen package makes the tab open in that browser rather
            // than through a chooser.
            builder.intent.setPackage(packageName);
            builder.launchUrl(activity, uri);
        }
    }

    private void setConnectionCallback(ConnectionCallback listener)
    {
        this.listener = listener;
    }

    /**
     * 使用给出的url创建一个 mayLaunchUrl 请求 到当前的session
     */
    private boolean mayLaunchUrl(Uri uri, Bundle extras,
                                 List otherLikelyBundles)
    {
        if (client == null)
        {
            return false;
        }
        if (getSession() != null)
        {
            return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
        } else
        {
            return false;
        }
    }

    /**
     * 获取当前session，没有时通过client新建
     */
    private CustomTabsSession getSession()
    {
        if (client == null)
        {
            session = null;
        } else if (session == null)
        {
            // The session is created only once per client and reused until disconnect or unbind
            // resets it.
            session = client.newSession(null);
        }
        return session;
    }

    /**
     * 绑定custom tab service
     */
    private void bindCustomTabService(Activity context)

    {
        // Binding is skipped while a client is already held, so repeated calls do not open a
        // second connection.
        if (client != null)
        {
            return;
        }
        String packageName = CustomTabPackageHelper.getPackageNameToUse(context);
        if (packageName == null)
        { //没有安装custom tab
            return;
        }
        // This object is handed to the connection as its ServiceConnectionCallback.
        connection=new TabServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(context, packageName, connection);
    }

}
