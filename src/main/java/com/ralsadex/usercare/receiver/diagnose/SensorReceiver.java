/*
 * Base class for tests that stream sensor readings: it is the SensorEventListener and routes each
 * reading and accuracy change to the subclass hooks. Subclasses can pass readings on to
 * resultCallback through forwardSensorEvent. Subclasses fill sensorManager and sensor in
 * startTest. onFinish unregisters the listener and clears both fields, and onInterrupt runs that
 * same teardown after the base interrupt.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralsadex.framework.log.NLog;

public abstract class SensorReceiver extends BaseTestReceiver implements
		SensorEventListener {
	protected SensorManager sensorManager;
	protected Sensor sensor;

	protected void forwardSensorEvent(SensorEvent event) {
		// Readings are dropped while no callback is set.
		if (resultCallback != null) {
			resultCallback.onSensorEvent(event);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		NLog.i("======SensorEventListener", "onSensorChanged");
		handleSensorEvent(event);
	}

	protected abstract void handleSensorEvent(SensorEvent event);

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		NLog.i("======SensorEventListener", "onAccuracyChanged");
		handleAccuracyChanged(sensor, accuracy);
	}

	protected abstract void handleAccuracyChanged(Sensor sensor, int accuracy);

	@Override
	protected void onInterrupt() {
		super.onInterrupt();
		onFinish();
	}

	@Override
	protected void onFinish() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this, sensor);
			// Cleared so that the next startTest fetches the manager again.
			sensorManager = null;
		}
		if (sensor != null) {
			sensor = null;
		}
		NLog.i("======Diagnose sensor receiver", "Diagnose finished.");
	}
}
