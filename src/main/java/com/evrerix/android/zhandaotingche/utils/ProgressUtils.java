package com.evrerix.android.zhandaotingche.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {
    /**
     * One shared dialog: a showing one is reused, keeping the Context it was first built with; any
     * other is replaced by a new one for the caller's Context.
     */
    private static ProgressDialog progDialog = null;

    public static void showProgressDialog(Context context, String msg) {
        if (progDialog == null || !progDialog.isShowing())
            progDialog = new ProgressDialog(context);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage(msg);
        progDialog.show();
    }

    public static void dissmissProgressDialog() {
        // Only a showing dialog is dismissed and cleared; a hidden one stays until the next show
        // replaces it.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
            progDialog = null;
        }

    }
}
