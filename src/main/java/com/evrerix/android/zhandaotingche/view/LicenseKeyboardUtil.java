package com.evrerix.android.zhandaotingche.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;

/**
 * Types a plate into its boxes with the activity's keyboard_view. A key's code is the character it
 * types into the first empty box; Keyboard.KEYCODE_DELETE empties the last filled box. The first
 * box takes a province character (xml/province), the others letters and digits (xml/qwerty): the
 * keyboard switches to match after each key, and setKeyboardChain / setKeyboardnumber switch it by
 * hand. isNewEnergy says the boxes are the eight of a new-energy plate rather than seven.
 */
public class LicenseKeyboardUtil implements KeyboardView.OnKeyboardActionListener {

    private final KeyboardView keyboardView;
    private final Keyboard provinceKeyboard;
    private final Keyboard numberKeyboard;
    private final TextView[] boxes;

    public LicenseKeyboardUtil(Activity activity, boolean isNewEnergy, TextView[] boxes) {
        this.boxes = boxes;
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        provinceKeyboard = new Keyboard(activity, R.xml.province);
        numberKeyboard = new Keyboard(activity, R.xml.qwerty);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void showKeyboard() {
        keyboardView.setKeyboard(filledCount() == 0 ? provinceKeyboard : numberKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void setKeyboardChain() {
        keyboardView.setKeyboard(provinceKeyboard);
    }

    public void setKeyboardnumber() {
        keyboardView.setKeyboard(numberKeyboard);
    }

    /**
     * The number of boxes filled from the first one on.
     */
    private int filledCount() {
        int count = 0;
        while (count < boxes.length && boxes[count].getText().length() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        int filled = filledCount();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (filled > 0) {
                boxes[filled - 1].setText("");
                filled--;
            }
        } else if (primaryCode > 0 && filled < boxes.length) {
            boxes[filled].setText(new String(Character.toChars(primaryCode)));
            filled++;
        } else {
            return;
        }
        // Only the first box takes a province character.
        if (filled == 0) {
            setKeyboardChain();
        } else if (filled == 1) {
            setKeyboardnumber();
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
