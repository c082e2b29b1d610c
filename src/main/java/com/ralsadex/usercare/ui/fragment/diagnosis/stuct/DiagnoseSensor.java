/*
 * Enum of diagnosable sensors and connections, one constant per target. Each constant bundles a
 * numeric diagnose type with resource ids for the toolbar title, background image, display name
 * and two description strings. The constructor copies its six arguments into public fields, which
 * are not final.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis.stuct;

import com.ralsadex.usercare.bb.R;

/**
 * 各个传感器的相关信息的枚举类。
 */
public enum DiagnoseSensor {
	/**
	 * Arguments in order: type code, toolbar title, background drawable, name, description, second
	 * description. Type_USB and Type_USB_charger use the same string for both toolbar title and
	 * name.
	 */
	TYPE_LIGHT_SENSOR(19, R.string.light_sensor,
			R.drawable.bg_light_sensor, R.string.diaglog_light_title,
			R.string.diaglog_light_desc, R.string.diaglog_light_desc2), TYPE_PROXIMITY_SENSOR(
			20, R.string.proximity_sensor,
			R.drawable.bg_proximity_sensor, R.string.diagnose_proximity_sensor_name,
			R.string.diagnose_proximity_sensor_description, R.string.diagnose_proximity_sensor_description_2), TYPE_MICROPHONE(
			16, R.string.microphone,
			R.drawable.bg_microphone, R.string.diaglog_mic_title,
			R.string.diaglog_mic_desc, R.string.diaglog_mic_desc2), Type_USB(
			12,
			R.string.diagnose_usb_connection,
			R.drawable.usb, R.string.diagnose_usb_connection, R.string.usb_detail,
			R.string.usb_detail_check), Type_USB_charger(13,
					R.string.usb_charger,
					R.drawable.ic_battery_normal,
					R.string.usb_charger, R.string.usb_charger_detail,
					R.string.usb_charger_detail_check);

	/**
	 * Numeric code of the target; the five constants use the distinct values 19, 20, 16, 12 and
	 * 13.
	 */
	public int mDiagnoseType;
	/** 标题栏显示的标题 */
	public int mToolBarTitle;
	/** 背景图片显示 */
	public int mBackgroundImage;
	public int mSensorName;
	/** 添加详细信息的描述 */
	public int mSensorDescription;
	public int mSensorDescription2;

	DiagnoseSensor(int paramSensorType, int paramToolTitle,
			int paramBackImage, int paramSensorName, int paramDescription,
			int description2) {
		mDiagnoseType = paramSensorType;
		mToolBarTitle = paramToolTitle;
		mBackgroundImage = paramBackImage;
		mSensorName = paramSensorName;
		mSensorDescription = paramDescription;
		mSensorDescription2 = description2;
	}
}
