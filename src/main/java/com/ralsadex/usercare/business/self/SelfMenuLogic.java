/*
 * Builds SelfMenuBeans from a bundled asset JSON file after a fixed two-second pause, with no
 * network request. The HTTP config it supplies to ABizLogic sets a form-encoded UTF-8 content
 * type.
 */
package com.ralsadex.usercare.business.self;

import com.alibaba.fastjson.JSON;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.FileUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.self.bean.SelfMenuBeans;

/**
 * SelfMenuLogic
 */
public class SelfMenuLogic extends ABizLogic {

    /**
     * Returns a new instance on every call, since the constructor is private.
     */
    public static SelfMenuLogic getInstance() {
        return new SelfMenuLogic();
    }

    private SelfMenuLogic() {
    }

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();
        config.contentType = "application/x-www-form-urlencoded;charset=utf-8";

        return config;
    }

    public SelfMenuBeans loadSelfMenu() throws TaskException {
        try {
            // Blocks the calling thread for 2000 ms before the asset is read.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns null, so callers must handle a null result.
            Thread.currentThread().interrupt();
            return null;
        }
        String menuBeans = FileUtility.readAssetsFile("test_collecting.json", GlobalContext.getInstance());

        // fastjson maps the asset text onto SelfMenuBeans.
        return JSON.parseObject(menuBeans, SelfMenuBeans.class);
    }

}
