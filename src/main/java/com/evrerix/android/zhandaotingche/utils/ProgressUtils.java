package com.evrerix.android.zhandaotingche.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {
    /**
     * One shared dialog: an existing one is reused, keeping the Context it was first built with.
     */
    private static ProgressDialog progDialog = null;

    public static void showProgressDialog(Context context, String msg) {
        if (progDialog == null)
            progDialog = new ProgressDialog(context);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage(msg);
        progDialog.show();
    }

    public static void dissmissProgressDialog() {
        // Only a showing dialog is dismissed and cleared; a hidden one stays and is reused by the
        // next show.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
            progDialog = null;
        }

    }
}
