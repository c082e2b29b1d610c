/*
 * Runs a keyboard diagnostic by loading a TestBase subclass through reflection and passing the
 * activity's lifecycle, key, motion, back and intent callbacks to it. The start method picks the
 * test class by product model and stores it in TestItemManager. onCreate first tries a
 * product-specific variant of that class and shows an error dialog when neither class loads. To
 * mark a broken key, the user taps the fail button to arm long-press mode, then long-presses a key
 * button. Marked indices are kept in failedButtons, and dispatchKeyEvent swallows their keys. The
 * pass button turns the marked indices into messages for SingleDiagnoseResultActivity.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseItem;
import com.ralsadex.usercare.business.diagnose.Bean.DiagnoseResult;
import com.ralsadex.usercare.ui.activity.diagnose.SingleDiagnoseResultActivity;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AllKeysDiagnoseActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    public Button passButton = null;
    public Button failButton = null;
    public TextView titleView = null;
    private TestBase testCase;
    private String logTag = "MMITest";
    /**
     * Button indices the user has marked as broken. onLongClick keeps them free of duplicates, and
     * collectResults reads each one as a 1-based position in the test's result list.
     */
    private ArrayList<Integer> failedButtons = new ArrayList<Integer>();
    /**
     * Set by the fail button. A long press adds a new failure only while this is true, and one
     * successful mark clears it.
     */
    private boolean longPressMode = false;
    /**
     * errorMessages and errorIcons are parallel arrays of the same length. collectResults fills
     * them and openResultPage passes them to the result page.
     */
    private String[] errorMessages;
    private int[] errorIcons;
    private DiagnoseResult result;

    private Handler handler = new Handler();

    /**
     * Unlike onPass, this opens the result page without calling collectResults first, so result
     * and the arrays keep whatever values they last held. onDestroy removes any pending post of
     * it.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            openResultPage();
        }
    };

    /**
     * Records which TestBase subclass and title the activity should load, then launches it. Every
     * model other than "bbb100" selects KeyboardTestDefault. TestBase.attach reads the user_select
     * value of 2. In handleKey, the finish-on-long-Home path needs the value 1 and the key-capture
     * path needs 3, so neither runs in this mode.
     */
    public static void start(final Activity activity) {
        if ("bbb100".equals(DeviceUtils.getProductModel())) {
            TestItemManager.setScreenInfo(KeyPressTest.class.getSimpleName(), activity.getResources()
                    .getString(R.string.diagnose_keyboard));
        } else if("bbe100".equals(DeviceUtils.getProductModel())){
        	TestItemManager.setScreenInfo(KeyboardTestDefault.class.getSimpleName(), activity.getResources()
                    .getString(R.string.diagnose_keyboard));
        }else{
        	TestItemManager.setScreenInfo(KeyboardTestDefault.class.getSimpleName(), activity.getResources()
                    .getString(R.string.diagnose_keyboard));
        }
        Intent intent = new Intent(activity, AllKeysDiagnoseActivity.class);
        intent.putExtra("user_select", 2);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = this.getWindow();
        WindowManager.LayoutParams myParams = win.getAttributes();
        myParams.setTitle("usercare_Keyboard");// change the window name
        win.setAttributes(myParams);

        // Called before the product name is read below, because loadTest appends that name to the
        // class name.
        TestItemManager.ensureProductName();

        if (!loadTest(TestItemManager.getProductName(),
                TestItemManager.getClassName(),
                TestItemManager.getTitle())) {
            // No TestBase could be created, so the dialog's button reports RESULT_CANCELED to the
            // caller and closes the activity. testCase stays null, and the other callbacks fall
            // back to plain Activity behaviour.
            AlertDialog alertDlg = new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage("Failed to find class("
                            + TestItemManager.getClassName()
                            + "), who's base class is TestBase.")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = getIntent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }).create();

            alertDlg.show();

        } else {

            // attach gives the test its activity reference and copies the user_select extra into
            // it. It must come before startTest and before any handler call, because they all use
            // that reference.
            testCase.attach(this);

            // When layoutType is either of these two values, the pass and fail buttons are used at
            // once, so the content view holding their IDs must already be set. layoutType starts
            // as LAYOUT_DEF and changes only through setLayout.
            if (testCase.layoutType == TestBase.LAYOUTTYPE.LAYOUT_CUST_WITH_PASSFAIL
                    || testCase.layoutType == TestBase.LAYOUTTYPE.LAYOUT_DEF) {
                passButton = (Button) findViewById(R.id.button_common_pass);
                failButton = (Button) findViewById(R.id.button_common_fail);
                passButton.setOnClickListener(this);
                failButton.setOnClickListener(this);

                passButton.setText(R.string.common_button_test_left);
                failButton.setText(R.string.common_button_test_right);


                passButton.setEnabled(true);
                failButton.setEnabled(true);
            }

            titleView = (TextView) findViewById(R.id.textview_common_title);
            if (titleView != null) {
                Log.d(logTag, "title = " + testCase.title);
                // loadTestClass assigned this title; it is shown in upper case.
                titleView.setText(testCase.title.toUpperCase());
            }
            testCase.startTest();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);

        // testCase is null when loading failed in onCreate, and every forwarder below checks for
        // that.
        if (testCase != null) {
            testCase.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (testCase != null) {
            testCase.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (testCase != null) {
            testCase.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled only by the test, and super is not called. With the base handleBack, the
        // activity closes only while neither TestFlags.testRunning nor TestFlags.testFinished is
        // set.
        if (testCase != null) {
            testCase.handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == passButton) {
            onPass();
        } else if (v == failButton) {
            // The fail button marks nothing by itself; it only arms or disarms long-press marking.
            toggleLongPressMode();
        }
    }

    /**
     * collectResults must run first, because openResultPage and the log line both read
     * errorMessages.
     */
    public void onPass() {
        collectResults();
        openResultPage();
        Log.d("keys", "result array: " + errorMessages.length);
        finish();
    }

    /**
     * Sizes both arrays to the number of marks and formats one message per mark from the test's
     * result list. Example: failedButtons [3, 5] reads entries 2 and 4, which gives two red-icon
     * messages and DiagnoseResult.Error. An empty list gives zero-length arrays and
     * DiagnoseResult.Success.
     */
    public void collectResults() {
        errorIcons = new int[failedButtons.size()];
        errorMessages = new String[failedButtons.size()];
        List<String> resultList = testCase.getResults();
        if (failedButtons != null && failedButtons.size() > 0) {
            for (int index = 0; index < failedButtons.size(); index++) {
                // Button indices are 1-based, so each one must lie between 1 and the size of the
                // test's result list.
                String message = resultList.get(failedButtons.get(index) - 1);
                message = getString(R.string.diagnose_error_found_params, message);
                errorIcons[index] = R.drawable.ic_other_problems_red;
                errorMessages[index] = message;
            }
            result = DiagnoseResult.Error;
        } else {
            result = DiagnoseResult.Success;
        }
    }

    /**
     * Finishes this activity right after starting the result page, so back from that page does not
     * return here.
     */
    private void openResultPage() {
        SingleDiagnoseResultActivity.startWithStringKeys(this, DiagnoseItem.Keys,
                result, errorMessages, errorIcons);
        finish();
    }

    /**
     * Each call flips the mode. While armed, the fail button is dimmed to 0.2 alpha and a toast
     * explains the next step.
     */
    public void toggleLongPressMode() {
        longPressMode = !longPressMode;
        if (longPressMode) {
            Toast.makeText(this, R.string.dialog_long_press, Toast.LENGTH_SHORT).show();
            failButton.setAlpha(0.2f);
        } else {
            failButton.setAlpha(1.0f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        testCase.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached through super.dispatchKeyEvent, which the test calls via defaultDispatchKey. The
     * test's handleKeyDown can then fall back to defaultKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (testCase != null) {
            return testCase.handleKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Gives the test Activity's own key-down handling without going back through the override
     * above, which would call the test again. defaultKeyUp does the same for key-up.
     */
    public boolean defaultKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (testCase != null) {
            return testCase.handleKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public boolean defaultKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (testCase != null) {
            // keys already marked as failed are consumed without being handled
            boolean alreadyFailed = (failedButtons.size() > 0
                    && failedButtons.contains(testCase.mapKeyCode(event.getKeyCode())));
            // For a key that is already marked failed, handleKey is skipped and true is returned,
            // so the event stops here. The key code goes through mapKeyCode so it can be compared
            // with the button indices in failedButtons; the base version returns it unchanged.
            boolean result = (alreadyFailed
                    || testCase.handleKey(event));
            return result;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (testCase != null) {
            return testCase.handleMotionEvent(ev);
        } else {
            return super.dispatchGenericMotionEvent(ev);
        }
    }

    /**
     * defaultMotionEvent and defaultDispatchKey do the same for generic motion and whole key
     * dispatch. TestBase.handleKey ends by calling defaultDispatchKey.
     */
    public boolean defaultMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    public boolean defaultDispatchKey(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (testCase != null) {
            testCase.handleNewIntent(intent);
        }
    }

    /**
     * Prefers a product-specific class named className_product and falls back to the plain name.
     * Example: class KeyboardTestDefault with product P tries KeyboardTestDefault_P first, then
     * KeyboardTestDefault.
     */
    boolean loadTest(String product, String className, String title) {
        boolean isOk = loadTestClass(className + "_" + product, title);
        if (!isOk) {
            isOk = loadTestClass(className, title);
        }
        return isOk;
    }

    /**
     * Looks the class up in this package and creates it with its no-argument constructor. Any
     * lookup or construction exception is swallowed and shows up only as false. An instance that
     * is not a TestBase is logged and rejected. On success, testCase and its title are set.
     */
    boolean loadTestClass(String className, String title) {
        boolean isOk = false;
        try {
            String name = "com.ralsadex.usercare.ui.activity.diagnose.mmitest." + className;
            Class cls = Class.forName(name);
            try {
                Object obj = cls.newInstance();
                if (obj instanceof TestBase) {
                    testCase = (TestBase) obj;
                    testCase.title = title;
                    isOk = true;
                }
                else {
                    Log.d(logTag, "class com.android.mmi." + className
                            + ", whose base class is not TestBase");
                }
            } catch (Exception e1) {
            }
        } catch (ClassNotFoundException e) {
        } catch (Error e) {
            // Errors, such as a failed class initialisation, are printed here rather than passed
            // on.
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Handles long presses on views registered with this listener; their tags must hold Integer
     * indices. Armed and unmarked adds the mark and disarms the mode. Unarmed and marked removes
     * the mark. Armed and marked only logs. Unarmed and unmarked shows a hint to tap the fail
     * button first. The long click is always consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        final int buttonIndex = (Integer) v.getTag();
        final boolean alreadyMarked = failedButtons.contains(buttonIndex);
        if (longPressMode && !alreadyMarked) {
            failedButtons.add(buttonIndex);
            testCase.markFailed(buttonIndex);
            longPressMode = false;
            // Restores the fail button's full opacity to match the disarmed mode.
            failButton.setAlpha(1.0f);
        } else if (!longPressMode && alreadyMarked) {
            // Removes by position from indexOf, because remove with an int argument on this list
            // takes a position, not a value.
            int index = failedButtons.indexOf(buttonIndex);
            failedButtons.remove(index);
            testCase.unmarkFailed(buttonIndex);
        } else if (longPressMode && alreadyMarked) {
            Log.d(logTag, "button is already marked");
        } else if (!longPressMode && !alreadyMarked) {
            Toast.makeText(this, R.string.dialog_click_fail_first, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
