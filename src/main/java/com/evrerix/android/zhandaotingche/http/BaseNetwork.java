/*
 * Sends a request as an asynchronous xUtils POST and reports the outcome through a BaseCallback:
 * the raw body goes to onSuccess, or a short message goes to onError. Failures are mapped by
 * exception type. An unknown host and a timeout get fixed messages, an HTTP error keeps its own
 * message, and any other exception gives an empty string. Two private helpers offer a simpler
 * error mapping and a connectivity check against the application context.
 */
package com.evrerix.android.zhandaotingche.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evrerix.android.zhandaotingche.application.Application;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseNetwork {

    /**
     * 网络请求:POST
     *
     * @param params 请求参数
     */
    public static void querNetwork(RequestParams params, final BaseCallback handler) {
        //设置超时为30s
        params.setConnectTimeout(30000);
        // 只记录地址，不记录参数（可能包含验证码等敏感信息）
        Log.e("parkservice", params.getUri());
        // Adapts the four xUtils callback methods to the two of BaseCallback; only onError and
        // onSuccess pass anything on.
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The handler's own onSuccess threw: it already had its one call.
                if (isOnCallback) return;
                // Starts empty, so an exception type not matched below reaches the handler with an
                // empty message.
                String responseMsg = "";
                if (ex instanceof UnknownHostException) {
                    responseMsg = "网络不可用，请检查你的网络！";
                } else if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    responseMsg = httpEx.getMessage();
                    httpEx.getResult();
                    switch (responseCode) {
                        // Status 420 clears the server message, so the handler gets an empty
                        // string. queryTemYutingche in NetworkRequest then shows no toast for it.
                        case 420:
                            responseMsg = "";
                            break;
                        default:
                            break;
                    }
                } else if (ex instanceof SocketTimeoutException) {
                    responseMsg = "网络请求超时";
                }
                // Always invoked for a failed request, even with an empty message, so callers can
                // rely on a callback for every failure.
                handler.onError(responseMsg);
            }

            // A cancellation passes nothing to the handler.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                handler.onSuccess(result);
            }
        };
        HttpManager manager = x.http();
        // post returns at once; the callback methods run later, when the request completes.
        manager.post(params, callback);
    }

    /**
     * A simpler mapping than onError above: only an unknown host or an HTTP error gets a message,
     * with no case for 420 or timeouts; anything else gives an empty string.
     */
    private static String handlerError(Throwable throwable) {
        String message = "";
        if (throwable instanceof UnknownHostException) {
            message = "网络不可用，请检查你的网络！";
        } else if (throwable instanceof HttpException) {
            message = throwable.getMessage();
        }
        return message;
    }

    /**
     * 判断网络是否可达
     */
    private static boolean isNetworkConnected() {
        // Reads connectivity through the global application context, so Application.context must
        // be set before this runs.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Application.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise it is whether that network is
        // available.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

}
