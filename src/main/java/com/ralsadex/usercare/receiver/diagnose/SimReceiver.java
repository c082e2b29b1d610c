/*
 * Checks whether a SIM card is present. startTest reads hasIccCard once, reports pass when a card
 * is there and in progress when not, and marks the test finished. onFinish reports again from the
 * same saved reading, turning the missing-card case into a fail.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.business.diagnose.util.TracabilityStruct;

public class SimReceiver extends BaseTestReceiver {
	private final String tag = "SIMReceiver";
	private TelephonyManager telephonyManager = null;
	private TracabilityStruct tracability;
	private boolean simDetected = false;
	private String simStatus = "";
	private String simInfo = "";

	private String simNote = "";

	/**
	 * Written by startTest and read by onFinish, so onFinish depends on startTest having run
	 * first.
	 */
	private boolean simPresent;

	public SimReceiver(int cmdID) {
		super();
		this.cmdID = cmdID;

		try {
			// A failure while building it is only logged and leaves tracability null.
			tracability = new TracabilityStruct();

		} catch (Exception e) {
			NLog.d(tag, e.toString());
		}
	}

	@Override
	protected void startTest() {
		NLog.i(tag, "SIM_start_test");
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		simPresent = telephonyManager.hasIccCard();
		if (simPresent) {
			simDetected = true;
			simStatus = "SIM card is detected";
			reportPass(cmdID);
		} else {
			simStatus = "SIM card is missing";
			reportInProgress(cmdID);
		}

		NLog.i(tag, "ALEX.MILLER\n Single Sim Card Mode = %s", simStatus);

		finished = true;
	}

	@Override
	protected void onFinish() {
		NLog.i(tag, " onFinish");
		if (simPresent) {
			reportPass(cmdID);
		} else {
			reportFail(cmdID);
		}
	}

}
