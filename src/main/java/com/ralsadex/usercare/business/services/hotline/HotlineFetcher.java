/*
 * Reads the bundled hotline JSON from assets and parses it with fastjson into a HotlineListBean,
 * returning that bean's data list.
 */
package com.ralsadex.usercare.business.services.hotline;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralsadex.library.common.utils.FileUtility;
import com.ralsadex.usercare.business.services.bean.HotlineBean;
import com.ralsadex.usercare.business.services.bean.HotlineListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotlines shipped with the app (asset {@value #ASSET}), shown until the server's list is
 * cached.
 */
public class HotlineFetcher {

    static final String ASSET = "hotlines.json";

    private final Context context;

    public HotlineFetcher(Context context) {
        this.context = context;
    }

    public List<HotlineBean> fetch() {
        String json = FileUtility.readAssetsFile(ASSET, context);
        // Null asset text, a parse that yields null, or a list without data each give a new empty
        // list instead of null.
        HotlineListBean list = json == null ? null : JSON.parseObject(json, HotlineListBean.class);
        return list == null || list.data == null ? new ArrayList<HotlineBean>() : list.data;
    }
}
