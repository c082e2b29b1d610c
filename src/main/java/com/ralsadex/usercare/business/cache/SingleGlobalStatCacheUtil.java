/*
 * Caches a list of GlobalStatBean rows in the usercare SQLite database and rebuilds them as a
 * SingleGlobalStatListBeans response. addCacheData swaps the whole table for the response list and
 * stamps the save time in seconds in shared data. findCacheData returns every stored row, flagged
 * expired once the elapsed seconds reach the action's cache valid time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.GlobalStatBean;
import com.ralsadex.usercare.business.services.bean.SingleGlobalStatListBeans;

import java.util.List;

public class SingleGlobalStatCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        List<GlobalStatBean> data = UserCareDB.getDB().selectAll(GlobalStatBean.class);

        Cache cache = null;
        int dataLength = data.size();
        // No rows means null is returned instead of a Cache.
        if (dataLength > 0) {
            SingleGlobalStatListBeans dataBean = new SingleGlobalStatListBeans();
            dataBean.data = data;
            dataBean.setCache(true);

            long currentTime = System.currentTimeMillis() / 1000;
            String tmp = ActivityHelper.getInstance().getShareData("SingleGlobalStatCacheCacheSaveTime", "0");
            // An unset key reads as "0", making the gap the full epoch seconds count.
            long savedTime = Integer.parseInt(tmp);
            long gapTime = currentTime - savedTime;
            // For example, with saved 1000, now 1200 and valid time 300, the gap is 200, so
            // expired is false.
            dataBean.setExpired(!(gapTime < ABizLogic.getCacheValidTime(action)));

            cache = new Cache(dataBean, false);
        }
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, Object responseObj) {
        SingleGlobalStatListBeans data = (SingleGlobalStatListBeans) responseObj;
        // Only null is rejected. An empty list still clears the table and refreshes the timestamp,
        // after which findCacheData returns null.
        if (data.data == null) {
            return;
        }
        UserCareDB.getDB().deleteAll(null, GlobalStatBean.class);

        UserCareDB.getDB().insertList(null, data.data);

        // The save time is recorded after the insert.
        ActivityHelper.getInstance().putShareData("SingleGlobalStatCacheCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

}
