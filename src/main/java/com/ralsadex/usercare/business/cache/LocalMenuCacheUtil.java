/*
 * Caches the local menu list in the usercare SQLite database and rebuilds it as a cached response
 * bean. addCacheData replaces every stored LocalMenuBean row with a fresh response and writes the
 * save time, in epoch seconds, to shared data. findCacheData reads all rows back, wraps them and
 * marks them expired by comparing the elapsed seconds with the action's cache valid time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.menu.bean.LocalMenuBean;
import com.ralsadex.usercare.business.menu.bean.LocalMenuReturnBean;

import java.util.List;

public class LocalMenuCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        List<LocalMenuBean> data = UserCareDB.getDB().selectAll(LocalMenuBean.class);

        Cache cache = null;
        int dataLength = data.size();
        if (dataLength > 0) {
            LocalMenuReturnBean dataBean = new LocalMenuReturnBean();
            dataBean.data = data;
            dataBean.setCache(true);

            // The bean is expired once the gap reaches the valid time. For example, saved 1000,
            // now 1600 and valid time 300 give a gap of 600, so expired is true.
            long currentTime = System.currentTimeMillis() / 1000;
            // A missing key defaults to "0", so the gap becomes the whole current epoch seconds
            // count.
            String tmp = ActivityHelper.getInstance().getShareData("LocalMenuCacheSaveTime", "0");
            long savedTime = Integer.parseInt(tmp);
            long gapTime = currentTime - savedTime;
            dataBean.setExpired(!(gapTime < ABizLogic.getCacheValidTime(action)));

            cache = new Cache(dataBean, false);
        } else {
            // With no rows, a Cache is still returned. It holds an empty bean already marked
            // expired, and the second Cache argument is true only in this branch.
            LocalMenuReturnBean dataBean = new LocalMenuReturnBean();
            dataBean.data = data;
            dataBean.setCache(true);
            dataBean.setExpired(true);

            cache = new Cache(dataBean, true);
        }
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, Object responseObj) {
        LocalMenuReturnBean data = (LocalMenuReturnBean) responseObj;
        // A null or empty response returns early, leaving the stored rows and the save time as
        // they were.
        if (data.data == null || data.data.size() <= 0) {
            return;
        }
        // Every old row is deleted before the insert, so the table ends up holding only the new
        // list.
        UserCareDB.getDB().deleteAll(null, LocalMenuBean.class);

        UserCareDB.getDB().insertList(null, data.data);

        // The timestamp is written only after the rows are stored.
        ActivityHelper.getInstance().putShareData("LocalMenuCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

}
