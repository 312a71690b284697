/*
 * Callback that receives a typed result on success or an error message.
 */
package com.evrerix.android.zhandaotingche.http;

public interface EZCallback<T> {

    void onOk(T retData);

    void onError(String msg);

}
