/*
 * Fetches the user manual list for this device's model, sending the common request parameters plus
 * a shortened model string and mapping the reply to UserManualBean. getInstance creates a new
 * instance with the given cache mode on every call.
 */
package com.ralsadex.usercare.business.manual;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.abiz.HttpConfig;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.usercare.business.manual.bean.UserManualBean;
import com.ralsadex.usercare.util.CommonParamsBuilder;
import com.ralsadex.usercare.util.DeviceUtils;

public class UserManualLogic extends ABizLogic {

    @Override
    protected HttpConfig configHttpConfig() {
        HttpConfig config = new HttpConfig();
        config.baseUrl = getBaseURL();

        return config;
    }

    public static UserManualLogic getInstance(CacheMode mode) {
        return new UserManualLogic(mode);
    }

    private UserManualLogic() {
        super();
    }

    private UserManualLogic(CacheMode mode) {
        super(mode);
    }

    public UserManualBean fetchUserManual() throws TaskException {
        String DeviceModel = DeviceUtils.getDeviceModel();
        // Only the last five characters of the model are sent. For example, "ABCD1234" (length 8)
        // becomes substring(3, 8), which is "D1234". Models of five or fewer characters pass
        // unchanged.
        if (DeviceModel.length() > 5) {
            DeviceModel = DeviceModel.substring(DeviceModel.length() - 5
                    , DeviceModel.length());
        }
        Params params = new Params();
        params = CommonParamsBuilder.addCommonParams(params);
        params.addParameter("model", DeviceModel);
        return  doGet(getSetting("getUserManual"), params, UserManualBean.class);
    }
}
