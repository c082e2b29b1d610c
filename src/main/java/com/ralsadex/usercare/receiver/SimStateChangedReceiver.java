/*
 * Reacts to SIM state changes. The first time the SIM becomes ready in this process, it starts
 * NPSActivateService. It then starts the e-card notify service when the network is up, or passes
 * the current subscriber id to EcardNotifyHelper when it is not. A removed SIM cancels all e-card
 * alarms.
 */
package com.ralsadex.usercare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.service.NPSActivateService;
import com.ralsadex.usercare.service.ecard.EcardNotifyHelper;
import com.ralsadex.usercare.service.ecard.EcardNotifyIntentService;
import com.ralsadex.usercare.util.FeatureSwitches;
import com.ralsadex.usercare.util.ServiceStarter;

public class SimStateChangedReceiver extends BroadcastReceiver {
	private static final String tag = SimStateChangedReceiver.class.getSimpleName();
	/**
	 * Static, so it lasts for the process and is never cleared here; a SIM removed and reinserted
	 * in the same process does not trigger activation again.
	 */
	private static boolean simActivated = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("android.intent.action.SIM_STATE_CHANGED".equals(action)){
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			NLog.i("======NPS","Sim card state changed! State: "+simState);
			if(simState == TelephonyManager.SIM_STATE_READY && !simActivated){
				simActivated = true;
				startActivationService(context);

				if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
					startEcardNotifyService(context);
				} else {
					EcardNotifyHelper.handleSubscriberChange(context, AppEnvironment.getSubscriberId());
				}
			}else if(simState == TelephonyManager.SIM_STATE_ABSENT){
				EcardNotifyHelper.cancelAllAlarms(context);
			}
		}
	}

	private void startActivationService(Context context){
		Intent activateNPSService = new Intent(context,NPSActivateService.class);
		ServiceStarter.startService(context,activateNPSService);
	}

	/**
	 * 开启拉取电子保单通知信息Service
	 * @param context
	 */
	private void startEcardNotifyService(Context context) {
		// With the e-warranty switch off nothing is started, while the offline path above still
		// calls EcardNotifyHelper.
		if(FeatureSwitches.isEwarrantyDisplayEnabled()) {
			Intent realIntent = new Intent(EcardNotifyIntentService.ACTIVE_ACTION);
			realIntent.setPackage(context.getPackageName());
			ServiceStarter.startService(context, realIntent);
		}
	}

}
