/*
 * Registers this device's push token with a backend through PushRegisterLogic, choosing the work
 * from each intent's action. A refresh action stores the token and calls onTokenRefresh. An
 * unregister action deletes the InstanceID token and clears the saved ids. A register or empty
 * action either starts GCMRegistrar registration when no token arrived, or hands the token to
 * registerOnBJServer, which decides whether RegisterPush must run. Outcomes are kept in app
 * preferences and in the static isPushRegistered flag.
 */
package com.google.android.gcmn;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.business.push.PushRegisterLogic;
import com.ralsadex.usercare.business.push.bean.PushReturnBean;
import com.ralsadex.usercare.push.PushException;
import com.ralsadex.usercare.service.base.BaseIntentService;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.IOException;

public class RegistrationIntentService extends BaseIntentService {

    /**
     * Process-wide and never persisted, so after a process restart registerOnBJServer registers
     * again even when the token is unchanged.
     */
    private static boolean isPushRegistered = false;
    public static final String INTENT_ACTION_REFRESH_TOKEN = "com.ralsadex.usercare.intent.push.token";
    public static final String INTENT_ACTION_REGIST = "com.ralsadex.usercare.intent.push.register";
    public static final String INTENT_ACTION_UNREGIST = "com.ralsadex.usercare.intent.push.unregister";
    public static final String GCM_PRE_REGISTOR_ID = "registorId";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String GCM_REGISTRATION_ID = "registration_id";
    private static final String[] TOPICS = {"global"};

    private static final String MY_TAG = "ALEX.MORGAN \n";

    private static final String TAG = "am";


    public RegistrationIntentService(){
        super(TAG);
    }

    // 根据action刷新、注销或注册push token
    @Override
    protected void onHandleIntent(Intent intent) {
        NLog.v(TAG, MY_TAG+"service start");
        String action = intent.getAction();

        String token = intent.getStringExtra("token");
        // A null or empty action is handled like the register action, and an action matching none
        // of the three constants does nothing.
        if (!TextUtils.isEmpty(action)
                && !action.equalsIgnoreCase(INTENT_ACTION_REGIST)) {
            if (action.equalsIgnoreCase(INTENT_ACTION_REFRESH_TOKEN)) {
                // 保存接收到的token到偏好设置
                PrefsUtils.savePrefString(getApplicationContext(), GCM_PRE_REGISTOR_ID, token);
                // The token is saved before the server update, so the stored id changes even if
                // every update attempt fails.
                onTokenRefresh(token);
            } else if (action.equalsIgnoreCase(INTENT_ACTION_UNREGIST)) {
                // 注销GCM token, 清空保存的ID
                InstanceID instanceID = InstanceID.getInstance(this);
                NLog.v(TAG, MY_TAG+"unregister");
                try {
                    // If deletion throws, both saved ids are left as they were.
                    instanceID.deleteToken("YOUR_GCM_SENDER_ID","GCM");
                    PrefsUtils.savePrefString(getApplicationContext(), GCM_REGISTRATION_ID, "");
                    PrefsUtils.savePrefString(getApplicationContext(), GCM_PRE_REGISTOR_ID, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // token为空时GCM重新获取, token未更新时只向北京服务器注册推送
            if (TextUtils.isEmpty(token)) {
                // No token came with the intent, so this branch contacts no server itself and only
                // restarts registration through GCMRegistrar.
                try {
                    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                    NLog.v(TAG, MY_TAG + "token =" + token);
                } catch (Exception e) {
                    Log.v(TAG, MY_TAG + "getToken error with exception : %s", e);
                    e.printStackTrace();
                }
            } else {
                registerOnBJServer(token);
            }
        }
    }

    /**
     * 订阅主题
     * @param token push token
     * @throws IOException
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // With TOPICS as shown, the only subscription is "/topics/global"; an IOException stops
        // the loop and reaches the caller.
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


    // 上传token到服务器更新
    private void onTokenRefresh(String token) {
        int try_times = 0; // 尝试上传次数
        boolean result = false;
        String pre_token = DeviceUtils.getRegistrationId(this);
        Log.i(TAG, MY_TAG+"GCM UpdateRegistration Token: " + token);

        // Allows at most three attempts. A response whose code reads "1" ends the loop; a null or
        // other-code response, or any exception other than PushException, uses up one attempt; a
        // PushException stops retrying at once.
        while (try_times<3 && !result){
            try{
                if (try_times>0){
                    Log.d(TAG, MY_TAG + "try UpdateRegistration for %d times" + (try_times + 1));
                }
                // TAG is a string literal, so the lock is the interned "am" string, which
                // serializes both retry loops across threads in the process.
                synchronized (TAG){
                    // 向服务器更新token
                    PushReturnBean data = PushRegisterLogic.create().updateGcmToken(token, pre_token);
                    Log.i(TAG, MY_TAG + "---- UpdateRegistration ----");
                    if (data != null && TextUtils.equals("1", data.code + "")) {
                        Log.i(TAG, MY_TAG + " 更新Push成功");
                        result = true;
                    }
                    if (!result) {
                        Log.w(TAG, "failed to UpdateRegistration at times : " + (try_times + 1));
                        try_times++;
                        continue;
                    } else {
                        Log.i(TAG, MY_TAG + "GCM UpdateRegistration success!");
                    }
                }
            } catch (PushException e){
                Log.e(TAG, MY_TAG + "UpdateRegistration server error happened! %s" + e.getMessage());
                e.printStackTrace();
                break;
            } catch (Exception e){
                Log.e(TAG, MY_TAG + "GCM UpdateRegistration failed! %s" + e.getMessage());
                e.printStackTrace();
                try_times++;
            }
        }
    }


    /**
     * 根据token,向北京注册Push.<br/>
     * 如果token更新了,就更新Push; 如果token没有更新,但是没有向北京注册过Push,也注册
     * @param token
     */
    private void registerOnBJServer(String token){

        NLog.v(TAG, MY_TAG + "register on beijing");

        final String pre_regId = DeviceUtils.getSavedPushToken(this);

        // Incoming "B" with saved "A" saves and registers "B". A matching token is skipped only if
        // this process already registered; otherwise it is saved and registered again.
        if (!TextUtils.equals(token, pre_regId) && !TextUtils.isEmpty(token)) { // token变了
            PrefsUtils.savePrefString(getApplicationContext(), GCM_PRE_REGISTOR_ID, token);
            RegisterPush(token);
        } else if (isPushRegistered) { // token没变,并且成功向二级服务器注册过(push)
            NLog.v(TAG, MY_TAG + "has registered");

        } else { // token 没变, 但是没有向二级注册
            PrefsUtils.savePrefString(getApplicationContext(), GCM_PRE_REGISTOR_ID, token); // save to app prefs
            RegisterPush(token);
        }
    }



    private void RegisterPush(String... strings) {
        // 注册推送token到服务器
        final String t_token = strings[0];
        boolean registerToServerSuccess = false;
        int try_times = 0; // 尝试注册的次数
        // Keeps the response of the last attempt that returned, which may be null; an attempt that
        // throws leaves the previous value in place.
        PushReturnBean data = null;
        Log.i(TAG, MY_TAG + "GCM Registration Token: " + t_token);
        while (try_times < 3 && !registerToServerSuccess) {
            try {
                if (try_times >= 0) {
                    // Each attempt overwrites the "test" preference, and the success branches
                    // later overwrite it with their outcome text.
                    PrefsUtils.savePrefString(getApplicationContext(), "test", "try register for %d times" + (try_times + 1));
                    Log.d(TAG, MY_TAG + "try register for %d times" + (try_times + 1));
                }
                synchronized (TAG) {
                    data = PushRegisterLogic.create().registerPush(strings[0]);
                    Log.i(TAG, MY_TAG + "---- registerPush ----");

                    // Code "1" is a new registration and ends the loop through its condition. Code
                    // "23" means the device was already registered and its data refreshed; it sets
                    // isPushRegistered and breaks out. Any other code counts as a failed attempt.
                    if (data != null) {
                        if(TextUtils.equals("1", data.code + "")) {
                            registerToServerSuccess = true;
                            NLog.i(TAG, MY_TAG + " 注册Push到BJ成功");
                            PrefsUtils.savePrefString(getApplicationContext(), "test", "注册Push到BJ成功");
                        } else if (TextUtils.equals("23", data.code +"")){ // 23设备已注册,刷新成功
                            isPushRegistered = true;
                            PrefsUtils.savePrefString(getApplicationContext(), "test", "设备已注册过，数据更新成功");
                            NLog.i(TAG, MY_TAG + " 设备已注册过，数据更新成功");
                            registerToServerSuccess = true;
                            break;
                        }
                    }
                    if (!registerToServerSuccess) {
                        NLog.w(TAG, "failed to registerPush at times : " + (try_times + 1));
                        try_times++;
                        continue;   // 重试
                    } else {
                        NLog.i(TAG, MY_TAG + "GCM register success!");
                    }
                }
            } catch (PushException e) {
                NLog.e(TAG, MY_TAG + "Push server error happened! %s" + e.getMessage());
                e.printStackTrace();
                registerToServerSuccess = false;
                break;
            } catch (Exception e) {
                NLog.e(TAG, MY_TAG + "GCM register failed! %s" + e.getMessage());
                e.printStackTrace();
                registerToServerSuccess = false;
                try_times++;
            }
        }

        // Success is set only from a non-null response, so data is non-null here; registration_id
        // is stored only when data.data is present.
        if (registerToServerSuccess) {
            PrefsUtils.savePrefBoolean(getApplicationContext(), SENT_TOKEN_TO_SERVER, true);
            //已成功注册过
            if(data.data!=null){
                // 保存对方服务器 token_key
                PrefsUtils.savePrefString(getApplicationContext(), GCM_REGISTRATION_ID, data.data.registration_id);
            }
        } else {
            PrefsUtils.savePrefBoolean(getApplicationContext(), SENT_TOKEN_TO_SERVER, false);
        }

        // When data is null, isPushRegistered keeps its earlier value instead of taking this run's
        // outcome.
        if(data == null) {
            NLog.i(TAG, "result==null 注册Push到BJ失败");
        }else{
            isPushRegistered = registerToServerSuccess;
            NLog.i(TAG, "isPushRegistered = %s" + isPushRegistered);
        }
    }
}
