/*
 * Runs a keypad test in which each hardware key press lights the matching on-screen button green
 * and turns the previously lit one back to black. attach reads the keypad layout from a system
 * property. That layout drives both the relabelled buttons in startTest and the index swap at the
 * end of mapKeyCode, so the labels and the remapping stay in step. startTest builds the button
 * arrays that highlighting, marking and getResults index, so it must run before any of them. The
 * host activity can mark or unmark buttons as failed, and getResults reports each button's text.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.SystemPropertyReader;

import java.util.ArrayList;
import java.util.List;

public class KeyPressTest extends TestBase {
    private Handler handler = new Handler();
    /**
     * Inclusive range of indices that isValidButton accepts; startTest never fills slot 0, so 0 is
     * outside it.
     */
    private int minIndex = 1;
    private int maxIndex = 42;
    private ArrayList<Integer> unusedIndexList = new ArrayList<Integer>();
    private int unusedIndex = -1;

    /**
     * Parallel arrays sized by the key_text string array; slot 0 of each stays empty because
     * startTest's loop starts at 1.
     */
    private Button buttons[];
    private int buttonIds[];
    private String keyLabels[];
    /**
     * Set by attach to qwerty, azerty or qwertz; before attach it is empty, which startTest and
     * mapKeyCode treat like qwerty.
     */
    private String keypadLayout = "";

    /**
     * currentIndex is the lit button: 0 before any press, and -1 after markFailed hits it; both
     * lie outside the valid range, so neither is ever repainted.
     */
    private int currentIndex = 0;
    private int previousIndex = 0;

    /**
     * Key code of the key being held, or -1 when none; handleKey bases its single-key tracking on
     * this.
     */
    private int pendingKeyCode = -1;

    @Override
    public void attach(AllKeysDiagnoseActivity activity) {
        super.attach(activity);
        setLayout(R.layout.test_keypress, LAYOUTTYPE.LAYOUT_CUST_WITH_PASSFAIL);
        String keypadLanguage = SystemPropertyReader.getSystemProperty("ro.hwf.keypadlanguage");
        Log.d("lgh", "keypadLanguage: " + keypadLanguage);
        keypadLayout = "qwerty";
        if (keypadLanguage != "") {
            // Keeps the text after the first space, e.g. a value 'xx azerty' yields 'azerty'; with
            // no space indexOf gives -1, so the whole value is kept. Any result other than the
            // three known layouts falls back to qwerty.
            keypadLayout = keypadLanguage.substring(keypadLanguage.indexOf(' ') + 1);
            if (!(keypadLayout.equals("qwerty") || keypadLayout.equals("azerty") || keypadLayout.equals("qwertz"))) {
                keypadLayout = "qwerty";
            }
        }
        Log.d(logTag, "langName=" + keypadLayout);

        Window win = this.activity.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // setAttributes is needed for the window to pick up the changed title.
        lp.setTitle("usercare_Keyboard");
        win.setAttributes(lp) ;
    }

    @Override
    public void startTest() {
        keyLabels = activity.getResources().getStringArray(R.array.key_text);
        // The label count sets how many buttons are looked up, so the layout needs an id key_btn_i
        // for each i from 1 to length-1.
        int allButtonLength = keyLabels.length;

        buttons = new Button[allButtonLength];
        buttonIds = new int[allButtonLength];
        for (int i = 1; i < allButtonLength; i++) {
            buttonIds[i] = activity.getResources().getIdentifier("key_btn_" + i, "id", activity.getPackageName());
            buttons[i] = (Button) findView(buttonIds[i]);
            // The tag carries the button's index for the activity's long-click handler.
            buttons[i].setTag(i);
            buttons[i].setOnLongClickListener(activity);
            if(buttons[i] instanceof KeyboardButton) {
                ((KeyboardButton)buttons[i]).setTestString(keyLabels[i]);
            } else {
                buttons[i].setText(keyLabels[i]);
            }
            // Buttons are made non-focusable, so hardware keys cannot move focus onto them.
            buttons[i].setFocusable(false);
            // Relabels the positions that differ from qwerty: azerty swaps 8 with 18 and 9 with
            // 29, and qwertz swaps 13 with 29, the same pairs that mapKeyCode swaps.
            if ("azerty".equals(keypadLayout)) {
                if (i == 8) {
                	buttons[i].setText("A");
                } else if (i == 18) {
                	buttons[i].setText("Q");
                } else if (i == 9) {
                    buttons[i].setText("Z");
                } else if (i == 29) {
                	buttons[i].setText("W");
                }
            } else if ("qwertz".equals(keypadLayout)) {
                if (i == 13) {
                	buttons[i].setText("Z");
                } else if (i == 29) {
                	buttons[i].setText("Y");
                }
            }
        }

    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    // Tracks one key at a time; any other event goes to the base class.
    @Override
    public boolean handleKey(KeyEvent event) {
        boolean f = false;
        int act = event.getAction();
        int kc = event.getKeyCode();
        // A down event is taken only when no key is pending; auto-repeat of the held key and a
        // second key pressed meanwhile both go to super.
        if (act == KeyEvent.ACTION_DOWN) {
            if (pendingKeyCode == -1) {
                pendingKeyCode = kc;
                f = handleKeyDown(kc);
                return f;
            }
        } else if (act == KeyEvent.ACTION_UP) {
            // Only the pending key's release clears it, e.g. holding code 45 and tapping 46 leaves
            // 45 pending and sends both events of 46 to super.
            if (kc == pendingKeyCode) {
                f = handleKeyUp(kc);
                pendingKeyCode = -1;
                return f;
            }
        }
        f = super.handleKey(event);
        return f;
    }

    private boolean handleKeyDown(int keyCode) {
        Log.d(logTag, "onKeyDown: " + keyCode);
        // Unknown keys map to -9999, which highlightButton rejects, yet the event is still
        // reported as handled.
        int index = mapKeyCode(keyCode);
        highlightButton(index);
        return true;
    }

    private boolean handleKeyUp(int keyCode) {
        Log.d(logTag, "onKeyUp: " + keyCode);
        // Only logs, so the lit button stays green after release until a different key lights
        // another.
        int index = mapKeyCode(keyCode);
        Log.d(logTag, "onKeyUp,keyCode: " + keyCode + "index: " + index);
        return true;
    }

    /**
     * Returns true without any work; the key tracking is done in handleKey(KeyEvent).
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
        return true;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
        return true;
    }

    // Choose the correct button to highlight
    // Only highlight a button if it's legal(within range)
    private void highlightButton(int index) {
        // Pressing the already lit key again changes nothing. e.g. after code 45 lit 8, code 46
        // maps to 11: previousIndex becomes 8, 8 turns black and 11 turns green.
        if (index != currentIndex) {
            if (isValidButton(index) && (buttons[index] != null)) {
                // previousIndex must be updated before resetPreviousButton, which reads it.
                previousIndex = currentIndex;
                currentIndex = index;
                resetPreviousButton();
                if(buttons[currentIndex] instanceof KeyboardButton) {
                    ((KeyboardButton)buttons[currentIndex]).setTextColor(Color.GREEN);
                } else {
                    buttons[currentIndex].setTextColor(Color.GREEN);
                }
            }
        }
    }

    private void resetPreviousButton() {
        // On the first press previousIndex is 0, and after a failed mark it is -1; both fail the
        // range check, so nothing is repainted.
        if (isValidButton(previousIndex)) {
            if(buttons[previousIndex] instanceof KeyboardButton) {
                ((KeyboardButton)buttons[previousIndex]).setTextColor(Color.BLACK);
            } else {
                buttons[previousIndex].setTextColor(Color.BLACK);
            }
        }
    }

    // Whether the index lies within the range of key buttons.
    boolean isValidButton(int index) {
        if (index < minIndex || index > maxIndex) {
            return false;
        }
        return true;
    }

    // Maps a key code to the index of its button; -9999 for unknown keys.
    @Override
    public int mapKeyCode(int keyCode) {
        Log.d(logTag, "keyCode: " +keyCode);
        // The -9999 default is below minIndex, so unmapped codes never highlight or mark anything.
        int index = -9999;
        // The 42 listed codes map one-to-one onto indices 1 through 42, with each index used
        // exactly once.
        switch (keyCode) {
        case 3:
            index = 6;
            break;
        case 4:
            index = 5;
            break;
        case 24:
            index = 2;
            break;
        case 25:
            index = 3;
            break;
        case 26:
            index = 1;
            break;
        case 33:
            index = 10;
            break;
        case 37:
            index = 15;
            break;
        case 43:
            index = 16;
            break;
        case 44:
            index = 17;
            break;
        case 50:
            index = 32;
            break;
        case 32:
            index = 20;
            break;
        case 45:
            index = 8;
            break;
        case 47:
            index = 19;
            break;
        case 48:
            index = 12;
            break;
        case 11:
            index = 36;
            break;
        case 30:
            index = 33;
            break;
        case 31:
            index = 31;
            break;
        case 41:
            index = 35;
            break;
        case 42:
            index = 34;
            break;
        case 34:
            index = 21;
            break;
        case 35:
            index = 22;
            break;
        case 36:
            index = 23;
            break;
        case 39:
            index = 25;
            break;
        case 38:
            index = 24;
            break;
        case 40:
            index = 26;
            break;
        case 49:
            index = 14;
            break;
        case 53:
            index = 13;
            break;
        case 52:
            index = 30;
            break;
        case 51:
            index = 9;
            break;
        case 66:
            index = 37;
            break;
        case 67:
            index = 27;
            break;
        case 62:
            index = 40;
            break;
        case 59:
            index = 38;
            break;
        case 63:
            index = 41;
            break;
        case 60:
            index = 42;
            break;
        case 57:
            index = 28;
            break;
        case 7:
            index = 39;
            break;
        case 46:
            index = 11;
            break;
        case 29:
            index = 18;
            break;
        case 54:
            index = 29;
            break;
        case 187:
            index = 7;
            break;
        case 287:
            index = 4;
            break;
        default:
            break;
        }
        // Swap the keys that differ on non-QWERTY keypads.
        if (keypadLayout.equals("azerty")) {
            // Runs after the switch, so a code first gets its qwerty index and is then swapped,
            // e.g. under azerty code 45 gives 8, then 18, the button startTest relabels Q.
            if (18 == index)
                index = 8;
            else if (29 == index)
                index = 9;
            else if (9 == index)
                index = 29;
            else if (8 == index)
                index = 18;
        } else if(keypadLayout.equals("qwertz")) {
            // e.g. under qwertz code 54 gives 29, then 13, the button startTest relabels Z.
            if (29 == index)
                index = 13;
            else if (13 == index)
                index = 29;
        }
        return index;
    }

  // Marks the button at the given index as failed.
  @Override
  public void markFailed(int index) {
      // Plain buttons show failure as red text and a KeyboardButton through its failed flag; an
      // out-of-range index changes no button.
      if (index >= minIndex  && index <= maxIndex) {
          if(buttons[index] instanceof KeyboardButton) {
              ((KeyboardButton)buttons[index]).setButtonFailed(true);
          } else {
              buttons[index].setTextColor(Color.RED);
          }
      }
      // Dropping the failed index lets the next press of that key light it again, and it stops the
      // next highlight from turning its red text black through resetPreviousButton.
      if (currentIndex == index){
          currentIndex = -1; // reset currentIndex to -1, instead of 0.
      }
  }

  @Override
  public void unmarkFailed(int index) {
      // Restores black text and, for a KeyboardButton, clears its failed flag; currentIndex is not
      // touched, so the button is not relit.
      if (index >= minIndex  && index <= maxIndex) {
          if(buttons[index] instanceof KeyboardButton) {
              ((KeyboardButton)buttons[index]).setTextColor(Color.BLACK);
              ((KeyboardButton)buttons[index]).setButtonFailed(false);
          } else {
	          buttons[index].setTextColor(Color.BLACK);
          }
      }
  }

    @Override
    public List<String> getResults() {
        List<String> results = new ArrayList<String>();
        // One entry per button from index 1 in index order, including any text relabelled by
        // startTest; startTest must have run, since keyLabels is null until then.
        for(int i=1;i<keyLabels.length;i++){
            if(buttons[i] instanceof KeyboardButton) {
                results.add(((KeyboardButton)buttons[i]).getText());
            } else {
                results.add(buttons[i].getText().toString());
            }
        }
        return results;
    }
}
