/*
 * Reports live microphone loudness while the test runs. startTest starts RecordManager and a
 * VolumeSampler thread, which sends each reading as a Double in a MSG_VOLUME_CHANGED message.
 * VolumeHandler runs on the looper of the thread that built the receiver and passes the value to
 * reportValue. onFinish clears running so the loop ends, drops queued messages and stops
 * recording.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.os.Handler;
import android.os.Message;

public class VolumeReceiver extends BaseTestReceiver {

	private static final int MSG_VOLUME_CHANGED = 0x10001;
	private Handler handler;
	private RecordManager recordManager;
	/**
	 * volatile because the sampler thread reads it while onFinish writes it from another thread.
	 */
	private volatile boolean running = false;

	public VolumeReceiver(int cmdID) {
		this.cmdID = cmdID;
		handler = new VolumeHandler();

		recordManager = new RecordManager();
	}

	private class VolumeHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int id = msg.what;
			double volume = (Double) msg.obj;
			if (id == MSG_VOLUME_CHANGED) {
				reportValue(volume);
			}
		}
	}

	@Override
	protected void startTest() {
		recordManager.startRecording();
		running = true;
		new VolumeSampler().start();
	}

	@Override
	protected void onFinish() {
		running = false;
		handler.removeMessages(MSG_VOLUME_CHANGED);
		recordManager.stopRecording();
	}

	// Posts the current decibel level to the handler every 120 ms while running
	private class VolumeSampler extends Thread {
		@Override
		public void run() {
			super.run();
			while (running) {
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = MSG_VOLUME_CHANGED;
				msg.obj = (double) recordManager.getAmplitude();
				handler.sendMessage(msg);
			}
		}
	}
}
