/*
 * Reads Android system properties by reflection on android.os.SystemProperties, resolving the
 * class and its get methods once into static fields on first use. Each getter calls initReflection
 * first; if lookup or invoke fails, the stack trace is printed and the getter returns null or the
 * supplied default.
 */
package com.ralsadex.usercare.util;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyReader {
	private static Class<?> systemPropertiesClass = null;
	private static Method getMethod = null;
	private static Method getIntMethod = null;
	private static Method getWithDefaultMethod = null;

	public static String getSystemProperty(String propName) {
		initReflection();
		String value = null;
		try {
			value = (String) getMethod.invoke(systemPropertiesClass, propName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getProductName() {
		return getSystemProperty("ro.build.product");
	}

	public static String getSystemPropertyOrDefault(String sysName, String def) {
		initReflection();
		String value = def;
		try {
			value = (String) getWithDefaultMethod.invoke(systemPropertiesClass,
					sysName, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("lgh_sys", value);
		return value;
	}

	public static boolean isSimSlotSupported() {
		String sim_status = getSystemPropertyOrDefault("def_is_simslot_support",
				"true");
		// Any value except exactly "true" means unsupported; an absent property yields the "true"
		// default.
		if (sim_status.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	private static void initReflection() {
		// lazy init
		try {
			// Guarded by the class field alone: if Class.forName fails it stays null and the next
			// call retries.
			if (systemPropertiesClass == null) {
				systemPropertiesClass = Class
						.forName("android.os.SystemProperties");

				getMethod = systemPropertiesClass.getDeclaredMethod("get",
						String.class);
				getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt",
						String.class, int.class);
				getWithDefaultMethod = systemPropertiesClass.getMethod("get",
						String.class, String.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
