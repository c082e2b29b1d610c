/*
 * Reports the storage card state for this command in one step when the test starts. startTest asks
 * SDCardStateUtils for the final state only when the first card is mounted. updateSdState then
 * maps that state to a report: not mounted or WRONG give in progress, the three read-write states
 * give pass, and every other state gives fail. onFinish only logs.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.util.Log;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SDCardStateUtils;
import com.ralsadex.usercare.app.AppEnvironment;

public class SdCardReceiver extends BaseTestReceiver {
	private final String tag = "SdCardTAG";
	private SDCardStateUtils.SdFinalState sdState;

	public SdCardReceiver(int cmdId) {
		super();
		cmdID = cmdId;
	}

	protected void startTest() {

		if (SDCardStateUtils.isFirstSdcardMounted()) {
			sdState = SDCardStateUtils
					.getSdcardFinalState(AppEnvironment.getAppContext());
			Log.d(tag, "get second sd card state");
		} else {
			sdState = SDCardStateUtils.SdFinalState.FIRST_NOT_MOUNTED;
			Log.d(tag, "first sd card is not mounted");
		}
		updateSdState();

	}

	protected void onFinish() {
		NLog.i("SdCardTAG", " onFinish ... ");
	}

	private void updateSdState() {

		Log.d(tag, "update sd card state");
		if ((sdState == SDCardStateUtils.SdFinalState.FIRST_NOT_MOUNTED)
				|| (sdState == SDCardStateUtils.SdFinalState.WRONG)) {
			reportInProgress(cmdID);
		} else if ((sdState == SDCardStateUtils.SdFinalState.MOVED_DATA_RW)
				|| (sdState == SDCardStateUtils.SdFinalState.PUBLIC_RW)
				|| (sdState == SDCardStateUtils.SdFinalState.SECOND_RW)) {
			reportPass(cmdID);
		} else {
			reportFail(cmdID);
		}
	}

}
