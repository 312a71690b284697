/*
 * Holds the WeChat application id used to create the payment API.
 */
package com.evrerix.android.zhandaotingche.wxapi;

public class Constants {
	public static  final String APP_ID = "YOUR_WECHAT_APP_ID";
}
