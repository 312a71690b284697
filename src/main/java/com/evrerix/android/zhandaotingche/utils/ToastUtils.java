package com.evrerix.android.zhandaotingche.utils;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtils {

    public static void showShort(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the number itself (an error code), not a string resource.
     */
    public static void showShort(int number) {
        showShort(String.valueOf(number));
    }
}
