/*
 * Checks that a camera can be opened. startTest releases any camera left open and runs
 * CameraOpenTask, which opens the camera on a background thread and closes it right away.
 * onPostExecute then reports pass if the open succeeded and fail otherwise, unless onInterrupt has
 * set cancelled. Every path ends in releaseCamera, which clears the static camera field.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

public class CameraReceiver extends BaseTestReceiver {
    /**
     * Static, so every instance shares it; releaseCamera locks on the class before releasing and
     * clearing it.
     */
    private static Camera camera = null;
    private int cameraId = 0;
    private CameraOpenTask openTask = null;
    private boolean cancelled = false;

    public CameraReceiver(int cameraId, int cmdID) {
        this.cameraId = cameraId;
        this.cmdID = cmdID;
    }

    @Override
    protected void startTest() {
        // Frees any camera a previous run left open before opening a new one.
        this.releaseCamera();
        this.cancelled = false;
        this.openTask = null;
        this.openTask = new CameraOpenTask();
        this.openTask.execute(new Void[0]);
    }

    @Override
    protected void onInterrupt() {
        super.onInterrupt();
        this.openTask = null;
        // Makes handleResult skip its report if the background open finishes after the interrupt.
        this.cancelled = true;
        this.onFinish();
    }

    @Override
    protected void onFinish() {
        Log.i("CameraReceiver", " onFinish ... ");
        this.finished = true;
        this.releaseCamera();
    }

    /**
     * Uses the no-argument Camera.open and releases the camera at once; an exception or a null
     * return counts as failure.
     */
    private boolean openFrontCamera() {
        boolean ret = false;

        try {
            camera = Camera.open();
            if (camera != null) {
                ret = true;
            }
        } catch (Exception e) {
        }

        this.releaseCamera();
        return ret;
    }

    /**
     * Same as openFrontCamera, but opens the camera with the given id.
     */
    private boolean openCamera(int id) {
        boolean ret = false;

        try {
            camera = Camera.open(id);
            if (camera != null) {
                ret = true;
            }
        } catch (Exception e) {
        }

        this.releaseCamera();
        return ret;
    }

    private void releaseCamera() {
        synchronized (CameraReceiver.class) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

    }

    class CameraOpenTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean openInBackground(Void... params) {
            Boolean result;
            // Id 0 goes through the no-argument open; any other id is opened by number.
            if (cameraId == 0) {
                Log.i("CameraReceiver", "front_camera_start_test");
                result = openFrontCamera();
            } else {
                Log.i("CameraReceiver", "back_camera_start_test");
                result = openCamera(cameraId);
            }

            return result;
        }

        /**
         * Runs on the main thread through onPostExecute; it reports and clears openTask only while
         * the test has not been cancelled.
         */
        protected void handleResult(Boolean isCameraOpen) {
            if (!cancelled) {
                if (isCameraOpen) {
                    reportPass(cmdID);
                } else {
                    reportFail(cmdID);
                }

                openTask = null;
                onFinish();
            }

        }

        @Override
        protected Boolean doInBackground(Void[] objects) {
            return openInBackground(objects);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            handleResult(aBoolean);
        }

        public CameraOpenTask() {
        }
    }
}
