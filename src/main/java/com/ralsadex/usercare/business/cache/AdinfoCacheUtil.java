/*
 * Keeps the ad list in the local database table and records the save time in epoch seconds under
 * the AdinfoCacheSaveTime shared-data key. addCacheData replaces every stored row and then writes
 * that time. findCacheData reads all rows back and compares their age with the valid time for the
 * action to set the expired flag.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.advert.bean.AdReturnBean;
import com.ralsadex.usercare.business.advert.bean.Adbean;

import java.util.List;

/**
 * 缓存广告信息
 */
public class AdinfoCacheUtil implements ICacheUtility {

	@Override
	public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
		ICacheUtility.Cache cache = null;
		List<Adbean> dataList = UserCareDB.getDB().selectAll(Adbean.class);
		if (dataList.size() > 0) {
			AdReturnBean data = new AdReturnBean();
			data.data = dataList;
			data.setCache(true);
			// The local named expired is true while the cache is still fresh, which is why it is
			// negated below. For example, saved at 1000, now 1500 and a valid time of 600 gives
			// 500 < 600, so setExpired(false). With no saved time the default "0" makes the age
			// the full epoch seconds.
			boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("AdinfoCacheSaveTime", "0")) < ABizLogic
			        .getCacheValidTime(action);
			data.setExpired(!expired);
			cache = new ICacheUtility.Cache(data, false);
		} else {
			AdReturnBean data = new AdReturnBean();
			data.data = dataList;
			data.setCache(true);
			data.setExpired(true);
			cache = new ICacheUtility.Cache(data, true);
		}

		return cache;
	}

	@Override
	public void addCacheData(Setting action, Params params, final Object responseObj) {
		// responseObj must be a non-null AdReturnBean. A null or empty list is ignored, so the old
		// rows and save time stay.
		AdReturnBean data = (AdReturnBean) responseObj;
		if (data.data != null && data.data.size() > 0) {
			UserCareDB.getDB().deleteAll(null, Adbean.class);
			UserCareDB.getDB().insertList(null, data.data);
			ActivityHelper.getInstance().putShareData("AdinfoCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
		}

	}
}
