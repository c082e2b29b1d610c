/*
 * Keeps country icon entries in the local database with their save time in epoch seconds under the
 * CountryiconsCacheSaveTime key. addCacheData swaps in a new list and stamps the time.
 * findCacheData rebuilds the cached list and flags it expired when the age reaches the action's
 * valid time, and returns null when nothing is stored.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.CountryIconBean;
import com.ralsadex.usercare.business.services.bean.CountryIconListBeans;

import java.util.List;

/**
 * 缓存国家图标和国家名称
 *
 */
public class CountryIconsCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        ICacheUtility.Cache cache = null;
        List<CountryIconBean> dataList = UserCareDB.getDB().selectAll(CountryIconBean.class);
        if (dataList.size() > 0) {
            CountryIconListBeans data = new CountryIconListBeans();
            data.data = dataList;
            data.setCache(true);
            // The key must match the one written in addCacheData exactly, including the lower-case
            // i. The local is true while fresh: an age of 700 s against 600 gives false, so the
            // data is marked expired.
            boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("CountryiconsCacheSaveTime", "0")) < ABizLogic
                    .getCacheValidTime(action);
            data.setExpired(!expired);
            cache = new ICacheUtility.Cache(data, false);
        }
        // Null when the table is empty.
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, final Object responseObj) {
        // responseObj must be a non-null CountryIconListBeans. An empty or null list keeps the
        // previous rows and time.
        CountryIconListBeans data = (CountryIconListBeans) responseObj;
        if (data.data != null && data.data.size() > 0) {
            UserCareDB.getDB().deleteAll(null, CountryIconBean.class);
            UserCareDB.getDB().insertList(null, data.data);
            ActivityHelper.getInstance().putShareData("CountryiconsCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
        }
    }
}
