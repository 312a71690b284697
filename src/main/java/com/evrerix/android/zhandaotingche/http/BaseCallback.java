/*
 * Callback that receives either a request's raw body text or an error message.
 */
package com.evrerix.android.zhandaotingche.http;

public interface BaseCallback<T> {
    void onSuccess(String retData);

    void onError(String e);

}
