package com.evrerix.android.zhandaotingche.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import org.xutils.x;

public class AppUtils {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * The app's versionName from its manifest, or "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = x.app();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the click may go on: at least a second has passed since the last click let through.
     * A refused click does not restart the second.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        if (gap >= 0 && gap < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
