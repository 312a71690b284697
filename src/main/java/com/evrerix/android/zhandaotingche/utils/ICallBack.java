/*
 * Callback interface that reports one int result when an operation completes.
 */
package com.evrerix.android.zhandaotingche.utils;

public interface ICallBack {

    public abstract void onCompleted(int paramInt);
}
