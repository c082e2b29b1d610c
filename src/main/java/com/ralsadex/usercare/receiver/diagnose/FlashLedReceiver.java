/*
 * Lights the flash LED as a hardware check and reports pass if it could be turned on, fail if not.
 * startTest turns the torch on through CameraManager torch mode on Marshmallow or later. On older
 * releases it uses the legacy Camera in torch flash mode with a running preview. It then posts
 * stopRunnable on the main looper. When that runs, onFinish turns the torch off, puts the earlier
 * flash mode back and reports the result. onInterrupt does the same teardown without reporting.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.config.SkillResources;

public class FlashLedReceiver extends BaseTestReceiver {

	private Camera camera;
	/**
	 * Set only when the whole torch call chain ran without an exception; it picks both the stop
	 * delay and pass versus fail.
	 */
	private boolean torchOn = false;
	private Handler handler;
	/**
	 * Flash mode in effect before the test, saved only when it was not already torch, so stopTorch
	 * puts it back only when this test changed it.
	 */
	private String flashMode;
	private Runnable stopRunnable;
	/**
	 * Camera id passed to setTorchMode; the torch path always uses this single id.
	 */
	private final String torchId = "0";

	public FlashLedReceiver(int cmdID) {

		handler = new Handler(Looper.getMainLooper());
		stopRunnable = new Runnable() {
			@Override
			public void run() {
				onFinish();
			}

		};
		this.cmdID = cmdID;
	}

	private CameraManager cameraManager;

	@Override
	protected void startTest() {
		// Frees a legacy camera handle left from an earlier run before this run calls Camera.open
		// again.
		releaseCamera();

		NLog.i("FlashLEDReceiver", "_start_test");
		try {
			if (SkillResources.isMarshmallowOrLater()) {
				cameraManager = (CameraManager) GlobalContext.getInstance()
						.getSystemService(Context.CAMERA_SERVICE);
				cameraManager.setTorchMode(torchId, true);
			} else {
				camera = Camera.open();
				NLog.i("FlashLEDReceiver", " mCamera " + camera);
				Camera.Parameters param = camera.getParameters();

				if (!Camera.Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode())) {
					flashMode = param.getFlashMode();
					param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(param);

					camera.startPreview();

				}
				NLog.i("FlashLEDReceiver", " turning on ");
			}

			torchOn = true;
		} catch (Exception e) {
			NLog.i("FlashLEDReceiver", " can't open camera ");
			NLog.i("FlashLEDReceiver", " Flash LED open failed ");
			torchOn = false;
		}
		// A lit torch stays on for 2000 ms before onFinish; on failure the 100 ms delay ends the
		// test almost at once with a fail.
		long delay = (torchOn ? 2000 : 100);
		handler.postDelayed(stopRunnable, delay);
	}

	@Override
	protected void onFinish() {
		NLog.i("FlashLEDReceiver", " onFinish ... ");
		stopTorch();

		if (torchOn) {
			reportPass(cmdID);

		} else {
			reportFail(cmdID);
		}

	}

	@Override
	protected void onInterrupt() {
		stopTorch();
	}

	private void stopTorch() {
		NLog.i("FlashLEDReceiver", " cancel ... ");
		try {
			if (SkillResources.isMarshmallowOrLater()) {
				if (cameraManager != null) {
					cameraManager.setTorchMode(torchId, false);
				}
			}
		} catch (Exception e) {
			NLog.e("FlashLEDReceiver", e);
		}

		// Restore the flash mode that was active before the test
		if (camera != null && !TextUtils.isEmpty(flashMode)) {
			Camera.Parameters param = camera.getParameters();
			param.setFlashMode(flashMode);
			camera.setParameters(param);
		}
		// Drops a pending stopRunnable, so an interrupt before the delay runs out produces no
		// report.
		handler.removeCallbacks(stopRunnable);
		releaseCamera();
	}
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
