/*
 * Receives connect and login results from XmppClientStack, where code 1 means success and 0 means
 * failure. A failed connect to any host other than the built-in default stores that default as the
 * host and restarts PushService with flag 1. A successful login stops the ReconnectionEngine,
 * clears ServiceControl.loginPending, and then cancels and schedules ServiceControl.
 */
package com.ralsadex.push.android.service.net;

import android.content.Intent;

import com.ralsadex.push.android.service.PushConfig;
import com.ralsadex.push.android.service.PushPreferences;
import com.ralsadex.push.android.service.PushService;
import com.ralsadex.push.android.service.ReconnectionEngine;
import com.ralsadex.push.android.service.ServiceControl;
import com.ralsadex.push.android.service.intent.IntentResolver;

public final class LoginCallbackHandler implements LoginCallback
{

	private PushService service;
	private ReconnectionEngine callback;

	public LoginCallbackHandler(PushService service) {
		this.service = service;
	}

	@Override
	public final void onConnectResult(int code)
	{
		// reconnect to the default address
		if (code != 1 && !"push.example".equals(PushConfig.host))
		{
			// Only the stored preference changes here; PushConfig.host keeps its old value.
			PushPreferences.setHost(service, "push.example");
			Intent it = new Intent();
			it.setAction("com.ralsadex.push.android.service.action.PUSH_SERVICE");
			it.putExtra("flag", 1);
			it.setPackage(service.getPackageName());
			service.startService(IntentResolver
					.resolveExplicitIntent(service,it));
		}
	}

	@Override
	public final void onLoginResult(int code)
	{
		if (code == 1)
		{
                        // callback is null until setCallback is called, and in that case the
                        // engine is left alone.
                        if(callback != null)
                        {
                                callback.stop();
                        }
			                               
			ServiceControl.getInstance(service);
			ServiceControl.loginPending = false;
			ServiceControl.getInstance(service).cancel();
			ServiceControl.getInstance(service).schedule();
		}
	}
        public void setCallback(ReconnectionEngine callback) {
                this.callback = callback;
        }
}
