/*
 * Shows the outcome of a single hardware check, colored by its DiagnoseResult, and saves it into
 * the current test session's database record. The four static launchers differ only in their
 * extras: item and result alone, a description resource, integer label ids with icons, or label
 * strings with icons. onCreate reads the item and result, sets the title and status-bar color,
 * builds the content through populateContent and then calls saveResultToDb. For the Keys item it
 * adds one row per key through ResultRowHolder; for any other item it shows the item's icon, name
 * and result badge. Retry relaunches the matching test through retryDiagnosis and closes this
 * screen.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResultBean;
import com.ralsadex.usercare.ui.activity.diagnose.mmitest.AllKeysDiagnoseActivity;
import com.ralsadex.usercare.ui.fragment.contactus.ContactUsFragment;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseCustomFragment;
import com.ralsadex.usercare.ui.fragment.diagnosis.DiagnoseUSBAndChargermFragment;
import com.ralsadex.usercare.util.DeviceFeatureUtil;

import java.util.List;

public class SingleDiagnoseResultActivity extends BaseActivity implements View.OnClickListener {
    private View resultLayout;
    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultDescription;
    private ImageView deviceIcon;
    private TextView deviceName;
    private ImageView resultBadge;
    private TextView contactUsButton;
    private TextView retryButton;
    private LinearLayout descriptionContainer;

    private DiagnoseItem diagnoseItem;
    private DiagnoseResult diagnoseResult;


    /**
     * Minimal launch with just the item and its result; the automatic scan screen uses this one.
     */
    public static void start(Activity activity, DiagnoseItem diagnoseItem, DiagnoseResult result) {
        Intent intent = new Intent(activity, SingleDiagnoseResultActivity.class);
        intent.putExtra("DiagnoseItem", diagnoseItem);
        intent.putExtra("DiagnoseResult", result);
        activity.startActivity(intent);
    }

    public static void startWithDescRes(Activity activity, DiagnoseItem diagnoseItem,
                                        DiagnoseResult result, int descRes) {
        Intent intent = new Intent(activity, SingleDiagnoseResultActivity.class);
        intent.putExtra("DiagnoseItem", diagnoseItem);
        intent.putExtra("DiagnoseResult", result);
        intent.putExtra("ResultsDescRes", descRes);
        activity.startActivity(intent);
    }

    /**
     * keyResults are string resource ids, one per key, shown as row text. keyResultIcons must be
     * at least as long, since the rows index both arrays together.
     */
    public static void startWithKeyArrays(Activity activity, DiagnoseItem diagnoseItem,
                                          DiagnoseResult result,
                                          int[] keyResults, int[] keyResultIcons) {
        Intent intent = new Intent(activity, SingleDiagnoseResultActivity.class);
        intent.putExtra("DiagnoseItem", diagnoseItem);
        intent.putExtra("DiagnoseResult", result);
        intent.putExtra("ResultsDescArray", keyResults);
        intent.putExtra("ResultsDrawableArray", keyResultIcons);
        activity.startActivity(intent);
    }
    /**
     * Variant that carries ready-made row texts instead of resource ids; populateContent uses it
     * only when no three-entry int array is present.
     */
    public static void startWithStringKeys(Activity activity, DiagnoseItem diagnoseItem,
                                          DiagnoseResult result, String[] keyResults,
                                          int[] keyResultIcons) {
        Intent intent = new Intent(activity, SingleDiagnoseResultActivity.class);
        intent.putExtra("DiagnoseItem", diagnoseItem);
        intent.putExtra("DiagnoseResult", result);
        intent.putExtra("ResultsDescArrayString", keyResults);
        intent.putExtra("ResultsDrawableArray", keyResultIcons);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_diagnose_result);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setDisplayShowHomeEnabled(false);
        getMDActionBar().setElevation(0);

        bindViews();
        diagnoseItem = (DiagnoseItem) getIntent().getSerializableExtra("DiagnoseItem");
        diagnoseResult = (DiagnoseResult) getIntent().getSerializableExtra("DiagnoseResult");
        // Items of type 17 get the keys title; all others use the item's own name.
        if(diagnoseItem!= null && diagnoseItem.mType == 17){
            getMDActionBar().setTitle(com.ralsadex.usercare.bb.R.string.diagnose_keys_bt);
        }else{
            getMDActionBar().setTitle(diagnoseItem.mNameRes);
        }
        // The status bar and action bar take the result's color, matching the result layout
        // background set in populateContent.
        applyStatusBarColor(diagnoseResult.mColorRes);
        populateContent(diagnoseItem, getIntent());
        // Saved each time this screen is created, after the content is built.
        saveResultToDb(diagnoseItem, diagnoseResult);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NLog.d("TAG", "onNewIntent");
    }

    private void bindViews() {
        resultLayout = findViewById(R.id.lay_diagnose_result);
        resultIcon = (ImageView) findViewById(R.id.iv_diagnose_result);
        resultTitle = (TextView) findViewById(R.id.tv_diagnose_result);
        resultDescription = (TextView) findViewById(R.id.tv_diagnose_result_desc);
        descriptionContainer = (LinearLayout) findViewById(R.id.lay_diagnose_result_desc);
        deviceIcon = (ImageView) findViewById(R.id.ic_diagnose);
        deviceName = (TextView) findViewById(R.id.tv_diagnose_name);
        resultBadge = (ImageView) findViewById(R.id.ic_diagnose_result);
        contactUsButton = (TextView) findViewById(R.id.btn_contact_us);
        retryButton = (TextView) findViewById(R.id.btn_retry);

        contactUsButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // All caps is applied only when both button labels are non-empty and shorter than 14
        // characters. Example: labels of 5 and 12 characters switch both buttons to caps, while a
        // 14-character label leaves both unchanged.
        String button1 = contactUsButton.getText().toString();
        String button2 = retryButton.getText().toString();
        if (!TextUtils.isEmpty(button1) && button1.length() < 14
                && !TextUtils.isEmpty(button2) && button2.length() < 14) {
            contactUsButton.setAllCaps(true);
            retryButton.setAllCaps(true);
        }
        // The contact button starts hidden, and nothing in this class shows it again.
        contactUsButton.setVisibility(View.GONE);
    }

    private void populateContent(DiagnoseItem diagnoseItem, Intent intent) {
        // Uses the field, which onCreate also passes in as the parameter.
        String oname = getString(this.diagnoseItem.mNameRes);
        String title;
        String subtitle;
       // Success and Not_found put the item name into their description. Every other result,
       // including Error, shows the retry button and a generic error text.
       switch (diagnoseResult) {
            case Success:
                resultIcon.setImageResource(R.drawable.ic_ok_something_not_test);
                title = getString(R.string.diagnose_work_normal_title);
                subtitle = getString(R.string.diagnose_work_normal_desc, oname);
                break;
            case Not_found:
                resultIcon.setImageResource(R.drawable.ic_issue);
                title = getString(R.string.diagnose_work_not_found_title);
                subtitle = getString(R.string.diagnose_work_not_found_desc, oname);
                break;
            default:
                resultIcon.setImageResource(R.drawable.ic_issue);
                retryButton.setVisibility(View.VISIBLE);
                title = getString(R.string.diagnose_work_error_title);
                subtitle = getString(R.string.diagnose_work_error_desc);
                break;
        }
        resultTitle.setText(title);
        resultDescription.setText(subtitle);
        resultLayout.setBackgroundResource(diagnoseResult.mColorRes);

        // Key rows come from the int array when it has exactly three entries, otherwise from a
        // non-empty string array; with neither, no rows are added.
        if (diagnoseItem == DiagnoseItem.Keys) {
            int[] results = intent.getIntArrayExtra("ResultsDescArray");
            String[] string_results = intent.getStringArrayExtra("ResultsDescArrayString");
            Log.d("rk", "descArray: " + results + "\ndescStringArray: " + string_results);
            int[] drawables_ic = intent.getIntArrayExtra("ResultsDrawableArray");
            if (results != null && results.length == 3) {
                for (int i = 0; i < results.length; i++) {
                    View itemView = LayoutInflater.from(this).inflate(
                            R.layout.item_keys_disagnose_result_desc, descriptionContainer, false);
                    ResultRowHolder holder = new ResultRowHolder(itemView);
                    // Each row reads the icon at the same index, so the icon array must be at
                    // least as long as the label array.
                    holder.setResult(results[i], drawables_ic[i]);
                    descriptionContainer.addView(itemView);
                }
            } else if (string_results != null && string_results.length > 0){
                for (int i = 0; i < string_results.length; i++) {
                    View itemView = LayoutInflater.from(this).inflate(
                            R.layout.item_keys_disagnose_result_desc, descriptionContainer, false);
                    ResultRowHolder holder = new ResultRowHolder(itemView);
                    holder.setResult(string_results[i], drawables_ic[i]);
                    descriptionContainer.addView(itemView);
                }
            }
        } else {
            // For items other than Keys, the header shows the item icon, its name and the result's
            // badge.
            deviceIcon.setImageResource(diagnoseItem.mDrawableRes);
            deviceName.setText(oname);
            resultBadge.setImageResource(diagnoseResult.mDrawableRes);
        }
    }

    private void applyStatusBarColor(int colorRes) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int bgColor = getResources().getColor(colorRes);
        window.setStatusBarColor(bgColor);
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));
    }

    @Override
    public void onClick(View v) {
        // Retry starts the matching test and then finishes this result screen, so it does not stay
        // behind the new test.
        switch (v.getId()) {
            case R.id.btn_contact_us:
                ContactUsFragment.launch(this);
                break;

            case R.id.btn_retry:
                retryDiagnosis();
                finish();
                break;
        }
    }

    /**
     * Binds one key row. The int overload treats its argument as a string resource id; the String
     * overload shows the text as given.
     */
    static class ResultRowHolder {
        public TextView resultText;
        public ImageView resultIcon;

        public ResultRowHolder(View itemView) {
            resultText = (TextView) itemView.findViewById(R.id.tv_key_result);
            resultIcon = (ImageView) itemView.findViewById(R.id.iv_key_result);
        }

        public void setResult(int key_exceptionRes, int descDrawable) {
            resultText.setText(key_exceptionRes);
            resultIcon.setImageResource(descDrawable);
        }

        public void setResult(String string_key_exception, int descDrawable) {
            resultText.setText(string_key_exception);
            resultIcon.setImageResource(descDrawable);
        }

    }

    private void saveResultToDb(DiagnoseItem diagnoseItem, DiagnoseResult result) {
        //reuse the record of the current test session if there is one, then store this item's result in it.
        String whereClause = "mUserTestTime >= ?";
        // Any record whose test time is at or after the session start held by
        // HardwareDiagnoseActivity belongs to this session, and at most one is read.
        String[] whereArgs = {String.valueOf(HardwareDiagnoseActivity.startTimeMillis)};
        String limitCount = "1";
        List<DiagnoseResultBean> resultBeans = UserCareDB.getDB()
                .selectAll(DiagnoseResultBean.class, whereClause, whereArgs, null, limitCount);
        DiagnoseResultBean oldResultBean;
        if (null != resultBeans && !resultBeans.isEmpty()) {
            oldResultBean = resultBeans.get(0);
            // Setting the time to now keeps the record at or after the session start, so later
            // items in the same session find it again.
            oldResultBean.mUserTestTime = String.valueOf(System.currentTimeMillis());
        } else {
            oldResultBean = new DiagnoseResultBean();
        }
        oldResultBean.setResult(diagnoseItem, result);
        // Written back whether it was found or newly created; setResult stores this item's result
        // in the bean first.
        UserCareDB.getDB().insert(null, oldResultBean, true);
    }

    private void retryDiagnosis() {
        // Keys chooses the all-keys test when the device supports it, otherwise the three-key
        // test. A few items reopen their fragment with a fixed code, and every other item reruns
        // the automatic scan.
        switch (diagnoseItem) {
            case Keys:
                if(DeviceFeatureUtil.supportsAllKeysDiagnose()){
                    AllKeysDiagnoseActivity.start(this);
                }else{
                    KeysDiagnoseActivity.start(this);
                }
                break;
            case USB:
                DiagnoseUSBAndChargermFragment.launch(this,12);
                break;
            case Microphone:
                DiagnoseCustomFragment.launch(this,16);
                break;
            case USB_charger:
                DiagnoseUSBAndChargermFragment.launch(this,13);
                break;
            case Light:
                DiagnoseCustomFragment.launch(this,19);
                break;
            case Proximity:
                DiagnoseCustomFragment.launch(this,20);
                break;
            default:
                SingleAutoDiagnoseActivity.start(this, diagnoseItem);
                break;
        }
    }
}
