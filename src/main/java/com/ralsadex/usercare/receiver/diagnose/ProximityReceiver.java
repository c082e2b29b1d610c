/*
 * Streams proximity readings to the result callback while the listener stays registered. startTest
 * takes the default proximity sensor and reports fail at once when it is missing or registration
 * is refused. Otherwise no pass or fail is reported here: each reading is logged and passed on
 * through forwardSensorEvent, and teardown is left to SensorReceiver.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.ralsadex.framework.log.NLog;

import java.util.Arrays;

public class ProximityReceiver extends SensorReceiver {

	public ProximityReceiver(int cmdId) {
		super();
		this.cmdID = cmdId;
	}

	@Override
	protected void startTest() {
		// Fetched again after each finish, because SensorReceiver.onFinish sets sensorManager to
		// null.
		if (sensorManager == null) {
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}

		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null) {
			boolean result = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			if (!result) {
				reportFail(cmdID);
				NLog.e("ProximityReceiver", "ProximitySensor register failed.");
			}
		} else {
			reportFail(cmdID);
		}
	}

	@Override
	protected void handleSensorEvent(SensorEvent event) {
		NLog.i("ProximityReceiver",
				"Proximity changed: "
						+ Arrays.asList(new float[][] { event.values }));
		forwardSensorEvent(event);
	}

	@Override
	protected void handleAccuracyChanged(Sensor sensor, int accuracy) {
		NLog.i("ProximityReceiver", "Proximity changed: %d", accuracy);
	}
}
