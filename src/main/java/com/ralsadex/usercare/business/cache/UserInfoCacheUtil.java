/*
 * Persists one UserInfoBean record in the usercare SQLite database and serves it back as a cached
 * UserInfoReturnBean. addCacheData replaces the stored record and writes the save time in seconds
 * under its own shared-data key. findCacheData reads the first row and flags it expired once the
 * elapsed seconds reach the action's cache valid time.
 */
package com.ralsadex.usercare.business.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;
import com.ralsadex.library.common.utils.ActivityHelper;
import com.ralsadex.library.component.cache.ICacheUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoBean;
import com.ralsadex.usercare.business.userinfo.bean.UserInfoReturnBean;

import java.util.List;

public class UserInfoCacheUtil implements ICacheUtility {

    @Override
    public <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls) {
        List<UserInfoBean> data = UserCareDB.getDB().selectAll(UserInfoBean.class);

        Cache cache = null;
        // No stored row means null is returned.
        if (data.size() > 0) {
            UserInfoReturnBean dataBean = new UserInfoReturnBean();
            // Only the first row is used, since addCacheData stores a single record.
            dataBean.data = data.get(0);
            dataBean.setCache(true);

            long currentTime = System.currentTimeMillis() / 1000;
            String tmp = ActivityHelper.getInstance().getShareData("UserInfoCacheSaveTime", "0");
            // An unset key defaults to "0", making the gap the whole epoch seconds count.
            long savedTime = Integer.parseInt(tmp);
            long gapTime = currentTime - savedTime;
            // For example, a gap of 299 against a valid time of 300 leaves expired false, while a
            // gap of 300 sets it true.
            dataBean.setExpired(!(gapTime < ABizLogic.getCacheValidTime(action)));

            cache = new Cache(dataBean, false);
        }
        return cache;
    }

    @Override
    public void addCacheData(Setting action, Params params, Object responseObj) {
        UserInfoReturnBean data = (UserInfoReturnBean) responseObj;
        // A null record returns early, so the old row and save time stay.
        if (data.data == null) {
            return;
        }
        UserCareDB.getDB().deleteAll(null, UserInfoBean.class);

        UserCareDB.getDB().insert(null, data.data);

        ActivityHelper.getInstance()
                .putShareData("UserInfoCacheSaveTime", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
