/*
 * Keeps hotline entries in the local database, recording the save time in epoch seconds under the
 * HotlineCacheCacheSaveTime key. findCacheData returns the stored rows with an expired flag
 * derived from their age and the action's valid time. With no rows, it returns the list built by
 * HotlineFetcher, marked expired. addCacheData replaces all rows and then records the time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.hotline.HotlineFetcher;
import com.ralsadex.usercare.business.services.bean.HotlineBean;
import com.ralsadex.usercare.business.services.bean.HotlineListBean;

import java.util.List;

/**
 * HotlineBean缓存数据
 */
public class HotlineCacheUtil implements ICacheUtility {

	@Override
	public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
		ICacheUtility.Cache cache = null;
		List<HotlineBean> dataList = UserCareDB.getDB().selectAll(HotlineBean.class);
		if (dataList.size() > 0) {
			HotlineListBean data = new HotlineListBean();
			data.data = dataList;
			data.setCache(true);
			// True while fresh. For example, saved at 100, now 900 and valid time 600 gives 800,
			// which is not below 600, so the result is stored as expired.
			boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("HotlineCacheCacheSaveTime", "0")) < ABizLogic
			        .getCacheValidTime(action);
			data.setExpired(!expired);
			cache = new ICacheUtility.Cache(data, false);
		} else {
			// The fetched list is not written to the table, so the table stays empty until
			// addCacheData runs.
			dataList = new HotlineFetcher(GlobalContext.getInstance()).fetch();
			HotlineListBean data = new HotlineListBean();
			data.data = dataList;
			data.setCache(true);
			data.setExpired(true);
			cache = new ICacheUtility.Cache(data, true);
		}

		return cache;
	}

	@Override
	public void addCacheData(Setting action, Params params, final Object responseObj) {
		// responseObj must be a non-null HotlineListBean. A null or empty list keeps the old rows
		// and save time.
		HotlineListBean data = (HotlineListBean) responseObj;
		if (data.data != null && data.data.size() > 0) {
			UserCareDB.getDB().deleteAll(null, HotlineBean.class);
			UserCareDB.getDB().insertList(null, data.data);
			ActivityHelper.getInstance().putShareData("HotlineCacheCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
		}

	}
}
