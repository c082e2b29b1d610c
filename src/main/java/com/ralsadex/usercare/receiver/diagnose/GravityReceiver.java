/*
 * Checks the accelerometer by waiting for one sensor event. The first event passes the test, while
 * no sensor, a refused registration or the timeout message fails it. startTest registers this
 * object as the listener and arms a what=1 message on timeoutHandler. Whichever of onSensorChanged
 * and the timeout comes first calls onFinish. onFinish removes the message and unregisters the
 * listener before reporting, so the other path cannot report as well.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.framework.log.NLog;

public class GravityReceiver extends BaseTestReceiver implements
		SensorEventListener {

	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean gravityDetected;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the receiver, so the
	 * timeout runs on that thread.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onFinish();
		}
	};

	public GravityReceiver(int cmdID) {
		this.cmdID = cmdID;
	}

	@Override
	protected void startTest() {
		NLog.i("GravityReceiver", "Vibrator_start_test");
		// Cleared on each start so a reading from an earlier run cannot pass this one.
		gravityDetected = false;

		// The manager is fetched once and kept across runs.
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			NLog.e("GravityReceiver", " GSensor opened : " + sensor.getName());
			boolean result = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			if (result) {
				// Fail the test if no sensor event arrives within 3 seconds
				timeoutHandler.sendEmptyMessageDelayed(1, 3000);
			} else {
				gravityDetected = false;
				onFinish();
			}
		} else {
			gravityDetected = false;
			onFinish();
		}
	}

	@Override
	protected void onInterrupt() {
		super.onInterrupt();
		if (timeoutHandler.hasMessages(1)) {
			timeoutHandler.removeMessages(1);
		}
		stopSensor();
	}

	@Override
	protected void onFinish() {
		if (timeoutHandler.hasMessages(1)) {
			timeoutHandler.removeMessages(1);
		}
		stopSensor();
		NLog.i("GravityReceiver", " onFinish ... ");
		if (gravityDetected) {
			reportPass(cmdID);
		} else {
			reportFail(cmdID);
		}
	}

	/**
	 * Also marks the test finished, whether or not a listener had been registered.
	 */
	void stopSensor() {
		if ((this.sensorManager != null) && (this.sensor != null)
				&& (this.sensorManager != null)) {
			sensorManager.unregisterListener(this, sensor);
		}
		finished = true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		NLog.e("GravityReceiver", "Grivaty sensor X:" + x + "\ny:" + y
				+ "\nz:" + z);
		// Any single reading counts; the axis values are only logged, never checked against a
		// range.
		gravityDetected = true;
		onFinish();
		timeoutHandler.removeMessages(1);
		stopSensor();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
