/*
 * Stores one HotlineBean record in the usercare SQLite database and returns it as a cached
 * SingleHotlineBean. addCacheData overwrites the stored record and saves the current time in
 * seconds to shared data. findCacheData reads the first row back and marks it expired once the
 * elapsed seconds reach the action's cache valid time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.HotlineBean;
import com.ralsadex.usercare.business.services.bean.SingleHotlineBean;

import java.util.List;

public class SingleHotlineCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        List<HotlineBean> data = UserCareDB.getDB().selectAll(HotlineBean.class);

        Cache cache = null;
        // An empty table returns null rather than a Cache.
        if (data.size() > 0) {
            SingleHotlineBean dataBean = new SingleHotlineBean();
            // Only the first row is read; addCacheData keeps just one.
            dataBean.data = data.get(0);
            dataBean.setCache(true);

            long currentTime = System.currentTimeMillis() / 1000;
            String tmp = ActivityHelper.getInstance().getShareData("SingleHotlineCacheCacheSaveTime", "0");
            // A missing key reads as "0", so the gap becomes the full current epoch seconds count.
            long savedTime = Integer.parseInt(tmp);
            long gapTime = currentTime - savedTime;
            // Expired once the gap reaches the valid time: for example, a gap of 300 against 300
            // gives expired true.
            dataBean.setExpired(!(gapTime < ABizLogic.getCacheValidTime(action)));

            cache = new Cache(dataBean, false);
        }
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, Object responseObj) {
        SingleHotlineBean data = (SingleHotlineBean) responseObj;
        // A null record leaves the stored row and timestamp untouched.
        if (data.data == null) {
            return;
        }
        // Deleting first means the insert leaves a single record.
        UserCareDB.getDB().deleteAll(null, HotlineBean.class);

        UserCareDB.getDB().insert(null, data.data);

        ActivityHelper.getInstance().putShareData("SingleHotlineCacheCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

}
