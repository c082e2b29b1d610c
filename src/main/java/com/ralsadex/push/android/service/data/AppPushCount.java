/*
 * Mutable holder pairing an app identifier with its push count, both kept as strings and left null
 * until set; ResponseReportOperation writes each pair into its report body.
 */
package com.ralsadex.push.android.service.data;

public final class AppPushCount {

	private String appId = null;
	private String pushCount = null;
	
	
	public AppPushCount() {
		
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getPushCount() {
		return pushCount;
	}

	public final void setPushCount(String pushCount) {
		this.pushCount = pushCount;
	}
	

	
}
