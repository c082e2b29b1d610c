/*
 * Keeps feedback history entries in the local database with their save time in epoch seconds under
 * the FeedbackHistoryCacheSaveTime key. addCacheData replaces all rows and then records the time.
 * findCacheData wraps the stored rows and marks them expired once their age reaches the valid time
 * for the action. An empty table still yields a result, marked expired.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.services.bean.FeedBackHistoryListBeans;
import com.ralsadex.usercare.business.services.bean.FeedbackHistoryBean;

import java.util.List;

/**
 *  FeedbackHistory数据缓存
 *
 */
public class FeedbackHistoryCacheUtil implements ICacheUtility {
    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        ICacheUtility.Cache cache = null;
        List<FeedbackHistoryBean> dataList = UserCareDB.getDB().selectAll(FeedbackHistoryBean.class);
        if (dataList.size() > 0) {
            FeedBackHistoryListBeans data = new FeedBackHistoryListBeans();
            data.data = dataList;
            data.setCache(true);
            // The local is true while fresh. For example, saved at 5000, now 5100 and valid time
            // 600 gives 100 < 600, so it stores not expired. With the default "0" as save time the
            // age equals the current epoch seconds.
            boolean expired = System.currentTimeMillis() / 1000 - Integer.parseInt(ActivityHelper.getInstance().getShareData("FeedbackHistoryCacheSaveTime", "0")) < ABizLogic
                    .getCacheValidTime(action);
            data.setExpired(!expired);
            cache = new ICacheUtility.Cache(data, false);
        } else {
            // With no rows, the empty list is returned marked expired, and the Cache flag is true
            // rather than false.
            FeedBackHistoryListBeans data = new FeedBackHistoryListBeans();
            data.data = dataList;
            data.setCache(true);
            data.setExpired(true);
            cache = new ICacheUtility.Cache(data, true);
        }

        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, final Object responseObj) {
        // responseObj must be a non-null FeedBackHistoryListBeans. A null or empty list leaves the
        // previous rows and time in place.
        FeedBackHistoryListBeans data = (FeedBackHistoryListBeans) responseObj;
        if (data.data != null && data.data.size() > 0) {
            UserCareDB.getDB().deleteAll(null, FeedbackHistoryBean.class);
            UserCareDB.getDB().insertList(null, data.data);
            ActivityHelper.getInstance().putShareData("FeedbackHistoryCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
        }

    }

}
