/*
 * Checks Wi-Fi by switching it on if needed, scanning and reporting from the results, then
 * returning Wi-Fi to its earlier state. startTest enables Wi-Fi on a background thread, which then
 * posts triggerScan to the main looper. triggerScan registers scanReceiver and starts a scan, and
 * the scan-results broadcast leads to handleScanResults. If Wi-Fi cannot be enabled, or the enable
 * timeout fires first, completeTest reports fail. The volatile canceled flag is shared across
 * threads: setting it stops the enable polling and blocks later scan steps.
 */
package com.ralsadex.usercare.receiver.diagnose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.usercare.util.LocationSettingsUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiReceiver extends BaseTestReceiver {

	/**
	 * Builds up lines of the form "ssid",rssi, one per network; it stays null until a usable
	 * network is seen, and being non-null is what passes the scan.
	 */
	private String scanResultText;
	private WifiManager wifiManager;
	/**
	 * Written by the background enable thread and read on the main thread by triggerScan and
	 * unregisterScanReceiver.
	 */
	private volatile boolean wifiReady = false;
	private IntentFilter intentFilter;
	private boolean receiverRegistered = false;
	/**
	 * Wi-Fi state seen before the test; restoreWifi sets it back when the test completes, is
	 * interrupted or handles results.
	 */
	private boolean wifiWasEnabled = false;
	private volatile boolean canceled = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			triggerScan();
		}
	};
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			completeTest();
		}

	};
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			NLog.i("WifiTest", " action " + action);
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				NLog.i("WifiTest",
						" WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ");
				handleScanResults();
			} else
			{
				reportPass(cmdID);
				finished = true;
			}
		}
	};

	public WifiReceiver(int cmdID) {
		this.cmdID = cmdID;
	}

	@Override
	protected void startTest() {
		canceled = false;
		NLog.i("WifiTest", "ALEX.MILLER\nwifi_start_test");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// enableWifi can block for seconds while polling, so it runs off the main thread.
				wifiReady = enableWifi();
				// A timeout or interrupt during enabling sets canceled, so no scan gets scheduled
				// after the test has already ended.
				if (!canceled) {
					handler.post(scanRunnable);
				}
			}
		}).start();
	}

	@Override
	protected void onFinish() {
		NLog.i("WifiTest", " onFinish ... ");
		completeTest();
	}

	@Override
	protected void onInterrupt() {
		NLog.i("WifiTest", " onCanceled ... ");
		canceled = true;

		handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacks(scanRunnable);

		unregisterScanReceiver();
		restoreWifi();
		finished = true;
	}

	private boolean enableWifi() {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		wifiWasEnabled = wifiManager.isWifiEnabled();
		if (!wifiManager.isWifiEnabled()) {
			NLog.i("WifiTest", " setWifiEnabled");

			boolean wifiAppEnale = isHotspotEnabled();
			if (wifiAppEnale) {
				disableHotspot();
			}

			// Gives Wi-Fi 10 s to come on when a hotspot had to be switched off first, otherwise 5
			// s. On expiry completeTest fails the test, and the canceled flag it sets ends the
			// loop below.
			handler.postDelayed(timeoutRunnable,
					wifiAppEnale ? (10 * 1000) : (5 * 1000));
			wifiManager.setWifiEnabled(true);
			// Poll until Wi-Fi is on or the test is canceled
			while (!canceled) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				NLog.i("WifiTest", " opening");
				if (wifiManager.isWifiEnabled()) {
					handler.removeCallbacks(timeoutRunnable);
					NLog.i("WifiTest", " opened");
					break;
				}
			}
		}

		// When Wi-Fi was already on this returns true straight away; after polling, the final
		// state decides readiness.
		return wifiManager.isWifiEnabled();
	}
	private void triggerScan() {
		if(canceled) {
			return;
		}

		if(wifiReady) {
			NLog.i("WifiTest", " scan ... ");
			registerScanReceiver();
			boolean scan_bool = wifiManager.startScan();
			NLog.i("WifiTest", " scan_bool = " + scan_bool);
		} else {
			// Wi-Fi never came on, so the test fails without scanning.
			completeTest();
		}
	}

	/**
	 * Fail path shared by the timeout, onFinish and a failed enable: it stops pending work,
	 * reports fail, unregisters the receiver and restores Wi-Fi.
	 */
	public void completeTest() {
		NLog.i("WifiTest", " finish ... ");
		canceled = true;

		handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacks(scanRunnable);

		reportFail(cmdID);

		unregisterScanReceiver();
		restoreWifi();
		finished = true;
	}

	public void registerScanReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		context.registerReceiver(scanReceiver, intentFilter);
		receiverRegistered = true;
	}

	public void unregisterScanReceiver() {
		// The receiver is only unregistered while wifiReady is true; clearing both flags turns
		// repeated calls into no-ops.
		if (wifiReady && receiverRegistered) {
			wifiReady = false;
			receiverRegistered = false;
			context.unregisterReceiver(scanReceiver);
		}
	}
	private void restoreWifi() {
		if (wifiManager != null) {
			try {
				wifiManager.setWifiEnabled(wifiWasEnabled);
			} catch (Exception e) {
			}
		}
	}

	private void handleScanResults() {

		List<ScanResult> list = wifiManager.getScanResults();

		if (list != null) {
			// Walks the list from the end; since duplicates are skipped, the rssi kept for an SSID
			// comes from its entry nearest the end of the list.
			for (int i = list.size() - 1; i >= 0; i--) {
				ScanResult result;
				result = list.get(i);
				if (result != null && (!isIbssNetwork(result))) {
					if (!TextUtils.isEmpty(result.SSID)) {
						String ssid = quoteSsid(result.SSID);
						NLog.i("WifiTest", " ssid " + ssid);
						String rssi = Integer.toString(result.level);
						if (!ssid.startsWith("\"NVRAM WARNING: Err")) {
							if (scanResultText == null) {
								scanResultText = ssid + "," + rssi;
								scanResultText = scanResultText + "\n";
							} else {
								// Substring check over the whole text: a quoted SSID that already
								// appears anywhere in it is not added again.
								if (scanResultText.indexOf(ssid) < 0) {
									scanResultText = scanResultText + ssid
											+ "," + rssi;
									scanResultText = scanResultText + "\n";
								}
							}
						}
					}
				}
			}
			// An empty list while location is off still counts as a pass; a non-empty list with no
			// usable network gives in progress.
			if (list.size() == 0
					&& !LocationSettingsUtil.isLocationEnabled(context)) {
				reportPass(cmdID);
			} else if (scanResultText != null) {
				reportPass(cmdID);
			} else {
				reportInProgress(cmdID);
				NLog.e("WifiTest", "null == networkList");
			}

			unregisterScanReceiver();
			restoreWifi();
			finished = true;
		}
	}

	/**
	 * Wraps a name in double quotes unless it already starts and ends with one: abc becomes "abc",
	 * "abc" stays as it is, and null or empty gives the empty string.
	 */
	public static String quoteSsid(String mSsid) {
		if (TextUtils.isEmpty(mSsid)) {
			mSsid = "";
		} else {
			int lastPos = mSsid.length() - 1;
			if (lastPos >= 0 && (mSsid.charAt(0) != '"'
					|| mSsid.charAt(lastPos) != '"')) {
				mSsid = '"' + mSsid + '"';
			}
		}
		return mSsid;
	}

	/**
	 * Picks out ad-hoc networks by the [IBSS] flag in the capability string; handleScanResults
	 * leaves them out.
	 */
	public static boolean isIbssNetwork(ScanResult scanResult) {
		return scanResult.capabilities.contains("[IBSS]");
	}

	// Hidden WifiManager API, reached through reflection
	public boolean isHotspotEnabled() {
		try {
			// Returns false when the reflective lookup or call fails with any of the three caught
			// exceptions.
			Method methodIsWifiApEnabled = wifiManager.getClass().getMethod(
					"isWifiApEnabled");
			methodIsWifiApEnabled.setAccessible(true);

			return (Boolean) methodIsWifiApEnabled.invoke(wifiManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Hidden WifiManager API, reached through reflection
	public void disableHotspot() {
		try {
			// Reads the current hotspot configuration and passes it back with false to switch the
			// hotspot off; failures are only printed.
			Method methodGetConfig = wifiManager.getClass().getMethod(
					"getWifiApConfiguration");
			methodGetConfig.setAccessible(true);
			WifiConfiguration config = (WifiConfiguration) methodGetConfig
					.invoke(wifiManager);

			Method methodSetWifiApEnabled = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			methodSetWifiApEnabled.invoke(wifiManager, config, false);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
