/*
 * Helpers for customer-service phone numbers, email checks, custom string lookup and distance. A
 * service-phone string is split into numbers by splitServicePhones, optionally filtered against
 * parallel label entries by filterServicePhones, joined for display by formatServicePhone and
 * dialed by callServicePhone. callServicePhone opens the dialer directly for one number and shows
 * a picker dialog otherwise. getCustomString prefers a value from a custpack XML over the app
 * resource, and calculateDistance gives the great-circle distance between two coordinates in
 * kilometres.
 */
package com.ralsadex.usercare.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.Xml;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.usercare.bb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneUtils {
	
	/**
	 * 地球半径
	 */
	private static double earthRadiusKm = 6378.137;
	
	/**
	 * Resolves the string resource by name in this package, then replaces it with a matching entry
	 * from the custpack XML when that file has one; parse or read errors keep the resource value.
	 */
	public static String getCustomString(Context mContext, String def_name) {
		String result = "";
		Resources res = mContext.getResources();
		int id = res.getIdentifier(def_name, "string",
				mContext.getPackageName());
		result = SystemUtility.getString(id);
		try {
			// a value in the custpack file overrides the resource value
			String string_frameworks = findStringInXml(new File(
					"/custpack/plf/JrdAlcatelHelp/isdm_JrdAlcatelHelp_defaults.xml"),
					def_name, "string");
			result = string_frameworks == null ? result : string_frameworks;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the text of the first element whose tag is type and whose name attribute equals
	 * name, e.g. <string name="x">v</string> gives v for ("x", "string"); returns null when the
	 * file is absent or nothing matches.
	 */
	private static String findStringInXml(File file, String name, String type)
			throws XmlPullParserException, IOException {
		String result = null;
		if (file == null || !file.exists())
			return result;
		InputStream inputStream = new java.io.FileInputStream(file);
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "utf-8");

			int evtType = xmlParser.getEventType();
			boolean query_end = false;
			// query_end stops the scan at the first match, so later entries with the same name are
			// never read.
			while (evtType != XmlPullParser.END_DOCUMENT && !query_end) {
				switch (evtType) {
					case XmlPullParser.START_TAG:
						String start_tag = xmlParser.getAttributeValue(null,"name");
						String start_type = xmlParser.getName();
						if (start_tag != null && type.equals(start_type)) {
							if (start_tag.equals(name)) {
								result = xmlParser.nextText();
								query_end = true;
							}
						}
				}
				evtType = xmlParser.next();
			}
		} finally {
			inputStream.close();
		}
		return result;
	}
	
	/**
	 * Splits only on "/" and pairs phones[i] with numbers[i]; a phone is kept only when its label,
	 * after stripping "(", is neither blank nor contains an ASCII letter. A missing label throws,
	 * is caught and drops that phone; e.g. "123/456" with labels {"(Hotline", "800"} keeps only
	 * "456".
	 */
	public static String[] filterServicePhones(String servicePhone,String[] numbers) {
		String[] result = null;
		if (servicePhone == null) {
			result = null;
		} else {
			List<String> list = new ArrayList<String>();
			String[] phones = servicePhone.split("/");
			for (int i = 0; i < phones.length; i++) {
				try{
					// skip entries whose label is empty or contains letters
					String tempString = PhoneUtils.stripPattern(numbers[i], "\\(");
					if(!containsLetter(tempString)){
						String phone = phones[i].trim();
						if (!TextUtils.isEmpty(phone)) {
							list.add(phone);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			result = list.toArray(new String[list.size()]);
		}
		return result;
	}

	/**
	 * Treats ",", "、" and "/" all as separators, drops blank parts and parts with ASCII letters,
	 * and trims the rest; e.g. "400-123, 800 Hotline/ 555" gives ["400-123", "555"]. Returns null
	 * for null input.
	 */
	public static String[] splitServicePhones(String servicePhone) {
		String[] result = null;
		if (servicePhone == null) {
			result = null;
		} else {
			List<String> list = new ArrayList<String>();
			servicePhone = servicePhone.replace(",", "/").replace("、", "/");
			String[] phones = servicePhone.split("/");
			for (int i = 0; i < phones.length; i++) {
				if (!containsLetter(phones[i])) {
					String phone = phones[i].trim();
					if (!TextUtils.isEmpty(phone)) {
						list.add(phone);
					}
				}
			}
			result = list.toArray(new String[list.size()]);
		}
		return result;
	}

	/**
	 * Returns msg_na for empty input and a ", "-joined list when more than one number survives
	 * splitting; otherwise it returns the input string unchanged, untrimmed and unfiltered.
	 */
	public static String formatServicePhone(Context context, String servicePhone) {
		String[] phones = splitServicePhones(servicePhone);
		StringBuilder builder = new StringBuilder();
		if (TextUtils.isEmpty(servicePhone)) {
			servicePhone = context.getString(R.string.msg_na);
		} else if (phones.length > 1) {
			for (int i = 0; i < phones.length - 1; i++) {
				builder.append(phones[i].trim()).append(", ");
			}
			builder.append(phones[phones.length - 1]);
			servicePhone = builder.toString();
		}
		return servicePhone;
	}

	public static void callServicePhone(final Context context,
			String servPhoneNum,String[] numbers) {
		if (context != null) {
			// Exactly one number dials at once; zero or several numbers open a chooser dialog.
			if (splitServicePhones(servPhoneNum).length == 1) {
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					String telnumber = splitServicePhones(servPhoneNum)[0];
					callIntent.setData(Uri.parse("tel:" + telnumber));
					context.startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.item_phone_call);
				final String[] ss;
				// with labels given, drop the numbers whose label contains letters
				if(numbers == null){
					ss = splitServicePhones(servPhoneNum);
				}else{
					// With labels given, filterServicePhones is used, which splits on "/" only, so
					// the dialog list can differ from the count checked above.
					ss = filterServicePhones(servPhoneNum,numbers);
				}
				builder.setItems(ss, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
							// ss is final so the click handler can read it; which is the tapped
							// row's index into ss.
							String telnumber = ss[which];
							callIntent.setData(Uri.parse("tel:" + telnumber));
							context.startActivity(callIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * 去除String中的正则表达式对应的值
	 * 
	 * @param str
	 *            ：带过滤的字符串
	 * @param tag
	 *            ：正则表达式
	 * @return 去除后字符串
	 */
	public static String stripPattern(String str, String tag) {
		// Removes each match of the regex, but the built text holds only what precedes the last
		// match, since no tail is appended. It replaces str only when a match occurred, the result
		// is non-empty, and the last match ends at the string end or before a non-digit; e.g.
		// ("Sales (", "\\(") gives "Sales ", while ("24h (800", "\\(") stays unchanged.
		if (str != null) {
			Pattern p = Pattern.compile(tag);
			Matcher m = p.matcher(str);
			StringBuffer b = new StringBuffer();
			boolean result = m.find();
			int i = 0;
			int end = 0;
			while (result) {
				i++;
				end = m.end();
				m.appendReplacement(b, "");
				result = m.find();
			}
			// only take the stripped text when the character after it is not a digit
		 	if(i != 0 && !b.toString().equals("") && (end >= str.length() || !Character.isDigit(str.charAt(end)))){
				str = b.toString();
			}
		}
		return str;
	}
	
	/**
	 * 是否包含字母
	 * 
	 * @param orgStr
	 *            原始字符串
	 * @return true：包含（或为空） false：不包含
	 */
	public static boolean containsLetter(String orgStr) {
		boolean isContain = true;

		// Null or blank input counts as containing a letter, so callers that skip letter-bearing
		// entries skip blanks too.
		if (null == orgStr || "".equals(orgStr.trim())) {
			return isContain;
		}

		// Only ASCII letters count; e.g. "800 免费" has none and yields false.
		String regEx = ".*[a-zA-Z]+.*";// + 前面至少是一个字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(orgStr);
		isContain = m.matches();

		return isContain;

	}
	
	
	/**
	 * 邮件地址的合法性检查
	 * @param email 邮件地址
	 * @return true:有效email ，false:无效email
	 */
	public static boolean isValidEmail(String email) {
		if (email == null || TextUtils.isEmpty(email)) {
			return false;
		} else {
			try {
				// prefer the hidden AUTOLINK_EMAIL_ADDRESS pattern when it is available
				Field autoLinkEmailaddr = Patterns.class.getDeclaredField("AUTOLINK_EMAIL_ADDRESS");
				autoLinkEmailaddr.setAccessible(true);
				Object emailAddrObj = autoLinkEmailaddr.get(null);
				if (emailAddrObj instanceof java.util.regex.Pattern ) {
					Pattern p = (Pattern) emailAddrObj;
					Matcher m = p.matcher(email);
					// matches() tests the whole string, not a substring.
					return m.matches();
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				//use the default one
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				//use the default one
			}
			//use the default one
			Pattern p = Patterns.EMAIL_ADDRESS;
			Matcher m = p.matcher(email);
			return m.matches();
		}
	}
	
    private static double toRadians(double deg) {
            return (deg * Math.PI / (double)180);
    }
    
    /**
	 *  根据传入的经纬度计算两点距离（单位：公里，保留四位小数） <br/>
	 *  具体实现 ：
	 *  double radLat1 = RADIANS(src_latitude); <br/>
	 *  double radLat2 = RADIANS(dest_latitude); <br/>
	 *  double distanceLat = (radLat1 - radLat2); <br/>
	 *  double distanceLon = RADIANS(src_longitude
	 *  - dest_longitude); <br/>
	 *  double distance = 2 * ASIN(SQRT(POW(SIN(distanceLat / 2), 2) + COS(radLat1) * COS(radLat2) * POW(SIN(distanceLon / 2), 2))); <br/>
	 *  distance = distance * EARTH_RADIUS; <br/>
	 *  distance = ROUND(distance * 10000) / 10000; <br/>
     */
    public static double calculateDistance(double lat1, double lng1,
			double lat2, double lng2) {
		// Haversine formula on a sphere of radius earthRadiusKm; e.g. (0,0) to (0,1) gives
		// 2·asin(sin(0.0087266)) ≈ 0.0174533 rad, which times 6378.137 is about 111.3195 km.
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double distanceLat = radLat1 - radLat2;
		double distanceLon = toRadians(lng1) - toRadians(lng2);
		double distance = 2 * Math.asin(Math.sqrt(Math.pow(
				Math.sin(distanceLat / 2), 2)
				+ Math.cos(radLat1)
				* Math.cos(radLat2)
				* Math.pow(Math.sin(distanceLon / 2), 2)));
		distance = distance * earthRadiusKm;
		// Rounding distance×10000 and dividing back keeps four decimals, e.g. 111.31948… becomes
		// 111.3195.
		double bigDistance = Math.round(distance * 10000);
		double distanceKM = bigDistance / 10000;
		return distanceKM;
	}
}
