/*
 * Caches the GlobalStatBean list in the local database, sharing the table and the
 * GlobalStatCacheCacheSaveTime key with FaqCacheUtil, so writes through either class affect both.
 * Stored rows come back flagged expired by age against the action's valid time. An empty table
 * falls back to the list from GlobalStatFetcher, marked expired.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.GlobalStatBean;
import com.ralsadex.usercare.business.services.bean.GlobalStatListBeans;
import com.ralsadex.usercare.ui.fragment.services.map.GlobalStatFetcher;

import java.util.ArrayList;
import java.util.List;

public class GlobalStatCacheUtil implements ICacheUtility {

	@Override
	public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
		ICacheUtility.Cache cache = null;
		List<GlobalStatBean> dataList = UserCareDB.getDB().selectAll(GlobalStatBean.class);
		if (dataList.size() > 0) {
			GlobalStatListBeans data = new GlobalStatListBeans();
			data.data = dataList;
			data.setCache(true);
			// True while fresh. For example, an age of 599 s against 600 gives true, while an age
			// of exactly 600 gives false, so that data is stored as expired.
			boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("GlobalStatCacheCacheSaveTime", "0")) < ABizLogic
			        .getCacheValidTime(action);
			data.setExpired(!expired);
			cache = new ICacheUtility.Cache(data, false);
		} else {
			// The fetched list is only returned, not inserted, so the next call fetches again
			// until addCacheData saves rows.
			dataList = new GlobalStatFetcher(GlobalContext.getInstance()).fetch();
			GlobalStatListBeans data = new GlobalStatListBeans();
			data.data = dataList;
			data.setCache(true);
			data.setExpired(true);
			cache = new ICacheUtility.Cache(data, true);
		}

		return cache;
	}

	@Override
	public void addCacheData(Setting action, Params params, final Object responseObj) {
		// responseObj must be a non-null GlobalStatListBeans. Empty or null lists are skipped
		// entirely.
		GlobalStatListBeans data = (GlobalStatListBeans) responseObj;
		if (data.data != null && data.data.size() > 0) {
			UserCareDB.getDB().deleteAll(null, GlobalStatBean.class);
			// The rows are copied into a new List<GlobalStatBean> for the insert, and the save
			// time follows the insert.
			List<GlobalStatBean> newList = new ArrayList<>();
			newList.addAll(data.data);
			UserCareDB.getDB().insertList(null, newList);
			ActivityHelper.getInstance().putShareData("GlobalStatCacheCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
		}

	}
}
