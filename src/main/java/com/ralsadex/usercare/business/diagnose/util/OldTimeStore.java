/*
 * Stateless static helpers that read and save one string under the preference key old_time, using
 * the app-wide context.
 */
package com.ralsadex.usercare.business.diagnose.util;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.common.context.GlobalContext;

public class OldTimeStore {
	public static String getOldTime(){
		return PrefsUtils.loadPrefString(GlobalContext.getInstance(), "old_time");
	}
	public static void setOldTime(String oldtime){
		PrefsUtils.savePrefString(GlobalContext.getInstance(), "old_time", oldtime);
	}
}
