package com.ralsadex.usercare.receiver.diagnose;

/**
 * Both flags start false. Subclasses supply onResult, start, stop and release.
 */
public abstract class DiagnoseTest {

	public DiagnoseTest() {
		this.finished = false;
	}

	public boolean finished = false;
	public boolean started = false;

	public abstract void onResult(
			BaseTestReceiver.ResultCallback callback);

	public abstract void start();

	public abstract void stop();

	public abstract void release();

}
