// Stand-in for the Alipay SDK (com.alipay.sdk.*), which can't be had here. A billing stand-in:
// payInterceptorWithUrl takes over an Alipay cashier address (a page under alipay.com's /cashier/ or
// its exterfaceAssign entry) and answers later, posted to the main thread, with "6001" (user
// cancelled) unless a test has called answerPaid(true), which makes it answer "9000". Other
// addresses are left to the caller (false).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static boolean answerPaid = false;

    /** Test hook only: true makes intercepted payments answer "9000" (paid); default "6001". */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        boolean alipay = host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com"));
        if (!alipay || path == null || !(path.startsWith("/cashier/") || path.contains("exterfaceAssign"))) {
            return false;
        }
        final String code = answerPaid ? "9000" : "6001";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new H5PayResultModel(code));
            }
        });
        return true;
    }
}
