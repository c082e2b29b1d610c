/*
 * Keeps contact regions in the local database and records the save time in epoch seconds under the
 * ContactRegionCacheSaveTime key. findCacheData rebuilds a cached result from the stored rows and
 * marks it expired once its age reaches the valid time for the action. addCacheData replaces all
 * rows and then stamps the time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.ContactRegionBean;
import com.ralsadex.usercare.business.services.bean.ContactRegionResult;

import java.util.List;

/**
 * 缓存城市数据
 * 
 */
public class ContactRegionCacheUtil implements ICacheUtility {
	
	@Override
	public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
		ICacheUtility.Cache cache = null;
		List<ContactRegionBean> dataList = UserCareDB.getDB().selectAll(ContactRegionBean.class);
		if (dataList.size() > 0) {
			ContactRegionResult data = new ContactRegionResult();
			data.setData(dataList);
			data.setCache(true);
			// True means still fresh. For example, an age of 300 s against a valid time of 600
			// gives true, and the result is stored as not expired.
			boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("ContactRegionCacheSaveTime", "0")) < ABizLogic
			        .getCacheValidTime(action);
			data.setExpired(!expired);
			cache = new ICacheUtility.Cache(data, false);
		}
		// Stays null when the table has no rows.
		return cache;
	}

	@Override
	public void addCacheData(Setting action, Params params, final Object responseObj) {
		ContactRegionResult data = (ContactRegionResult) responseObj;
		// Null responses and empty lists leave the stored rows and save time untouched. The time
		// is written only after the rows are replaced.
		if (data != null && data.getData() != null && data.getData().size() > 0) {
			UserCareDB.getDB().deleteAll(null, ContactRegionBean.class);
			UserCareDB.getDB().insertList(null, data.getData());
			ActivityHelper.getInstance().putShareData("ContactRegionCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
		}
	}
}
