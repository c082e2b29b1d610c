/*
 * Connection event handler that drives an optional ReconnectionEngine: a(Exception) starts it, b()
 * stops it, and a() only logs. Until setCallback supplies an engine, both calls are skipped, so
 * the listener can be registered before the engine exists.
 */
package com.ralsadex.push.android.service.net;

import android.util.Log;

import com.ralsadex.push.android.service.ReconnectionEngine;

public final class ConnectionListener implements org.jivesoftware.smack.g{
	private ReconnectionEngine callback;
	@Override
	public final void a() {
		Log.d("PersisitentConnectionListener", "connectionClosed");
	}

	@Override
	public final void a(Exception e) {
		Log.d("PersisitentConnectionListener", "connectionClosedOnError");
                if(callback != null)
                {
                    callback.start();
                }
	}

	@Override
	public final void b() {
		Log.d("PersisitentConnectionListener", "reconnectionSuccessful");
                if(callback != null)
                {
                    callback.stop();
                }
	}
        public void setCallback(ReconnectionEngine callback) {
                this.callback = callback;
        }
	
}
