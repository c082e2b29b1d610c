package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TestBase is a base class of test cases.
 */

public abstract class TestBase {

	public enum LAYOUTTYPE {
		LAYOUT_DEF, LAYOUT_CUST_WITH_PASSFAIL, LAYOUT_CUST_WITHOUT_PASSFAIL
	}

	private final int maxCount = 1024;

	protected String logTag;

	private String shortClassName;

	public String title = "NOT SET";

	protected AllKeysDiagnoseActivity activity;

	protected int userSelect = 0;

    protected int state = 0;

	public LAYOUTTYPE layoutType = LAYOUTTYPE.LAYOUT_DEF;

	/**
	 * "a.b.KeyPressTest" gives shortClassName "KeyPressTest" and logTag "MMITest.KeyPressTest". A
	 * name without a dot is used whole.
	 */
	public TestBase() {

		String className = getClass().getName();

		int i = className.lastIndexOf('.');
		if (i < 0) {
			i = 0;
		} else {
			i++;
		}

		shortClassName = className.substring(i);

		logTag = "MMITest." + shortClassName;
	}

	/**
	 * Default Handler of keydown event
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Return the default handler's result.
		return activity.defaultKeyDown(keyCode, event);
	}

	/**
	 * Default Handler of keyup event
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		// Return the default handler's result.
		return activity.defaultKeyUp(keyCode, event);
	}

	/**
	 * Default Handler of motionevent event
	 * 
	 * @param ev
	 * @return boolean
	 */
	public boolean handleMotionEvent(MotionEvent ev) {
		// Return the default handler's result.
		return activity.defaultMotionEvent(ev);
	}

	/**
	 * This function is called when the activity is resume.
	 */
	public void resume() {

	}

	/**
	 * This function is called when the activity is pause.
	 */
	public void pause() {
	}

	/**
	 * This function is called when the activity is destroy.
	 */
	public void destroy() {
	}

	/**
	 * This function is called when the back key is pressed.
	 */
	public void handleBack() {
		// While a test is running or finished, back is ignored.
		if (TestFlags.testRunning == false && TestFlags.testFinished == false)
			activity.finish();
	}

	/**
	 * This function is implemented by derived class.
	 */
	public abstract void startTest();

	/**
	 * This function is called when the test is successful.
	 */
	public void passAndFinish() {
		Intent intent = activity.getIntent();
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * This function is used to process the other activity result.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * This function is used to process the key event.
	 */
	public boolean handleKey(KeyEvent event) {
		boolean result = true;
		int keycode = event.getKeyCode();

		// A long press on Home with userSelect 1 finishes with result -3, except in MainScreen and
		// MiniTestMenu. The auto test screens restart instead.
		if (event.isLongPress()) {
			switch (keycode) {
			case KeyEvent.KEYCODE_HOME:
				Log.d(logTag, "mClassShortName=" + shortClassName);
				if (!shortClassName.equals("MainScreen")
						&& !shortClassName.equals("MiniTestMenu")
						&& (userSelect == 1)) {

					Log.d(logTag, shortClassName
							+ " finish when home key long press");
					Intent intent = activity.getIntent();
					activity.setResult(-3, intent);
					activity.finish();
				} else if (shortClassName.equals("AutoTestMain")
						|| shortClassName.equals("Auto2TestMain")) {
					restartTest();
				}
				break;

			default:
				break;
			}
		} else {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// In mode 3, a key down on a customizable key finishes with the key code as the
				// result code and is consumed without default dispatch.
				if (userSelect == 3
						&& KeyCodeFilter.isCustomizableKey(event
								.getKeyCode())) {
					Intent intent = activity.getIntent();
					activity.setResult(event.getKeyCode(), intent);
					activity.finish();
					return result;
				}
				Log.d(logTag, "not in keyevent mode or not user customizable keycode");
				break;
			default:
				break;
			}
		}
		result = activity.defaultDispatchKey(event);
		return result;
	}

	/**
	 * This function is used to restart the test.
	 */
	public void restartTest() {
	}

	/**
	 * This function is called when the activity receives a new intent.
	 */
	public void handleNewIntent(Intent intent) {
	}

	protected View findView(int resID) {
		return activity.findViewById(resID);
	}

	protected void setLayout(int resID, LAYOUTTYPE layType) {
		activity.setContentView(resID);
		layoutType = layType;
	}

	/**
	 * Attach this object (Test case) to an Activity.
	 * 
	 * @param activity
	 */
	
	public void attach(AllKeysDiagnoseActivity activity) {
		this.activity = activity;

		Intent intent = this.activity.getIntent();
		if (intent != null) {
			userSelect = intent.getIntExtra("user_select", 0);
		}
	}

	public void markFailed(int buttonIndex) {
	}

	public void unmarkFailed(int buttonIndex) {
	}

	public List<String> getResults() {
		List<String> res = new ArrayList<String>();
		return res;
	}

	/**
	 * Must map a key code to the same value used as that key's view tag, because dispatchKeyEvent
	 * looks it up in failedButtons.
	 */
	public int mapKeyCode(int realCode) {
		return realCode;
	}
}
