/*
 * Runs an automatic hardware check driven by an animated SVG view. Through a CheckListener, the
 * view asks whether each check type is finished or already checked, and tells the activity when to
 * start a type. The activity answers with a DiagnoseController and per-type states stored in
 * LoginPrefs, and saves each result from onResult under its command id. A bright-screen wake lock
 * is held from onStart to onStop. On finish the check time is saved, and the first run opens
 * DiagnoseAutoActivity while later runs return result code 2.
 */
package com.ralsadex.usercare.ui.activity.check;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.core.DiagnoseController;
import com.ralsadex.usercare.business.diagnose.util.OldTimeStore;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.activity.diagnose.DiagnoseAutoActivity;
import com.ralsadex.usercare.ui.widget.MySVGView;
import com.ralsadex.usercare.util.LoginPrefs;
import com.ralsadex.usercare.util.svg.CheckListener;

public class CheckAutoActivity extends BaseActivity implements
		BaseTestReceiver.ResultCallback {
	private DiagnoseController diagnoser = new DiagnoseController();
	MySVGView svgView;
	PowerManager powerManager = null;
	/**
	 * monitor is this activity itself; onStart and onStop synchronize on it when acquiring and
	 * releasing the wake lock.
	 */
	private CheckAutoActivity monitor = CheckAutoActivity.this;
	PowerManager.WakeLock wakeLock = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		if (mEasyTracker != null)
			mEasyTracker.send(MapBuilder.createAppView().set("&cd", "硬件检测")
					.build());

		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setHomeButtonEnabled(true);
		getMDActionBar().setTitle(R.string.main_hardtest);
		initViews();
		svgView.startAnimation();
		// The session's start time is stored through OldTimeStore as the animation begins.
		OldTimeStore.setOldTime(DateFormatUtil.getCurrentTime());
	}

	@Override
	protected void onStart() {
		super.onStart();
		synchronized (monitor) {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The lock keeps the screen on at full brightness during the check. A new lock is
			// acquired on each onStart and released in the matching onStop.
			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock");
			wakeLock.acquire();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		svgView = (MySVGView) findViewById(R.id.svgView);

		svgView.setCheckOutListener(new CheckListener() {

			// onCheckDone sets startTime when a type starts; canUpdate measures the 20 second
			// timeout from it.
			long startTime = 0;

			@Override
			public boolean canUpdate(int checkType) {
				boolean isFinished = false;
				if (diagnoser.hasCommand() && diagnoser.isReady()) {
					NLog.i("CheckAutoActivity", "检测完成 " + checkType);
					isFinished = true;
				} else {
					NLog.i("CheckAutoActivity", "正在检查..." + checkType);
					// 超过20秒仍未完成则停止检测
					isFinished = (System.currentTimeMillis() - startTime > 20 * 1000);
					if (isFinished) {
						stopDiagnose();
					}
				}

				return isFinished;
			}

			@Override
			public void onCheckDone(int checkType) {
				startTime = System.currentTimeMillis();
				NLog.i("CheckAutoActivity", "开始检测类型：" + checkType);
				startCheck(checkType);
			}

			@Override
			public void onReset() {
				NLog.i("CheckAutoActivity", "结束检测");
				finish();
			}

			@Override
			public boolean isChecked(int checkType) {
				// A stored state of 3 marks a type as checked. The key is the type number as a
				// string, the same form of key that onResult writes from cmdID.
				return (LoginPrefs.getCheckDeviceState(checkType + "") == 3);
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		synchronized (monitor) {
			wakeLock.release();
		}
	}

	@Override
	public void finish() {
		LoginPrefs.setLastCheckTime(System.currentTimeMillis());
		// The first-check flag is cleared before DiagnoseAutoActivity is launched, so only the
		// first finish opens it.
		if (LoginPrefs.isFirstCheck()) {
			LoginPrefs.setFirstCheck(false);
			Intent intent = new Intent(this, DiagnoseAutoActivity.class);
			startActivity(intent);
		} else {
			setResult(2);
		}
		
		super.finish();
	}

	private void startCheck(int type) {
		if (diagnoser != null) {
			diagnoser.init(type);
			// The listener is set before run, so results reach onResult in this activity.
			diagnoser.setListener(this);
			diagnoser.run();
		}
	}

	@Override
	public void onResult(int cmdID, final int check_state) {
		LoginPrefs.setCheckDeviceState(cmdID + "", check_state);
	}

	@Override
	public void onSensorEvent(SensorEvent event) {
	}

	@Override
	public void onValue(double value) {
	}

	@Override
	public void onDestroy() {
		stopDiagnose();
		super.onDestroy();
	}

	private void stopDiagnose() {
		if (diagnoser != null)
			diagnoser.cancelIfActive();
	}
}
