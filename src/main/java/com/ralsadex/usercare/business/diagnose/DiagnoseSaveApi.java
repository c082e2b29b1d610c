/*
 * Sends one stored diagnostic result to the server as a GET request built from named parameters.
 * saveDiagnose layers three groups of parameters onto one Params object in order. These are the
 * shared common parameters, device details from a DiagnoseBaseBean built on the global context,
 * and the per-component results from the given bean. It then issues the request under the
 * "saveDiagnose" setting and parses the reply into a BaseBean. The two static helpers return the
 * Params they receive, so their calls nest.
 */
package com.ralsadex.usercare.business.diagnose;

import android.content.Context;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseBaseBean;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;
import com.ralsadex.usercare.util.DeviceFeatureUtil;

public class DiagnoseSaveApi extends ABizLogic {

	public static DiagnoseSaveApi createInstance(){
		return new DiagnoseSaveApi();
	}


	@Override
	protected HttpConfig configHttpConfig() {
		// The request uses the base URL from getBaseURL and a URL-encoded UTF-8 form content type.
		HttpConfig httpConfig = new HttpConfig();
		httpConfig.baseUrl = getBaseURL();
		httpConfig.contentType = "application/x-www-form-urlencoded;charset=utf-8";

		return httpConfig;
	}

	public BaseBean saveDiagnose(DiagnoseResultBean diagnoseResultBean) throws TaskException {

		Params params = new Params();
		params = CommonParamsBuilder.addCommonParams(params);
		// addBaseParams runs first as the inner call, so device parameters are added before result
		// parameters.
		params = addResultParams(addBaseParams(params, GlobalContext.getInstance()), diagnoseResultBean);

        Setting setting = getSetting("saveDiagnose");

		// A failed request reaches the caller as a TaskException, which DiagnoseUploadTask catches
		// for each result.
		return doGet(setting, params, BaseBean.class);
	}

	/**
	 * Adds device identity, software version, root state and memory usage percentages. A null
	 * Params comes back as null with nothing added.
	 */
	public static Params addBaseParams(Params p, Context context) {
		if (p != null) {
			DiagnoseBaseBean diagnoseBaseBean = new DiagnoseBaseBean(context);

			p.addParameter("cu", diagnoseBaseBean.cu);
			p.addParameter("country", diagnoseBaseBean.country);
			p.addParameter("userId", diagnoseBaseBean.userId);
			p.addParameter("hardware", diagnoseBaseBean.hardware);
			p.addParameter("swVersion", diagnoseBaseBean.swVersion);

			// The root state is sent as the letter Y or N.
			if (DeviceFeatureUtil.isDeviceRooted()) {
				p.addParameter("rootStatus", "Y");
			} else {
				p.addParameter("rootStatus", "N");
			}

			p.addParameter("ramPercent", diagnoseBaseBean.ramPercent);
			p.addParameter("romPercent", diagnoseBaseBean.romPercent);
		}

		return p;
	}

	/**
	 * Maps each result field to a server parameter name: one per tested component, plus the test
	 * time and overall result. diagnoseBean is read only when p is non-null, and a null p is
	 * returned as null.
	 */
	public static Params addResultParams(Params p, DiagnoseResultBean diagnoseBean) {
		if (p != null) {

			p.addParameter("userTestTime", diagnoseBean.mUserTestTime);
			p.addParameter("overallResult", diagnoseBean.mOverallResult);
			p.addParameter("vibratorAuto", diagnoseBean.mVibration);
			p.addParameter("gravitySensorAuto", diagnoseBean.mGravity);
			p.addParameter("lightSensor", diagnoseBean.mLight);
			p.addParameter("microphone", diagnoseBean.mMicrophone);
			p.addParameter("keypad", diagnoseBean.mKeys);
			p.addParameter("batteryTemperatureAuto", diagnoseBean.mBattery);
			p.addParameter("compassSensorAuto", diagnoseBean.mCompass);
			p.addParameter("bluetoothAuto", diagnoseBean.mBluetooth);
			p.addParameter("frontCameraAuto", diagnoseBean.mCameraFront);
			p.addParameter("rearCameraAuto", diagnoseBean.mCameraRear);
			p.addParameter("flashlightAuto", diagnoseBean.mFlash);
			p.addParameter("speakerAuto", diagnoseBean.mSpeaker);
			p.addParameter("wifiAuto", diagnoseBean.mWIFI);
			p.addParameter("usb", diagnoseBean.mUSB);
			p.addParameter("proximitySensor", diagnoseBean.mProximity);
			p.addParameter("usbCharger", diagnoseBean.mUSBCharger);
			p.addParameter("simCardAuto", diagnoseBean.mSIMCard);
			p.addParameter("sdCardAuto", diagnoseBean.mSDCard);
		}
		return p;
	}
}
