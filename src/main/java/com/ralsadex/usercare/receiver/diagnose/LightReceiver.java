/*
 * Streams ambient light readings to the result callback for as long as the listener stays
 * registered. startTest registers on the default light sensor and reports fail at once when there
 * is none or registration is refused. Each reading is logged and handed to forwardSensorEvent, and
 * unregistration is left to SensorReceiver.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.ralsadex.framework.log.NLog;

import java.util.Arrays;

public class LightReceiver extends SensorReceiver {

	public LightReceiver(int cmdID) {
		this.cmdID = cmdID;
	}

	@Override
	protected void startTest() {
		// SensorReceiver.onFinish nulls sensorManager, so a run after a finish fetches the service
		// again here.
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}

		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (sensor != null) {
			boolean result = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			if (!result) {
				reportFail(cmdID);
				NLog.e("LightReceiver", "LightSensor register failed.");
			}
		} else {
			reportFail(cmdID);
		}
	}

	@Override
	protected void handleSensorEvent(SensorEvent event) {
		NLog.i("LightReceiver",
				"Light ambient changed: "
						+ Arrays.asList(new float[][] { event.values }));
		forwardSensorEvent(event);
	}

	@Override
	protected void handleAccuracyChanged(Sensor sensor, int accuracy) {
		NLog.i("LightReceiver", "Light accuracy changed: %d", accuracy);
	}
}
