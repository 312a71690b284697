/*
 * Hides the soft keyboard for a given EditText through the input-method system service taken from
 * that view's own Context.
 */
package com.evrerix.android.zhandaotingche.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodManagerUtils {

    /**
     * 隐藏键盘
     *
     * @param mEditText EditText
     */
    public static void closeKeybord(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The window token ties the hide request to the window that holds the EditText.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
