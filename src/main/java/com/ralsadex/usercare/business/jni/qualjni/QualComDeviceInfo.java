/*
 * Reads several device identifiers and returns each as a string: some come from
 * FeedbackSystemProperties, and others from the Wi-Fi and Bluetooth adapters. A value that is
 * missing, empty or does not begin with a letter or digit becomes null, except in getPTH, which
 * returns an empty string instead. The methods are independent of each other, and the stored
 * context is their only shared state.
 */
package com.ralsadex.usercare.business.jni.qualjni;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralsadex.framework.log.NLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of various device-status related data
 * 
 */
public class QualComDeviceInfo {

	/**
	 * Held for getWifiAdress to look up the Wi-Fi system service; no other method reads it.
	 */
	private Context mcontext;

	public QualComDeviceInfo(Context context) {
		this.mcontext = context;
	}

	public String getPTH() {
		String strReturn = FeedbackSystemProperties.getPTH();
		// With ^ and find(), only the first character is checked: "A-12" passes, while "-A12" and
		// "" fail.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]");
		Matcher m = p.matcher(strReturn);
		if (false == m.find()) {
			strReturn = "";
		}
		return strReturn;
	}

	public String getBSN()  {
		String strReturn = FeedbackSystemProperties.getBSN();
		// An empty value is turned into null here, before the pattern check, which would reject it
		// anyway.
		if (strReturn.length() < 1) {
			return null;
		}
		Pattern p = Pattern.compile("^[a-zA-Z0-9]");
		Matcher m = p.matcher(strReturn);
		if (false == m.find()) {
			strReturn = null;
		}
		return strReturn;
	}

	public String getPTS() {
		// Any exception from the property read or the match, such as a null value reaching
		// matcher(), yields null.
		try {
			String strReturn = FeedbackSystemProperties.getPTS();
			Pattern p = Pattern.compile("^[a-zA-Z0-9]");
			Matcher m = p.matcher(strReturn);
			if (false == m.find()) {
				strReturn = null;
			}
			return strReturn;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * get wifi address
	 * 
	 * @return
	 */
	public String getWifiAdress() {
		WifiManager wifimanage = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);// wifi
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		String wifi = wifiinfo.getMacAddress();
		// An absent MAC address and an empty one both come back as null.
		if (wifi == null || wifi.length() < 1) {
			wifi = null;
		}
		return wifi;
	}

	public String getGaoTongCU() {
		String com_ref = null;
		try {
			com_ref = FeedbackSystemProperties.getCU();
			Pattern p = Pattern.compile("^[a-zA-Z0-9]");
			Matcher m = p.matcher(com_ref);
			if (false == m.find()) {
				com_ref = null;
			}
		} catch (Exception e) {
			com_ref = null;
			NLog.printStackTrace(e);
		}
		return com_ref;
	}

	/**
	 * get bt address
	 * 
	 * @return
	 */
	public String getBT() {
		String strResult = null;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter, so null is returned without reading
		// an address.
		if (btAdapter == null) {
			return null;
		}
		strResult = btAdapter.getAddress();
		if (strResult == null || strResult.length() < 1) {
			strResult = null;
		}
		return strResult;
	}

}
