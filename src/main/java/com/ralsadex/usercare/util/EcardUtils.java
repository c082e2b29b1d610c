/*
 * Holds the device-side steps for e-card warranty registration. It reads device identifiers from
 * TelephonyManager, reflection or a content provider relay, and checks them with isValidImei. It
 * builds SOAP requests that createWarrantyRequest fills and sendWarrantyRequest posts with a
 * credential header. It also downloads e-card data as JSON inside a SOAP reply and saves it to an
 * XML file and preferences. Registration state comes from an empty marker file under the app's
 * data directory plus a stored purchase date; downloadEcardInfo writes both, and isCardRegistered
 * reads both.
 */
package com.ralsadex.usercare.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.base.utils.FileUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class EcardUtils {

	/**
	 * Base directory of the e-card files; isEcardInfoMissing and downloadEcardInfo rebuild it from
	 * the package name on every call, so its value is only valid after one of them has run.
	 */
	static String ecardDir;

	/**
	 * 判断通过服务器上传注册成功后,遗留下的一个标识这次注册结果取值的文件是否存在
	 *
	 * @param context
	 * @return
	 */
	public static boolean hasCardRegConfig(Context context) {
		boolean result = false;
		File regcfgFile = null;

		// Only the presence of the marker file counts; nothing here reads its contents, and
		// createCardRegConfig creates it empty at this same path.
		String filepath = "/data/data/" + context.getPackageName() + "/ecard/key/";
		regcfgFile = new File(filepath, "cardregcfg.dat");
		if (regcfgFile != null) {
			result = FileUtils.fileExists(regcfgFile);
		}

		return result;
	}

	/**
	 * 卡是否已经注册
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCardRegistered(Context context) {
		// Both conditions must hold; downloadEcardInfo creates the marker and stores the purchase
		// date, but it stores the date only when the server sends a non-empty one.
		return (hasCardRegConfig(context) && !TextUtils.isEmpty(CardPrefs.getPurchaseDate(context)));
	}

	public static Account[] getAccounts(Context context) {
		// Below API 23 the platform AccountManager is read directly; from API 23 on, accounts come
		// through the content provider relay and may be null.
		return DeviceUtils.getSdkVersion() < Build.VERSION_CODES.M ? AccountManager.get(context).getAccounts()
				: getAccountsViaMiddleman(context);
	}

	public static void createCardRegConfig(Context context) {
		File config = null;
		File dirFile = null;

		String path = "/data/data/" + context.getPackageName() + "/ecard/key/";
		dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		config = new File(dirFile, "cardregcfg.dat");
		// An existing marker is left untouched, so repeated calls are harmless; an IOException is
		// only printed, so callers that need certainty should recheck with hasCardRegConfig.
		if (!config.exists()) {
			try {
				config.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setUploadedToServer(Context context, boolean isRegistered) {
		// Same preference key that isUploadedToServer reads, where a missing value defaults to
		// false.
		PrefsUtils.savePrefBoolean(context, "IsUploadToUserCareServer", isRegistered);
	}

	public static boolean isUploadedToServer(Context context) {
		return PrefsUtils.loadPrefBoolean(context, "IsUploadToUserCareServer", false);
	}

	/**
	 * 获取IMEI
	 *
	 * @param context
	 * @return
	 */
	public static String readImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;

		try {
			/**
			 * TelephonyManager has a hidden method "getImei(int slot)"
			 */
			Method getImeiMethod = telephonyManager.getClass().getMethod("getImei", int.class);
			imei = (String) getImeiMethod.invoke(telephonyManager, 0);
			Log.i("Dana", "get IMEI by reflection, imei:" + imei);
		} catch (NoSuchMethodException e) {
			Log.i("Dana", "get IMEI by reflection, NoSuchMethodException:" + e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.i("Dana", "get IMEI by reflection, InvocationTargetException:" + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.i("Dana", "get IMEI by reflection, IllegalAccessException:" + e.getMessage());
			e.printStackTrace();
		}
		// The permission is checked on the global application context, not on the context passed
		// in.
		boolean hasIMEIPermission = GlobalContext.getInstance().checkCallingOrSelfPermission(
				android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

		// Fall back to the serial number as IMEI
		if (hasIMEIPermission && imei == null) {
			imei = getSerialNumber();
			Log.d("pixi", "SN: " + imei);
		}

		return imei;
	}

	/**
	 * 获取手机SN 序列号
	 *
	 * @return
	 */
	public static String getSerialNumber() {
		String SerialNumber = Build.SERIAL;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			SerialNumber = Build.getSerial();
		}
		// For example, an empty serial becomes sixteen zeros, which isValidImei rejects through
		// both of its patterns.
		if (SerialNumber == null || SerialNumber.equals("")) {
			SerialNumber = "0000000000000000";
		}
		return SerialNumber;
	}

	/**
	 * 取IMEI，取不到时走gapp中转
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceImei(Context context) {

		String imei = readImei(context);
		// The provider relay is tried only when the direct read gives null or empty; the relay can
		// return the literal text "null", which is mapped to a real null below.
		if (TextUtils.isEmpty(imei)) {
			imei = queryMiddleman(context, "getImei", null);
			if ("null".equals(imei)) {
				imei = null;
			}
		}

		return imei;
	}

	/**
	 * 取IMSI
	 *
	 * @param context
	 * @return
	 */
	public static String getSimSubscriberId(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simStr = telephonyManager.getSubscriberId();
		return simStr;

	}

	/**
	 * 中转获取IMSI
	 *
	 * @param context
	 * @return
	 */
	public static String getSubscriberIdViaMiddleman(Context context) {
		// No selection arguments are sent; a null return means the relay failed or returned
		// nothing, and the reason is only logged inside queryMiddleman.
		return queryMiddleman(context, "getSubscriberId", null);
	}

	/**
	 * 获取 Country ISO for SIM
	 *
	 * @param context
	 * @return
	 */
	public static String getSimCountryIso(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = telephonyManager.getSimCountryIso();
		return simCountryIso;
	}

	/**
	 * 获取 Service Provider(Carrier)
	 *
	 * @param context
	 * @return
	 */
	public static String getSimOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperatorName();
	}

	/**
	 * 登记ErrorCode返回错误值, code=0表示成功
	 **/
	public static int uploadWarranty(String imei, String user,
			String datEffectTime, String model) {

		SoapObject request;

		request = buildWarrantyRequest(imei, user, datEffectTime, model);
		// Returns -1 when imei or model is empty, because the request is then null; otherwise the
		// result is the server answer as decoded by sendWarrantyRequest.
		int uploadStatus = sendWarrantyRequest(request);
		return uploadStatus;
	}

	/**
	 * 登记ErrorCode返回错误值, code=0表示成功
	 **/
	public static int uploadWarrantyWithEmail(String imei, String user,
			String datEffectTime, String model, String bindEmail,
			String buyTime, String accountName) {

		SoapObject request;

		request = buildBindEmailRequest(imei, user, datEffectTime, model,
				bindEmail, buyTime, accountName);
		int uploadStatus = sendWarrantyRequest(request);
		return uploadStatus;
	}

	/**
	 * 登记ErrorCode返回错误值, code=0表示成功
	 **/
	public static int uploadWarrantyWithEmailAndPhone(String imei, String user,
			String datEffectTime, String model, String bindEmail,
			String buyTime, String accountName, String phoneNum) {

		SoapObject request;

		request = buildBindEmailPhoneRequest(imei, user, datEffectTime, model,
				bindEmail, buyTime, accountName, phoneNum);
		int uploadStatus = sendWarrantyRequest(request);
		return uploadStatus;
	}

	/**
	 * 组装注册接口请求字段
	 *
	 * @param imei
	 * @param user
	 * @param datEffectTime
	 * @param model
	 * @return
	 */
	public static SoapObject buildWarrantyRequest(String imei, String user,
			String datEffectTime, String model) {
		SoapObject request = createWarrantyRequest(imei, user, datEffectTime,
				model);
		if (request != null) {
			// Action type "a" marks a plain registration, while both bind builders send "b"
			// together with their extra fields.
			request.addProperty("strActType", "a");
		}
		return request;
	}

	/**
	 * 组装注册接口请求字段
	 *
	 * @param imei
	 * @param user
	 * @param datEffectTime
	 * @param model
	 * @return
	 */
	public static SoapObject buildBindEmailRequest(String imei, String user,
			String datEffectTime, String model, String bindEmail,
			String buyTime, String accoutName) {
		SoapObject bindEmailObj = createWarrantyRequest(imei, user,
				datEffectTime, model);
		if (bindEmailObj == null) {
			bindEmailObj = null;
		} else {
			// Extra fields are added only when the shared base request exists; a null base passes
			// straight through, and sendWarrantyRequest then answers -1.
			bindEmailObj.addProperty("strActType", "b");
			bindEmailObj.addProperty("strBindEmail", bindEmail);
			bindEmailObj.addProperty("strPurchaseTime", buyTime);
			bindEmailObj.addProperty("strAccountName", accoutName);
		}
		return bindEmailObj;
	}

	/**
	 * 组装注册接口请求字段
	 *
	 * @param imei
	 * @param user
	 * @param datEffectTime
	 * @param model
	 * @return
	 */
	public static SoapObject buildBindEmailPhoneRequest(String imei, String user,
																 String datEffectTime, String model, String bindEmail,
																 String buyTime, String accoutName, String phoneNum) {
		SoapObject bindEmailObj = createWarrantyRequest(imei, user,
				datEffectTime, model);
		if (bindEmailObj == null) {
			bindEmailObj = null;
		} else {
			bindEmailObj.addProperty("strActType", "b");
			bindEmailObj.addProperty("strBindEmail", bindEmail);
			bindEmailObj.addProperty("strPurchaseTime", buyTime);
			bindEmailObj.addProperty("strAccountName", accoutName);
			// Same fields as buildBindEmailRequest plus the phone number, so the request differs
			// only by this one property.
			bindEmailObj.addProperty("PhoneNo", phoneNum);
		}
		return bindEmailObj;
	}

	/**
	 * 组装注册接口请求字段
	 *
	 * @param imei
	 * @param user
	 * @param datEffectTime
	 * @param model
	 * @return
	 */
	public static SoapObject createWarrantyRequest(String imei, String user,
			String datEffectTime, String model) {
		SoapObject request;
		// Namespace and operation name must agree with the SOAP action string used in
		// sendWarrantyRequest.
		request = new SoapObject("http://tempuri.org/", "UploadWarranty");
		
		// Only imei and model are required; user and datEffectTime are added even when empty or
		// null.
		if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(model)) {
			TelephonyManager tm = (TelephonyManager) AppEnvironment
					.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			request.addProperty("strIMEI", imei);
			request.addProperty("strUser", user);
			request.addProperty("datEffecttime", datEffectTime);
			request.addProperty("strModel", model);
			// Country and carrier are read live from the SIM through the app context, not taken
			// from any caller argument.
			request.addProperty("strCountry", tm.getSimCountryIso());
			request.addProperty("strCarrier", tm.getSimOperatorName());
			request.addProperty("strCU_Ref", new DeviceInfoHelper(
					AppEnvironment.getAppContext()
					).getTctCureFlag());
			request.addProperty("strPreloaded", "Preloaded");
		} else {
			NLog.i("EcardUtils", "invalid imei or model parameters!");
			request = null;
		}

		return request;
	}

	/**
	 * 发送注册接口请求
	 *
	 * @param request
	 * @return
	 */
	public static int sendWarrantyRequest(SoapObject request) {
		// Return codes: 0 when the server answers "T", 1 when it answers "F", and -1 for a null
		// request, a missing body or result, any other answer, or any exception.
		int ret = -1;
		if (request == null) {
			NLog.i("EcardUtils", "invalid soap request!");
		} else {
			// The SOAP header carries a single credential element with user-name and password
			// children in the request namespace.
			Element[] header = new Element[1];
			header[0] = new Element()
					.createElement(
							"http://tempuri.org/",
							"CredentialSoapHeader");
			Element userName = new Element()
					.createElement(
							"http://tempuri.org/",
							"UserName");
			userName.addChild(Node.TEXT, "YOUR_SERVICE_USER");
			header[0].addChild(Node.ELEMENT, userName);

			Element pass = new Element()
					.createElement(
							"http://tempuri.org/",
							"UserPassword");
			pass.addChild(Node.TEXT, "YOUR_SERVICE_PASSWORD");
			header[0].addChild(Node.ELEMENT, pass);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.setOutputSoapObject(request);
			envelope.headerOut = header;
			// Sets ksoap2 to .NET-style serialization, and registers Base64 marshalling for byte
			// array values.
			envelope.dotNet = true;
			new MarshalBase64().register(envelope);
			try {
				HttpTransportSE androidHttpTransport;
				// DeviceUtils.isTestServer chooses between the test and production endpoints for
				// every call.
				if(DeviceUtils.isTestServer()) {
					androidHttpTransport = new HttpTransportSE("http://webtest.warranty.example:8000/WarrantyService_ccx/Customer/ImeiList.asmx?WSDL");
				} else {
					androidHttpTransport = new HttpTransportSE("http://webservice.warranty.example:8000/WarrantyService/Customer/ImeiList.asmx?WSDL");
				}
				// A blocking HTTP call; if it runs on Android's main thread the platform throws,
				// and the catch below turns that into -1.
				androidHttpTransport.call("http://tempuri.org/UploadWarranty", envelope);
				Object result = null;
				SoapObject bodyIn = (SoapObject) envelope.bodyIn;
				if (bodyIn != null) {
					result = bodyIn.getProperty("UploadWarrantyResult");

					if (result != null) {
						// For example, a body property of "T" gives 0, while "true" matches
						// neither branch and leaves -1.
						if ("T".equals(result.toString()))
							ret = 0;
						else if ("F".equals(result.toString()))
							ret = 1;
					}
				}

			} catch (Exception e) {
				NLog.printStackTrace(e);
			}
		}
		return ret;
	}

	/**
	 * 判断ecard信息本地文件是否缺失或不完整
	 *
	 * @param context
	 * @return
	 */
	public static boolean isEcardInfoMissing(Context context) {
		boolean haveEcardinfo = false;
		ecardDir = "/data/data/" + context.getPackageName() + "/ecard/";
		File ecardDirFile = new File(ecardDir);
		if (!ecardDirFile.exists()) {
			ecardDirFile.mkdirs();
		}
		String saveTo = ecardDir + "ecardinfo.dat";
		String[] sVs = EcardStorage.parseEcardXml(saveTo);
		// The parsed array is expected to hold 8 fields in the order downloadEcardInfo writes
		// them: indexes 0, 1, 2, 4 and 5 are IMEI, model, creation date, bind email and purchase
		// time, and any one empty makes the result true.
		if (sVs == null || sVs.length != 8 || TextUtils.isEmpty(sVs[0])
				|| TextUtils.isEmpty(sVs[1]) || TextUtils.isEmpty(sVs[2])
				|| TextUtils.isEmpty(sVs[4]) || TextUtils.isEmpty(sVs[5]))
			haveEcardinfo = true;
		return haveEcardinfo;
	}

	/**
	 * 下载ecard信息并写入本地存储
	 *
	 * @param context
	 * @return
	 */
	public static EcardInfoBean downloadEcardInfo(Context context, String imei) {
		ecardDir = "/data/data/" + context.getPackageName() + "/ecard/";
		File ecardDirFile = new File(ecardDir);
		if (!ecardDirFile.exists()) {
			ecardDirFile.mkdirs();
		}
		String saveTo = ecardDir + "ecardinfo.dat";
		// Returned unfilled when the reply lacks a body or result, the status is not "DONE", or
		// the IMEI is rejected.
		EcardInfoBean bean = new EcardInfoBean();
		SoapObject request = new SoapObject("http://tempuri.org/",
				"GetElectronicCard_imeilist");
		request.addProperty(
				"imeilist",
				imei);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.dotNet = true;
		// The body is set directly with no credential header, unlike the warranty upload.
		envelope.bodyOut = request;

		new MarshalBase64().register(envelope);
		try {
			HttpTransportSE androidHttpTransport;
			if(DeviceUtils.isTestServer()) {
				androidHttpTransport = new HttpTransportSE("http://webtest.warranty.example:8000/WarrantyService_ccx/Customer/ElectronicCard.asmx?WSDL");
			} else {
				androidHttpTransport = new HttpTransportSE("http://webservice.warranty.example:8000/WarrantyService/Customer/ElectronicCard.asmx?WSDL");
			}
			androidHttpTransport.call("http://tempuri.org/GetElectronicCard_imeilist", envelope);
			Object result = null;

			SoapObject soap = (SoapObject) envelope.bodyIn;
			if (soap != null) {
				result = soap.getProperty("GetElectronicCard_imeilistResult");

				if (result != null) {
					String json = result.toString();
					JSONObject jsonObj = new JSONObject(json);
					String status = jsonObj.getString("Status");
					if ("DONE".equals(status)) {
						// Only the first entry of Data is used; an empty array throws here, and
						// the general catch below then returns null.
						JSONArray js = jsonObj.getJSONArray("Data");
						JSONObject dataObj = js.getJSONObject(0);
						String imeiStr = dataObj.optString("IMEI");
						String modelStr = dataObj.optString("MODEL_NAME");
						String createTimeStr = dataObj.optString("CREATION_DATE");
						String purcharseTime = dataObj.optString("STR_PURCHASE_TIME");
						String accountName = dataObj.optString("STR_ACCOUNT_NAME");
						String bindEmail = dataObj.optString("STR_BINDE_MAIL");
						String ecardnumber = dataObj.optString("DZBK_ID");
						// An IMEI that fails isValidImei leaves the bean empty and writes neither
						// the marker file nor the XML file.
						if (!TextUtils.isEmpty(imeiStr) && isValidImei(imeiStr)) {
							if (!EcardUtils.hasCardRegConfig(context)) {
								EcardUtils.createCardRegConfig(context);
							}
							bean.mIMEI = imeiStr;
							bean.mModel = TextUtils.isEmpty(modelStr) ? ""
									: modelStr;
							bean.mCreateDate = TextUtils
									.isEmpty(createTimeStr) ? ""
									: createTimeStr;
							bean.mPurchaseTime = "";
							// Preferences are written only for non-empty values, so a blank field
							// from the server leaves earlier stored values in place.
							if (!TextUtils.isEmpty(purcharseTime)) {
								bean.mPurchaseTime = purcharseTime;
								CardPrefs.savePurchaseDate(context, purcharseTime);
							}

							bean.mBindEmail = "";
							if (!TextUtils.isEmpty(bindEmail)) {
								bean.mBindEmail = bindEmail;
								CardPrefs.saveBindEmail(context, bindEmail);
							}

							bean.mAccountName = "";
							if (!TextUtils.isEmpty(accountName)) {
								bean.mAccountName = accountName;
								CardPrefs.saveUserName(context, accountName);
							}

							bean.mEcardNumber = TextUtils
									.isEmpty(ecardnumber) ? "" : ecardnumber;
							bean.mPhoneNum = "";

							// The array order here defines the indexes that isEcardInfoMissing
							// checks; the phone number is always written empty.
							EcardStorage.writeEcardXml(
									saveTo,
									new String[] { bean.mIMEI, bean.mModel,
											bean.mCreateDate, bean.mEcardNumber,
											bean.mBindEmail, bean.mPurchaseTime,
											bean.mAccountName, bean.mPhoneNum });
						} else {
							Log.e("EcardUtils", "downLoadEcardInfo: imei is abnormal,contact with server plz!!!");
						}
					}
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	/**
	 * 中转查数据
	 *
	 * @param context
	 * @param method
	 *            请求方法
	 * @param parameter
	 *            请求参数
	 * @return
	 */
	private static String queryMiddleman(Context context, String method,
			String[] parameter) {

		String result = null;
		Uri middleUri = Uri.parse("content://com.tct.gapp.middleman/com.tct.gapp.sdk");
		// The selection argument carries the method name and the parameter array goes as selection
		// arguments; the relay's answer comes back in the cursor extras, not in rows.
		Cursor cursor = context.getContentResolver().query(middleUri, null, method, parameter, null);

		if (cursor != null) {
			Bundle extras = cursor.getExtras();
			int resultcode = extras.getInt("result_code");

			// Only code 1 yields a result; codes 2 to 5 and any other value are logged or ignored
			// and give null.
			if (resultcode == 1) {
				result = extras.getString("result");

				if (!TextUtils.isEmpty(result)) {
					NLog.i("MiddleMan success",
							"Do MiddleMan action: " + method + " success! Result: " + result);
				} else {
					NLog.e("MiddleMan Error",
							"Do MiddleMan action: " + method + " failed. Result is empty.");
				}
			} else if (resultcode == 2) {
				NLog.e("MiddleMan Error",
						"no such method " + method + " or no match parameter number");
			} else if (resultcode == 3) {
				NLog.e("MiddleMan Error", "method is null");
			} else if (resultcode == 4) {
				NLog.e("MiddleMan Error", "package name is null");
			} else if (resultcode == 5) {
				NLog.e("MiddleMan Error", "application not register");
			}
		} else {
			NLog.e("MiddleMan Error", "Query failed. Cursor is null.");
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 中转获取APP所有账号
	 *
	 * @param context
	 * @return 帐号
	 */
	private static Account[] getAccountsViaMiddleman(Context context) {

		Account[] datas = null;
		Account realRealAccount = null;

		// Null is returned for a null context, a missing provider, a code other than 1, or an
		// empty result array.
		if (context == null) {
			return datas;
		}

		Uri middleUri = Uri.parse("content://com.tct.gapp.middleman/com.ralsadex.account");
		Cursor cursor = context.getContentResolver().query(middleUri, null, "getAccounts", null, null);

		if (cursor != null) {
			Bundle extras = cursor.getExtras();

			if (extras.getInt("result_code") == 1) {
				Parcelable cs[] = extras.getParcelableArray("result");
				if (cs != null && cs.length > 0) {
					datas = new Account[cs.length];
					int i = 0;
					for (Parcelable p : cs) {
						// Each parcelable in the result array is cast to Account and copied in its
						// original order.
						realRealAccount = (Account) p;
						datas[i++] = realRealAccount;
					}
				} else {
					Log.i("EcardUtils", "middleman have no data");
				}

			} else if (extras.getInt("result_code") == 2) {
				Log.i("EcardUtils", "middleman no such method");
			} else if (extras.getInt("result_code") == 3) {
				Log.i("EcardUtils", "middleman parameter is null");
			}

			cursor.close();
		} else {
			Log.i("EcardUtils", "middleman not find middleman");
		}

		return datas;

	}

	/**
	 * 保存激活状态
	 *
	 * @param context
	 * @param status
	 */
	public static void setActivationStatus(Context context, String status) {
		// Same preference key that getActivationStatus reads; the caller supplies the default
		// value there.
		PrefsUtils.savePrefString(context, "sp_ecard_activation_status", status);
	}

	/**
	 * 获取激活状态
	 *
	 * @param context
	 * @param defaultValue
	 * @return
	 */
	public static String getActivationStatus(Context context,
			String defaultValue) {
		return PrefsUtils.loadPrefString(context,
				"sp_ecard_activation_status", defaultValue);
	}

	public static boolean isValidImei(String imei) {
		boolean isValidImei = false;
		if (!TextUtils.isEmpty(imei)) {
			// Accepts exactly 15 digits that are not all zeros, for example 123456789012345.
			String regex = "(?!([0]{15}))\\d{15}";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(imei);

			// The second pattern accepts 15 or 16 letters, digits or underscores, such as
			// ABCDEF1234567890; the lookahead is not anchored at the end, so any 16-character
			// value that starts with fifteen zeros is rejected.
			String regexSN = "(?!([0]{15,16}))\\w{15,16}";
			Pattern patternSN = Pattern.compile(regexSN);
			Matcher matcherSN = patternSN.matcher(imei);

			if (matcher.matches() || matcherSN.matches()) {
				isValidImei = true;
			}
		}

		return isValidImei;
	}

}
