/*
 * Persists a single MccInfoBean record in the usercare SQLite database and serves it back as a
 * cached response. addCacheData replaces the stored row and records the save time in seconds under
 * its own shared-data key. findCacheData takes the first stored row and flags it expired once the
 * elapsed seconds reach the action's cache valid time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.mcc.bean.MccInfoBean;
import com.ralsadex.usercare.business.mcc.bean.MccInfoReturnBean;

import java.util.List;

public class MccInfoCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        List<MccInfoBean> data = UserCareDB.getDB().selectAll(MccInfoBean.class);

        Cache cache = null;
        // An empty table yields null, not an empty Cache.
        if (data.size() > 0) {
            MccInfoReturnBean dataBean = new MccInfoReturnBean();
            // Only the first row is used, which matches addCacheData keeping a single record.
            dataBean.data = data.get(0);
            dataBean.setCache(true);

            long currentTime = System.currentTimeMillis() / 1000;
            String tmp = ActivityHelper.getInstance().getShareData("MccInfoCacheSaveTime", "0");
            // When no save time was ever written, the default "0" makes the gap equal the current
            // epoch seconds.
            long savedTime = Integer.parseInt(tmp);
            long gapTime = currentTime - savedTime;
            // Expired when the gap is at least the valid time: for example, a gap of 600 against
            // 300 gives expired true.
            dataBean.setExpired(!(gapTime < ABizLogic.getCacheValidTime(action)));

            cache = new Cache(dataBean, false);
        }
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, Object responseObj) {
        MccInfoReturnBean data = (MccInfoReturnBean) responseObj;
        // A null record is ignored, keeping the old row and timestamp.
        if (data.data == null) {
            return;
        }
        UserCareDB.getDB().deleteAll(null, MccInfoBean.class);

        UserCareDB.getDB().insert(null, data.data);

        ActivityHelper.getInstance()
                .putShareData("MccInfoCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
    }

}
