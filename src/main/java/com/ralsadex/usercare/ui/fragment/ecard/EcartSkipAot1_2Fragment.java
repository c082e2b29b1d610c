/*
 * Drives one warranty-activation form step: it collects email, phone, gender, newsletter opt-in
 * and purchase and birth dates into an EcardAccountBean, then hands that bean to EcardRegister
 * when Next is pressed. The bean is rebuilt in onCreate from SharedPreferences-style storage
 * through PreferenceUtils and written back in onDestroy, so the form survives leaving and
 * returning. Checkbox and date-picker callbacks update the bean directly, while the email and
 * phone text are copied in only on submit and on save. EcardRegister reports progress back through
 * the RegisterListener callbacks, which show and dismiss a progress dialog.
 */
package com.ralsadex.usercare.ui.fragment.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.android.setupwizardlib.view.NavigationBar;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.DateUtils;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentEcardContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.ecard.bean.EcardAccountBean;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.EcardRegister;

import java.util.Calendar;

/**
 * Acts as its own click listener for the two date rows and as the register callback target, so the
 * same instance both fills the bean and reacts to the registration result.
 */
public class EcartSkipAot1_2Fragment extends ABaseFragment implements View.OnClickListener, EcardRegister.RegisterListener {

    private final String authorTag = "SAM.LEE";
    private final String logTag = "SAM.LEE \n EcartSkipAot1_2Fragment  ";

    @ViewInject(id = R.id.navigation_bar)
    private NavigationBar navigationBar;

    @ViewInject(id = R.id.tv_step_name)
    private TextView stepNameText;

    @ViewInject(id = R.id.view_diliver)
    private View dividerView;

    @ViewInject(id = R.id.head)
    private TextView headText;

    @ViewInject(id = R.id.et_email)
    private EditText emailEdit;

    @ViewInject(id = R.id.phone_head)
    private TextView phoneHeadText;

    @ViewInject(id = R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(id = R.id.rl_choose_purchase_time)
    private View purchaseTimeRow;

    @ViewInject(id = R.id.tv_purchase_time)
    private TextView purchaseTimeText;

    @ViewInject(id = R.id.rl_choose_birth_time)
    private View birthTimeRow;

    @ViewInject(id = R.id.tv_birth_time)
    private TextView birthTimeText;

    @ViewInject(id = R.id.cb_female)
    private CheckBox femaleCheckBox;

    @ViewInject(id = R.id.cb_male)
    private CheckBox maleCheckBox;

    @ViewInject(id = R.id.cb_send)
    private CheckBox sendCheckBox;

    @ViewInject(id = R.id.tv_purchase_head_time)
    private TextView purchaseHeadText;

    /**
     * Shared form model read by populateViews and isInputValid and written by the checkbox
     * listener, the date picker and saveToPreferences; it is created in initData, so it exists
     * only after onCreate has run.
     */
    private EcardAccountBean account;
    private DeviceInfoHelper activityHelper;

    /**
     * Tags passed to showDatePicker to pick which date the dialog edits; "0" selects the birth
     * date and "1" the purchase date.
     */
    private final String birthType = "0";
    private final String purchaseType = "1";
    /**
     * Text shown in the matching date row just before its picker opens; used to restore that text
     * when a picked date is treated as being in the future.
     */
    private String birthDisplay;
    private String purchaseDisplay;
    /**
     * Email passed in the fragment arguments under "email"; used only when no saved email exists.
     */
    private String initialEmail;

    /**
     * Opens this fragment inside FragmentEcardContainerActivity, which receives the args that
     * onAttach later reads back.
     */
    public static void launch(final Activity fromActivity, FragmentArgs args) {
        FragmentEcardContainerActivity.launch(fromActivity,
                EcartSkipAot1_2Fragment.class, args);
    }


    @Override
    protected int inflateContentView() {
        return R.layout.fragment_ecard_skip_aot_suw_1_2;
    }

    /**
     * Fills the views from the restored bean before attaching listeners, so setting the checkboxes
     * here still goes through the checkbox listener if one is already attached.
     */
    @SuppressLint("DefaultLocale")
    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  layoutInit");
        populateViews();
        setupListeners();
    }

    /**
     * Builds the helper and an empty bean, then overwrites the bean with saved values, so
     * populateViews shows whatever was saved last time.
     */
    private void initData() {
        this.activityHelper = new DeviceInfoHelper(this.getActivity());
        this.account = new EcardAccountBean();
        this.restoreFromPreferences();
    }

    /**
     * Wires the Next and Back buttons of the setup-wizard navigation bar and the form controls;
     * Back finishes the hosting activity without saving, but onDestroy still persists the fields.
     */
    private void setupListeners() {
        Button btnNext = this.navigationBar.getNextButton();
        Button btnCancel = this.navigationBar.getBackButton();
        this.emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The divider under the email field is shown only while that field has focus.
                dividerView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        btnNext.setText(R.string.next_step);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: required fields first (non-empty email and a set purchase
                // date), then the email format, and only then does registration start.
                if( !isInputValid() ){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.ecard_notify_finish_activate), Toast.LENGTH_SHORT).show();
                    highlightRequiredFields();
                }
                else if(account != null && !ValidationUtils.isValidString(emailEdit.getText().toString()))
                    Toast.makeText(getActivity(), R.string.bad_email, Toast.LENGTH_SHORT).show();
                else {
                    // The newsletter flag is stored as 1 when the send box is checked and 0
                    // otherwise.
                    account.setAcceptNewsletter(sendCheckBox.isChecked() ? 1 : 0);
                    account.setAccountName(emailEdit.getText().toString());
                    account.setPhoneNum(phoneEdit.getText().toString());
                    // api start register msg
                    EcardRegister ecardActivateUtil = new EcardRegister(EcartSkipAot1_2Fragment.this, account);
                    // EcardRegister calls back onRegisterStart, onRegisterSuccess or
                    // onRegisterFailed on this fragment, which it got as the listener above.
                    ecardActivateUtil.registerEcard(getActivity());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();

            }
        });

        // Both date rows route to onClick, and all three checkboxes share one listener that tells
        // them apart by view id.
        this.birthTimeRow.setOnClickListener(this);
        this.purchaseTimeRow.setOnClickListener(this);
        this.femaleCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.maleCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.sendCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    /**
     * Copies the bean into the views and adds a red asterisk to the labels of the two required
     * fields.
     */
    private void populateViews() {
        stepNameText.setText(getString(R.string.ecard_step_activate_warranty));
        phoneHeadText.setText(getString(R.string.ecard_phone_num) + ":");
        // A null or empty saved value becomes an empty field rather than the text "null".
        this.emailEdit.setText(!TextUtils.isEmpty(this.account.getAccountName()) ? this.account.getAccountName() : "");
        this.phoneEdit.setText(!TextUtils.isEmpty(this.account.getPhoneNum()) ? this.account.getPhoneNum() : "");
        // Gender 1 checks male and 0 checks female; -1, the stored default, leaves both unchecked.
        this.maleCheckBox.setChecked(this.account.getAccountGender() == 1);
        this.femaleCheckBox.setChecked(this.account.getAccountGender() == 0);
        // The newsletter box always starts checked, whatever value was saved.
        this.sendCheckBox.setChecked(true);

        SpannableStringBuilder spb = new SpannableStringBuilder(getActivity().getString(R.string.ecard_activation_email_hint) + "*");
        // Only the last character, the appended "*", is colored: for a label of 5 characters the
        // builder has length 6, so the span covers index 5 to 6.
        spb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red)), spb.length()-1, spb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.headText.setText(spb);

        SpannableStringBuilder spb1 = new SpannableStringBuilder(getActivity().getString(R.string.ecard_data_purchase) + "*");
        spb1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red)), spb1.length()-1, spb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.purchaseHeadText.setText(spb1);

        //format data to display
        String inFormat = DateFormat.getBestDateTimePattern(
                getResources().getConfiguration().locale, "MM/dd/yyyy");
        // A stored value of 0 means no date was chosen, so the row keeps its layout text;
        // otherwise the millis are formatted with the locale's best pattern for month, day and
        // year.
        if (0 != (this.account.getDataBirth())) {
            String formatBirthday = DateFormat.format(inFormat, this.account.getDataBirth()).toString();
            this.birthTimeText.setText(formatBirthday);
        }

        if (0 != this.account.getDataPurchase()){
            String formatBirthday = DateFormat.format(inFormat, this.account.getDataPurchase()).toString();
            this.purchaseTimeText.setText(formatBirthday);
        }
    }

    /**
     * Adds nothing to the bundle; the form state is kept through the preference writes in
     * onDestroy instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Restoring the bean here depends on onAttach having already set initialEmail, since
     * restoreFromPreferences falls back to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  oncreate");
        super.onCreate(savedInstanceState);
        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Reads the email argument; getArguments must not be null, so the fragment has to be launched
     * with args.
     */
    @Override
    public void onAttach(Activity activity) {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onAttach");
        super.onAttach(activity);
        this.initialEmail = this.getArguments().getString("email");


    }

    @Override
    public void onResume() {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onResume");
        super.onResume();
        // Hides the system bars again each time the fragment resumes.
        SystemBarHelper.hideSystemBars(getActivity().getWindow());

    }

    @Override
    public void onPause() {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onStop");
        super.onStop();
    }

    @Override
    public void setOnClickListener(View v) {
        super.setOnClickListener(v);
    }

    /**
     * Saving before super.onDestroy keeps the views and activity reachable while the values are
     * written.
     */
    @Override
    public void onDestroy() {
        NLog.e("SAM.LEE", "SAM.LEE \n EcartSkipAot1_2Fragment  onDestroy");
        this.saveToPreferences();
        super.onDestroy();
    }


    /**
     * Writes each field under its own key; restoreFromPreferences reads the same keys back, so the
     * two must be changed together.
     */
    private void saveToPreferences() {
        try {
            // An empty email is written as ""; only this write is guarded, so a failure here does
            // not stop the remaining fields from being saved.
            PreferenceUtils.saveString(getActivity(), "email", TextUtils.isEmpty(this.emailEdit.getText().toString()) ? "" : this.emailEdit.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // A null date is written as 0L, the value that means no date was chosen.
        PreferenceUtils.saveLong(getActivity(),"dateBirth", account.getDataBirth() == null ? 0L : account.getDataBirth());
        PreferenceUtils.saveLong(getActivity(), "datePurchase",  account.getDataPurchase() == null ? 0L : account.getDataPurchase());
        PreferenceUtils.saveInt(getActivity(),"gender", account.getAccountGender());
        PreferenceUtils.saveString(getActivity(), "phoneNum", TextUtils.isEmpty(this.phoneEdit.getText().toString()) ? "" : this.phoneEdit.getText().toString());
    }

    /**
     * Loads every field from preferences into the bean; dates default to 0L and gender to -1,
     * meaning unset.
     */
    private void restoreFromPreferences() {
        account.setAccountName(PreferenceUtils.getString(getActivity(),"email"));
        account.setDataBirth(PreferenceUtils.getLong(getActivity(),"dateBirth",0L));
        account.setDataPurchase(PreferenceUtils.getLong(getActivity(),"datePurchase",0L));
        account.setAccountGender(PreferenceUtils.getIntWithDefault(getActivity(), "gender", -1));
        account.setPhoneNum(PreferenceUtils.getString(getActivity(), "phoneNum"));
        // Saved email wins over the launch argument; the argument is used only when nothing
        // non-empty was saved.
        if(TextUtils.isEmpty(account.getAccountName()))
            account.setAccountName(initialEmail);

    }


    /**
     * Opens the picker for the tapped row, first recording that row's current text so it can be
     * restored later. A stored date of null or 0 passes a null calendar, and showDatePicker then
     * picks its own start date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choose_purchase_time:

                purchaseDisplay = this.purchaseTimeText.getText().toString();
                Calendar calendarPurchase = null;
                if (account.getDataPurchase() == null || 0L == account.getDataPurchase()) {

                } else {
                    calendarPurchase = Calendar.getInstance();
                    calendarPurchase.setTimeInMillis(account.getDataPurchase());
                }

                showDatePicker(purchaseType, calendarPurchase);
                break;
            case R.id.rl_choose_birth_time:

                birthDisplay = this.birthTimeText.getText().toString();
                Calendar calendar = null;
                if (account.getDataBirth() == null || 0L == account.getDataBirth()) {

                } else {
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(account.getDataBirth());
                }

                showDatePicker(birthType, calendar);
                break;

            default:
                break;
        }
    }

    /**
     * Makes the two gender boxes act as a pair: checking one unchecks the other and sets gender 0
     * for female or 1 for male. Gender goes to -1 only when a box is unchecked and neither box is
     * left checked, so the unchecking caused by a switch keeps the new value. The send box shares
     * this listener but only reaches that else branch.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (isChecked) {
                switch (id) {
                    case R.id.cb_female:
                        EcartSkipAot1_2Fragment.this.maleCheckBox.setChecked(false);
                        account.setAccountGender(0);
                        break;
                    case R.id.cb_male:
                        EcartSkipAot1_2Fragment.this.femaleCheckBox.setChecked(false);
                        account.setAccountGender(1);
                        break;
                }
            } else if (!EcartSkipAot1_2Fragment.this.femaleCheckBox.isChecked() && !EcartSkipAot1_2Fragment.this.maleCheckBox.isChecked())
                account.setAccountGender(-1);
        }
    };

    /**
     * Turns the email label and the purchase label and value red after a failed required-field
     * check; nothing here resets them to their first color.
     */
    private void highlightRequiredFields() {
        this.purchaseHeadText.setTextColor(getActivity().getResources().getColor(R.color.red));
        this.purchaseTimeText.setTextColor(getActivity().getResources().getColor(R.color.red));
        this.headText.setTextColor(getActivity().getResources().getColor(R.color.red));
    }


    /**
     * Also copies the email text into the bean as a side effect. It passes only for a non-empty
     * email and a purchase date other than 0.
     */
    private boolean isInputValid() {
        account.setAccountName(this.emailEdit.getText().toString());
        return (!TextUtils.isEmpty(this.emailEdit.getText())) && (0L != this.account.getDataPurchase());
    }

    /**
     * Shows a date dialog for the given type and writes the chosen date into both the row text and
     * the bean. The calendar built below holds the time the dialog opened and is the reference for
     * deciding whether a picked date counts as being in the future.
     */
    private void showDatePicker(final String type, Calendar calendarIn) {

        // An empty type has no target field, so no dialog opens.
        if (TextUtils.isEmpty(type)) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();

        int year;
        int month;
        int dayOfMonth;

        // Start date: the stored date if there is one, otherwise the first day of 1970 for a birth
        // date and today for a purchase date.
        if (calendarIn != null) {

            year = calendarIn.get(Calendar.YEAR);
            month = calendarIn.get(Calendar.MONTH);
            dayOfMonth = calendarIn.get(Calendar.DAY_OF_MONTH);

        } else {

            if (TextUtils.equals(type, birthType)) {
                year = 1970;
                month = 0;
                dayOfMonth = 1;
            } else {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }

        }

        // onDateSet receives a month from 0 to 11, matching Calendar.MONTH, so it can be set
        // directly on a Calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.SUW_DialogMaterial, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                String inFormat = DateFormat.getBestDateTimePattern(
                        getResources().getConfiguration().locale, "MM/dd/yyyy");

                if (TextUtils.equals(type, birthType)) {


                    Calendar tempCalendar = Calendar.getInstance();
                    String tempDisplay = "";
                    // The date counts as future when the year is not earlier and either the month
                    // is later, or the month is not earlier and the day is later. Example: open
                    // month index 4, day 10; picking month index 4, day 11 of the same year
                    // matches the first part.
                    if ((year >= calendar.get(Calendar.YEAR) && monthOfYear >= calendar.get(Calendar.MONTH) &&
                            dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) || (year >= calendar.get(Calendar.YEAR) &&
                            monthOfYear > calendar.get(Calendar.MONTH))) {

                        // For a future birth date, the row falls back to its earlier text, or, if
                        // the row was empty, to day 1 of month index 1 in 1970.
                        if (TextUtils.isEmpty(birthDisplay)) {
                            tempCalendar.set(Calendar.YEAR, 1970);
                            tempCalendar.set(Calendar.MONTH, 1);
                            tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
                            tempDisplay = DateUtils.formatDate(tempCalendar.getTimeInMillis(),
                                    getActivity());

                            String formatBirthday = DateFormat.format(inFormat, tempCalendar.getTimeInMillis()).toString();

                            birthTimeText.setText(formatBirthday);
                        } else {
                            tempDisplay = birthDisplay;
                            birthTimeText.setText(birthDisplay);

                        }

                    } else {

                        tempCalendar.set(Calendar.YEAR, year);
                        tempCalendar.set(Calendar.MONTH, monthOfYear);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        tempDisplay = DateUtils.formatDate(tempCalendar.getTimeInMillis(),
                                getActivity());

                        String formatBirthday =
                                DateFormat.format(inFormat, tempCalendar.getTimeInMillis()).toString();
                        birthTimeText.setText(formatBirthday);
                    }

                    NLog.e("sl", "time:" + DateUtils.formatStr(tempDisplay, getActivity()));
                    // The stored birth millis come from parsing tempDisplay back with
                    // DateUtils.formatStr, not from tempCalendar directly.
                    account.setDataBirth(DateUtils.formatStr(tempDisplay, getActivity()));

                } else {

                    Calendar tempCalendar = Calendar.getInstance();
                    String tempDisplay = "";

                    // Same future test as the birth branch, measured against the time the dialog
                    // opened.
                    if ((year >= calendar.get(Calendar.YEAR) && monthOfYear >= calendar.get(Calendar.MONTH) &&
                            dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) || (year >= calendar.get(Calendar.YEAR) &&
                            monthOfYear > calendar.get(Calendar.MONTH))) {

                        // For a future purchase date, the row falls back to its earlier text, or
                        // to today if the row was empty.
                        if (TextUtils.isEmpty(purchaseDisplay)) {
                            tempCalendar = Calendar.getInstance();
                            tempDisplay = DateUtils.formatDate(tempCalendar.getTimeInMillis(),
                                    getActivity());

                            String formatBirthday = DateFormat.format(inFormat, tempCalendar.getTimeInMillis()).toString();
                            purchaseTimeText.setText(formatBirthday);
                        } else {
                            tempDisplay = purchaseDisplay;
                            purchaseTimeText.setText(purchaseDisplay);
                        }

                    } else {
                        tempCalendar.set(Calendar.YEAR, year);
                        tempCalendar.set(Calendar.MONTH, monthOfYear);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        tempDisplay = DateUtils.formatDate(tempCalendar.getTimeInMillis(),
                                getActivity());

                        String formatBirthday = DateFormat.format(inFormat, tempCalendar.getTimeInMillis()).toString();
                        purchaseTimeText.setText(formatBirthday);
                    }

                    // The purchase millis are also parsed back from the display text, so
                    // isInputValid sees a non-zero value after any pick.
                    account.setDataPurchase(DateUtils.formatStr(tempDisplay, getActivity()));

                }
            }
        }, year, month, dayOfMonth);

        // The picker itself blocks dates after now, so the future branches above fire only when
        // the reference time and the limit disagree.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        // Hides the system bars on the dialog window as well, so it matches the full-screen
        // wizard.
        SystemBarHelper.hideSystemBars(datePickerDialog);
        datePickerDialog.show();

    }

    /**
     * Handled the same way as success: the loading dialog is dismissed, "next" is stored as true
     * and the hosting BaseActivity runs cleanEcartTask. Both paths need the activity to still be
     * attached.
     */
    @Override
    public void onRegisterFailed() {
        NLog.e("sl","activate onFaild");
        ViewUtils.dismissNormalProgressDialog();
        PreferenceUtils.saveBoolean(getActivity(),"next",true);
        ((BaseActivity) getActivity()).cleanEcartTask();

    }
    @Override
    public void onRegisterSuccess() {
        NLog.e("sl","activate onSuccess");
        ViewUtils.dismissNormalProgressDialog();
        PreferenceUtils.saveBoolean(getActivity(),"next",true);
        ((BaseActivity) getActivity()).cleanEcartTask();

    }
    /**
     * Shows a non-cancelable loading dialog, which is dismissed again by the success or failure
     * callback.
     */
    @Override
    public void onRegisterStart() {
        NLog.e("sl","onPrepare");
        Dialog dialog = ViewUtils.createNormalProgressDialog(getActivity(),
                SystemUtility.getString(R.string.request_loading), false);
        SystemBarHelper.hideSystemBars(dialog);
        dialog.show();
    }

}
