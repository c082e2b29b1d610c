/*
 * Records from the microphone to measure loudness rather than to keep audio; output goes to
 * /dev/null unless another path is given. startRecording prepares and starts a MediaRecorder and
 * begins a loop that reads the peak amplitude every 120 ms. Each peak becomes a decibel value that
 * getAmplitude returns. stopRecording ends the loop, releases the recorder and returns how long it
 * ran. The recorder field being non-null is what keeps both the loop and stopRecording working.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class RecordManager {
	private MediaRecorder recorder;
	private final String tag = "RecordManager";
	private String outputFile = "/dev/null";
	private long startTime, endTime;

	private int maxAmplitude;

	private int decibel;

	public RecordManager() {
		this("/dev/null");
	}

	public RecordManager(String outputFile) {
		this.outputFile = outputFile;
	}

	public void startRecording() {
		if (recorder == null) {
			recorder = new MediaRecorder();
		}
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(outputFile);
			// Caps the recording at 1000 * 60 * 10 = 600000 ms, which is ten minutes.
			recorder.setMaxDuration(1000 * 60 * 10);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			sampleAmplitude();
			Log.i("ACTION_START", "startTime" + startTime);
		} catch (IllegalStateException e) {
			Log.i(tag, "call startAmr(File mRecAudioFile) failed!"
					+ e.getMessage());
			// On a failed setup the recorder is released and nulled, so no sampling loop starts
			// and a later stopRecording returns 0.
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			Log.i(tag, "call startAmr(File mRecAudioFile) failed!"
					+ e.getMessage());
			recorder.release();
			recorder = null;
		}
	}

	public long stopRecording() {
		if (recorder == null) {
			return 0;
		}
		endTime = System.currentTimeMillis();
		Log.i("ACTION_END", "endTime" + endTime);
		try {
			// stop can throw when recording never really began; the exception is logged and
			// teardown still runs.
			recorder.stop();
		} catch (IllegalStateException e) {
			Log.i(tag, "before start() or after stop()" + e.getMessage());
		}
		handler.removeCallbacks(sampleRunnable);
		recorder.reset();
		recorder.release();
		recorder = null;
		Log.i("ACTION_LENGTH", "Time" + (endTime - startTime));

		return (endTime - startTime);
	}

	/**
	 * Bound to the looper of the thread that builds this object, which is where the sampling loop
	 * runs.
	 */
	private final Handler handler = new Handler();
	private Runnable sampleRunnable = new Runnable() {
		@Override
		public void run() {
			sampleAmplitude();
		}

	};
	private int referenceAmplitude = 600;
	private int sampleIntervalMs = 120;

	// Converts the peak amplitude to decibels relative to referenceAmplitude
	// and schedules the next sample.
	private void sampleAmplitude() {
		if (recorder != null) {
			maxAmplitude = recorder.getMaxAmplitude();
			Log.i(tag, "基准：" + maxAmplitude);
			if ((maxAmplitude / referenceAmplitude) > 1) {
				// Integer division truncates the ratio first. A peak of 6000 gives 6000 / 600 = 10
				// and 20 * log10(10) = 20 dB. A peak of 1800 gives 3 and about 9.5, stored as 9.
				// Any peak below 1200 gives a ratio of 0 or 1 and so 0 dB.
				decibel = (int) (20 * Math.log10((maxAmplitude / referenceAmplitude)));
				Log.i(tag,
						"分贝值："
								+ decibel
								+ "     "
								+ Math.log10((maxAmplitude / referenceAmplitude)));
			} else {
				decibel = 0;
			}
			handler.postDelayed(sampleRunnable, sampleIntervalMs);
		}
	}

	public int getAmplitude() {
		return decibel;
	}
}
