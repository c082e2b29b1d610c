/*
 * Shows an activated e-card's number, the device model and the IMEI. loadLocalData needs a valid
 * IMEI from AppEnvironment and reads a cached record from the app's private ecard folder. When
 * that record is incomplete, it starts CardInfoTask once, and on success the task posts a message
 * that makes messageHandler call updateViews. The "start_detail_activity_type" extra decides
 * whether updateViews shows a snackbar and whether going back opens MainActivity.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.ui.activity.main.MainActivity;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.EcardStorage;
import com.ralsadex.usercare.util.EcardUtils;

import java.io.File;

public class EcardDetailActivity extends BaseActivity {

    private static final String TAG = EcardDetailActivity.class.getSimpleName();

    @ViewInject(id = R.id.ll_ecard_data_number)
    private LinearLayout numberLayout;
    @ViewInject(id = R.id.ll_ecard_data_device_model)
    private LinearLayout deviceModelLayout;
    @ViewInject(id = R.id.ll_ecard_data_device_imei)
    private LinearLayout imeiLayout;
    
    private TextView numberText; // E-card number tv

    private TextView modelText; // Device model tv

    private TextView imeiText; // IMEI tv

    /**
     * Shown card number, taken from index 3 of the cached record or from the downloaded bean.
     */
    private String ecardNumber;

    private String deviceModel;

    /**
     * Starts as the AppEnvironment IMEI and is replaced by the downloaded bean's IMEI after a
     * successful download.
     */
    private String imei;

    /**
     * Read from the intent in onCreate; "start_detail_activity_from_activation_page" turns on the
     * snackbar and the return to MainActivity.
     */
    private String detailType;
    
    /**
     * Cleared before the first download and never set back, so this activity instance downloads at
     * most once.
     */
    private Boolean canDownload = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ecard_activated_data);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.ecard_activated_notification_title);

        Intent intent = this.getIntent();
        if (null != intent) {
            detailType = intent.getStringExtra("start_detail_activity_type");
        }
        
        initViews();
        loadLocalData();
    }

    private void initViews() {
        ((ImageView) deviceModelLayout.findViewById(R.id.left_image_icon)).setImageResource(R.drawable.ic_device_info);
        ((ImageView) imeiLayout.findViewById(R.id.left_image_icon)).setImageResource(R.drawable.ic_device_imei_info);
        ((TextView) deviceModelLayout.findViewById(R.id.top_text_title)).setText(getString(R.string.main_menu_device_new));
        ((TextView) imeiLayout.findViewById(R.id.top_text_title)).setText(R.string.device_id);
        
        numberText = (TextView) numberLayout.findViewById(R.id.tv_ecard_data_content);
        modelText = (TextView) deviceModelLayout.findViewById(R.id.tv_ecard_data_content);
        imeiText = (TextView) imeiLayout.findViewById(R.id.tv_ecard_data_content);
        
        NLog.i(TAG, "Initiate view basic items.");
    }

    /**
     * Bound to the thread that constructs the activity, so updateViews runs there; the what code
     * sent by CardInfoTask.onSuccess is the only one handled, and any other code goes to the
     * default handler.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 4151900:
                updateViews();
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    /**
     * Without a valid IMEI it only logs an error, and the views keep their empty text.
     */
    private void loadLocalData() {
        String imei = AppEnvironment.getImei();

        if (EcardUtils.isValidImei(imei)) {
            this.imei = imei;
            // The model is set before the cache check, so it is also shown after a download, which
            // never sets it.
            deviceModel = Build.MODEL;
            String folderStr = "/data/data/" + this.getPackageName() + "/ecard/";
            File xmlFolder = new File(folderStr);
            if(!xmlFolder.exists()){
                xmlFolder.mkdirs();
            }
            String xmlPathStr = folderStr + "ecardinfo.dat";
            String[] ecardData = EcardStorage.parseEcardXml(xmlPathStr);
            // The record must have exactly 8 fields with indices 0 to 4 non-empty; for example, 8
            // fields with an empty index 4, or only 7 fields, both trigger the download.
            if (ecardData == null || ecardData.length != 8 || TextUtils.isEmpty(ecardData[0])
                || TextUtils.isEmpty(ecardData[1]) || TextUtils.isEmpty(ecardData[2]) 
                || TextUtils.isEmpty(ecardData[3]) || TextUtils.isEmpty(ecardData[4])) {
                if (canDownload) { // Avoid multiple times download
                    canDownload = false;
                    new CardInfoTask().execute();
                    NLog.i(TAG, "Download Ecard data.");
                }
            } else {
                ecardNumber = ecardData[3];
                updateViews();
                NLog.i(TAG, "local: IMEI = %s,Serial = %s,Date = %s,CardNumber = %s,ContactEmail = %s,PurchaseTime = %s,accountName = %s",
                    ecardData[0], ecardData[1], ecardData[2], ecardData[3], ecardData[4], ecardData[5],ecardData[6]);
            }
        } else {
            Log.e(TAG, "get local IMEI is abnormal");
        }
    }

    /**
     * Called for a valid cached record or after a successful download; each call in the
     * activation-page case shows the snackbar again.
     */
    private void updateViews() {
       
        numberText.setText(ecardNumber);
        imeiText.setText(imei);
        // Show a snackBar when opened from the activation page
        if ("start_detail_activity_from_activation_page".equals(detailType)) {
            showSnackbar();
        }
        modelText.setText(deviceModel);
    }

    private void showSnackbar() {
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(imeiLayout,
            getResources().getText(R.string.ecard_activated_notification_title),
            0).show();
    }

    /**
     * If the app is not visible, or the screen came from the activation page, MainActivity is
     * started with FLAG_ACTIVITY_CLEAR_TOP before this screen finishes, so going back still lands
     * inside the app.
     */
    @Override
    public boolean onBackClick() {
    	boolean isAppStarted = DeviceUtils.isAppVisible(getApplicationContext(), getApplicationContext().getPackageName());
        if ("start_detail_activity_from_activation_page".equals(detailType) || !isAppStarted) {
        	// Go back to MainActivity when opened from the activation page or the app is not visible.
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        return super.onBackClick();
    }

    /**
     * Fetches the card info for the current imei off the main thread and hands it to the activity.
     * cardInfo carries the result from workInBackground to onSuccess.
     */
    class CardInfoTask extends WorkTask<Void, Void, Void> {

        private EcardInfoBean cardInfo;

        @Override
        protected void onPrepare() {
            super.onPrepare();
            ViewUtils.createNormalProgressDialog(EcardDetailActivity.this,
                SystemUtility.getString(R.string.request_loading)).show();
        }

        @Override
        public Void workInBackground(Void... voids) throws TaskException {

            cardInfo = EcardUtils.downloadEcardInfo(EcardDetailActivity.this, imei);

            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            super.onSuccess(result);
            // A null bean only logs, leaving the views as they were, and canDownload stays false,
            // so no retry happens.
            if (cardInfo != null) {
                imei = cardInfo.mIMEI;
                ecardNumber = cardInfo.mEcardNumber;
                messageHandler.sendEmptyMessage(4151900);
                NLog.i(TAG, "Download success. Update view items data.");
            } else {
                NLog.i(TAG, "cardInfoBean: " + cardInfo);
            }
 
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);

            // Shows the TaskException's message to the user; the views are not changed.
            EcardDetailActivity.this.showMessage(exception.getMessage());
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            // Dismisses the progress dialog opened in onPrepare.
            ViewUtils.dismissNormalProgressDialog();
        }
    }
}
