/*
 * Sends the push token to the push server. The register action, or no action at all, takes the
 * token from the intent or fetches it from InstanceID and saves it under "registorId". It then
 * registers unless a registration already succeeded in this process. The token action saves the
 * token and updates the existing registration. Both server calls make up to three attempts under a
 * shared lock, count a reply code of "1" as success and stop early on PushException. Only
 * registration writes its outcome to preferences and to the static registered flag.
 */
package com.ralsadex.usercare.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.business.push.PushRegisterLogic;
import com.ralsadex.usercare.business.push.bean.PushReturnBean;
import com.ralsadex.usercare.util.DeviceUtils;

public class RegistrationIntentService2 extends IntentService {
    /**
     * Static, so it lasts for the life of the process across intents and resets when the process
     * restarts.
     */
    private static boolean registered;

    public RegistrationIntentService2() {
        super("RegistrationIntentService");
        NLog.d("RegistrationIntentService", " RegistrationIntentService() ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token;
        NLog.v("RegistrationIntentService", "onHandleIntent %s", intent);

        String action = intent.getAction();

        // An empty or missing action is treated as a register request; any action other than the
        // two handled here is ignored.
        if (TextUtils.isEmpty(action) || action.equalsIgnoreCase("com.ralsadex.usercare.intent.push.register")) {
            token = intent.getStringExtra("token");

            if (TextUtils.isEmpty(token)) {
                InstanceID instanceID = InstanceID.getInstance(this);
                try {
                    // On failure the intent is dropped without saving or registering.
                    token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                } catch (Exception e) {
                    NLog.v("RegistrationIntentService", "JOHN.DOE \ngetToken error with exception : %s", e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
            // Saved before the server call, so the token is kept even when registration later
            // fails.
            PrefsUtils.savePrefString(getApplicationContext(), "registorId", token);
            registerIfNeeded(token);
        } else if (action.equalsIgnoreCase("com.ralsadex.usercare.intent.push.token")) {
            token = intent.getStringExtra("token");
            PrefsUtils.savePrefString(getApplicationContext(), "registorId", token);

            // Unlike registration, the outcome of the update is only logged, not stored.
            updateRegistration(token);
        }
    }

    private void updateRegistration(String token) {
        String registration_id = DeviceUtils.getRegistrationId(this);
        int tryTimes = 0;
        boolean success = false;
        NLog.i("RegistrationIntentService", "JOHN.DOE \nGCM UpdateRegistration Token: " + token);
        // Example: a reply with code 0 and then any non-PushException throw raise tryTimes to 2,
        // and a third attempt returning code 1 succeeds; a PushException on any attempt ends the
        // loop.
        while (tryTimes < 3 && !success) {

            try {
                if (tryTimes > 0)
                    NLog.d("RegistrationIntentService", "JOHN.DOE \ntry UpdateRegistration for %d times", tryTimes + 1);
                // String literals are interned, so this lock is the same object in both methods,
                // and update and register calls run one at a time across threads.
                synchronized ("RegistrationIntentService") {

                    PushReturnBean result = PushRegisterLogic.create().updateGcmToken(token, registration_id);
                    NLog.i("RegistrationIntentService", "JOHN.DOE \n---- UpdateRegistration ----");

                    if (result != null) {
                        // Prefixing "" turns the code into a string, so a code of any type whose
                        // text is 1 counts as success.
                        if (TextUtils.equals("1", "" + result.code)) {
                            success = true;
                            NLog.i("RegistrationIntentService", "JOHN.DOE \n 更新Push成功");
                        }
                    }

                    if (!success) {//retry at next round
                        NLog.w("RegistrationIntentService", "failed to UpdateRegistration at times : " + (tryTimes + 1));
                        tryTimes++;
                    } else {//success
                        NLog.i("RegistrationIntentService", "JOHN.DOE \nGCM UpdateRegistration success!");
                        break;
                    }
                }

            } catch (PushException e) {
                NLog.e("RegistrationIntentService", "JOHN.DOE \nUpdateRegistration server error happened! %s", e.getMessage());
                NLog.printStackTrace(e);
                break;
            } catch (Exception e) { // other exception
                NLog.e("RegistrationIntentService", "JOHN.DOE \nGCM UpdateRegistration failed! %s", e.getMessage());
                NLog.printStackTrace(e);
                tryTimes++;
            }
        }
    }

    private void registerIfNeeded(String token) {
        NLog.v("RegistrationIntentService", "register");
        // Skips the server when an earlier registration in this process succeeded.
        if (registered) {
            NLog.v("RegistrationIntentService", "JOHN.DOE \nregister already");
        } else {
            registerPush(token, "");
        }
    }

    private void registerPush(String... params) {
        PushReturnBean result = null;
        boolean success = false;

        String t_token = params[0];
        int tryTimes = 0;
        NLog.i("RegistrationIntentService", "JOHN.DOE \nGCM Registration Token: " + t_token);

        while (tryTimes < 3 && !success) {
            try {
                if (tryTimes > 0) {
                    NLog.d("RegistrationIntentService", "JOHN.DOE \ntry register for %d times", tryTimes + 1);
                }
                synchronized ("RegistrationIntentService") {
                    // result holds the reply from the latest attempt that returned one; an attempt
                    // that throws leaves the previous reply in place.
                    result = PushRegisterLogic.create().registerPush(params[0]);
                    NLog.i("RegistrationIntentService", "JOHN.DOE \n---- registerPush ----");

                    if (result != null) {
                        if (TextUtils.equals("1", "" + result.code)) {
                            success = true;
                            NLog.i("RegistrationIntentService", "JOHN.DOE \n 注册Push成功");
                        }
                    }

                    if (!success) {//retry at next round
                        NLog.w("RegistrationIntentService", "failed to registerPush at times : " + (tryTimes + 1));
                        tryTimes++;
                    } else {//success
                        NLog.i("RegistrationIntentService", "JOHN.DOE \nGCM register success!");
                        break;
                    }
                }

            } catch (PushException e) {
                NLog.e("RegistrationIntentService", "JOHN.DOE \nPush server error happened! %s", e.getMessage());
                NLog.printStackTrace(e);
                success = false;
                break;
            } catch (Exception e) { // other exception
                NLog.e("RegistrationIntentService", "JOHN.DOE \nGCM register failed! %s", e.getMessage());
                NLog.printStackTrace(e);
                success = false;
                tryTimes++;
            }
        }

        // On success the server's registration_id is stored and sentTokenToServer is set to true;
        // on failure sentTokenToServer is set to false and registration_id to an empty string.
        if (success) {
            PrefsUtils.savePrefBoolean(getApplicationContext(), "sentTokenToServer", true);
            PrefsUtils.savePrefString(getApplicationContext(), "registration_id", result.data.registration_id);
        } else {
            PrefsUtils.savePrefBoolean(getApplicationContext(), "sentTokenToServer", false);
            PrefsUtils.savePrefString(getApplicationContext(), "registration_id", "");
        }
        // registered is true only when a reply arrived and it counted as a success; a null result
        // forces false.
        if (result == null) {
            registered = false;
            NLog.i("RegistrationIntentService", "result==null 注册Push失败");
        } else {
            NLog.i("RegistrationIntentService", " result != null");
            registered = success;
            NLog.i("RegistrationIntentService", "isPushRegistered = %s", registered);
        }
    }
}
