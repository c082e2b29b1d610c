/*
 * Reports whether a key code may be used as a customizable key: the listed system keys and four
 * raw codes return false, and every other code returns true. TestBase.handleKey consults it when
 * user_select is 3.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.view.KeyEvent;

public class KeyCodeFilter {
	public static boolean isCustomizableKey(int keyCode) {
		boolean result = true;

		switch (keyCode) {
			// keys that cannot be customized
			case KeyEvent.KEYCODE_UNKNOWN:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_POWER:
			case KeyEvent.KEYCODE_MENU:
			case 250:
			case 251:
			case 252:
			case 254:
				result = false;
				break;
		}
		return result;
	}
}
