/*
 * Checks that the orientation sensor delivers data. startTest registers this object as a listener
 * and arms a 3-second timeout message. The first reading sets gotReading and calls onFinish; if no
 * reading comes, the timeout calls onFinish instead. onFinish removes the pending timeout,
 * unregisters the listener and reports pass when a reading arrived and fail otherwise. onInterrupt
 * does the same cleanup without reporting.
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

public class CompassReceiver extends BaseTestReceiver implements SensorEventListener {
    // Ends the test when no sensor reading arrives in time
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NLog.i("CompassReceiver", "ALEX.MORGAN\n" + "msg arrived");
            onFinish();
        }
    };
    String instructions = "compass" + " test start : \n" + " move the phone in an 8 shape";
    /**
     * Static and fetched once, so all instances share one SensorManager.
     */
    private static SensorManager sensorManager;
    private Sensor sensor;
    private boolean gotReading;

    public CompassReceiver(int cmdID) {
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        NLog.i("CompassReceiver", "ALEX.MORGAN\n" + "CompassReceiver_start_compass");
        gotReading = false;
        if (sensorManager == null) {
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
        }
        sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // With no orientation sensor nothing is registered, no timeout is armed and no result is
        // reported.
        if (sensor != null) {
            if (!sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL)) {
                NLog.i("CompassReceiver", "ALEX.MORGAN\n" + " register listener for sensor "
                        + sensor.getName() + " failed");
                onFinish();
            } else {
                // If no reading arrives within 3000 ms, message 1 triggers onFinish, which reports
                // fail because gotReading is still false.
                timeoutHandler.sendEmptyMessageDelayed(1, 3000);
                NLog.i("CompassReceiver", "ALEX.MORGAN\n" + " register listener for sensor "
                        + sensor.getName() + " success");
            }
        }
    }

    @Override
    protected void onInterrupt() {
        super.onInterrupt();
        if (timeoutHandler.hasMessages(1))
            timeoutHandler.removeMessages(1);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    @Override
    protected void onFinish() {
        // Removing the pending message ensures the timeout cannot call onFinish again after a
        // reading has ended the test.
        if (timeoutHandler.hasMessages(1))
            timeoutHandler.removeMessages(1);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        reportResult();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        NLog.e("CompassReceiver", "ALEX.MORGAN\nis compass:" + (event.sensor.getType() == Sensor.TYPE_ORIENTATION));
        NLog.e("CompassReceiver", "ALEX.MORGAN\n" + "Compass sensor X:" + x +
                "\ny:" + y + "\nz:" + z);
        // The first reading passes the test; its values are only logged.
        gotReading = true;
        onFinish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void reportResult() {
        if (gotReading) {
            reportPass(cmdID);
        } else {
            reportFail(cmdID);
        }
    }

}
