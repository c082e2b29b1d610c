/*
 * Checks the vibration motor by running a three-second pattern. It reports pass unless the device
 * has no vibrator or vibrate throws. startTest either finishes at once with a fail or starts the
 * pattern and posts stopRunnable for 3000 ms on the main looper. onFinish reports first, then
 * stopVibrator cancels the motor and the pending runnable. onInterrupt stops an unfinished run
 * without reporting.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.ralsadex.framework.log.NLog;

public class VibratorReceiver extends BaseTestReceiver {
	private Vibrator vibrator = null;
	/**
	 * With repeat -1 the first entry is the delay before starting, after which on and off
	 * alternate: wait 500, on 500, off 500, on 500, off 500, on 500, 3000 ms in all, the same as
	 * the stop delay.
	 */
	private long[] pattern = { 500, 500, 500, 500, 500, 500 };
	/**
	 * Starts true and is only ever cleared inside this object, never set back.
	 */
	private boolean vibratorAvailable = true;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			onFinish();
		}
	};

	public VibratorReceiver(int cmdID) {
		this.cmdID = cmdID;
	}

	@Override
	protected void startTest() {
		NLog.i("VibratorReceiver", "ALEX.MILLER\nVibrator_start_test");
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		NLog.i("VibratorReceiver",
				"ALEX.MILLER\n no vibrator " + vibrator.hasVibrator());
		if (!vibrator.hasVibrator()) {
			vibratorAvailable = false;
			NLog.i("VibratorReceiver", "ALEX.MILLER\n has no vibrator");
			onFinish();
		} else {
			vibrate();
			handler.postDelayed(stopRunnable, 3000);
		}
	}

	@Override
	protected void onFinish() {
		NLog.i("VibratorReceiver", "ALEX.MILLER\n onFinish ... ");
		finished = true;
		if (vibratorAvailable) {
			reportPass(cmdID);
		} else {
			reportFail(cmdID);
		}

		stopVibrator();
	}

	@Override
	protected void onInterrupt() {
		if (!finished) {
			stopVibrator();
			started = true;
		}
	}

	void stopVibrator() {
		if (vibrator != null) {
			vibrator.cancel();
		}

		handler.removeCallbacks(stopRunnable);
		finished = true;
	}

	void vibrate() {
		NLog.i("VibratorReceiver", "ALEX.MILLER\n update ...");
		try {
			vibrator.vibrate(pattern, -1);
		} catch (Exception e) {
			vibratorAvailable = false;
			NLog.i("VibratorReceiver", "ALEX.MILLER\n has no vibratoring ...");
		}

	}
}
