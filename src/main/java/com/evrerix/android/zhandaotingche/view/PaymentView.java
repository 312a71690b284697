/*
 * Shows a bottom-anchored payment dialog for one order and starts the payment method the user
 * taps. showPopuwindowsView stores the order id and state in static fields, builds the dialog, and
 * attaches one shared click listener to the close button and the two payment rows. Tapping WeChat
 * or Alipay updates the check icons and calls getAlipayAndWXpaySecheme. That method saves the
 * order id in shared preferences, then either sends a WeChat pay request built from server data or
 * opens SchemeAlipayActivity with a fetched URL. Because all state is static, showPopuwindowsView
 * must run before any listener fires, and each new call overwrites the previous dialog's fields.
 */
package com.evrerix.android.zhandaotingche.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.activity.SchemeAlipayActivity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentView {
	/**
	 * Only the most recently built dialog is kept, so disdialog closes whichever one was shown
	 * last.
	 */
	private static Dialog dialog = null;
	private static Context mContext;// 上下文
	private static IWXAPI msgApi = null;
	private static ImageView imwexin, imalipay;
	/**
	 * mstate decides whether closing the dialog also cancels the order.
	 */
	private static String mOrderId, mstate;// 订单号、状态

	public static void showPopuwindowsView(Activity context,
			String orderId, double payamount, String state) {
		mContext = context;
		mOrderId = orderId;
		mstate = state;
		dialog = new Dialog(context, R.style.popupDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_payment, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 对View内的控件进行事件监听
		TextView textpay = (TextView) view.findViewById(R.id.id_text_payamant);
		FrameLayout imageView = (FrameLayout) view.findViewById(R.id.id_image_setdown);// 关闭对话框
		// 点击设置的点击事件
		imageView.setOnClickListener(mListener);
		// 费用设置
		textpay.setText(payamount + "元");
		RelativeLayout Relweixin = (RelativeLayout) view.findViewById(R.id.id_relativelayout_wechat);// 微信
		Relweixin.setOnClickListener(mListener);
		RelativeLayout Relalipay = (RelativeLayout) view.findViewById(R.id.id_relativelayout_alipay);// 支付宝
		Relalipay.setOnClickListener(mListener);
		imwexin = (ImageView) view.findViewById(R.id.id_image_weixin);
		imalipay = (ImageView) view.findViewById(R.id.id_image_alipay);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the full display height pushes the window toward the bottom edge of
		// the screen.
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// Outside taps are ignored, so the close button is the in-dialog way out and the route
		// that can cancel the order.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 为弹出窗口选择项设置监听器
	private static View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves three views, so each case is chosen by view id.
			switch (v.getId()) {
				case R.id.id_relativelayout_wechat:// 微信
					// The icons switch before the request starts, so the choice shows even if the
					// request later fails.
					imalipay.setImageResource(R.mipmap.pay_uncheck);
					imwexin.setImageResource(R.mipmap.pay_elect);
					getAlipayAndWXpaySecheme(mOrderId, "wxpay");
					break;
				case R.id.id_relativelayout_alipay:// 支付宝
					imwexin.setImageResource(R.mipmap.pay_uncheck);
					imalipay.setImageResource(R.mipmap.pay_elect);
					getAlipayAndWXpaySecheme(mOrderId, "alipay");
					break;
				case R.id.id_image_setdown:
					disdialog();
					// mstate must be non-null here; only the value "yes" cancels the order after
					// the dialog closes.
					if (mstate.equals("yes")) {
						cancelOrder();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 取消dialog事件
	 */
	private static void disdialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 取消当前订单
	 */
	private static void cancelOrder() {
		// Both callbacks are empty, so the outcome of the cancellation is never shown to the user.
		NetworkRequest.cancallOrder(mOrderId, new EZCallback() {
			@Override
			public void onOk(Object retData) {
			}

			@Override
			public void onError(String result) {

			}
		});
	}

	/**
	 * 获取支付宝或微信支付参数
	 *
	 * @param orderId
	 * 订单号
	 * @param type
	 * 请求参数：支付宝(alipay)或微信(wxpay)
	 */
	private static void getAlipayAndWXpaySecheme(String orderId, final String type) {
		// The order id is saved before either branch, so it is stored even when the payment
		// request fails.
		new SharedPreferencesUtil(mContext, "APP").putStringValue("orderId", orderId);
		if (type.equals("wxpay")) {
			// A new API instance is created and registered on every WeChat tap, and the callback
			// below reads it through the static field.
			msgApi = WXAPIFactory.createWXAPI(mContext, null);
			msgApi.registerApp("YOUR_WECHAT_APP_ID");
			NetworkRequest.requestToAlipay(orderId, type, new EZCallback() {

				@Override
				public void onOk(Object retData) {
					try {
						// optString returns an empty string for a missing key, so absent fields
						// give empty request values instead of an exception.
						JSONObject jo = new JSONObject(retData.toString());
						PayReq request = new PayReq();
						request.appId = jo.optString("appid");
						request.partnerId = jo.optString("partnerid");
						request.prepayId = jo.optString("prepayid");
						request.packageValue = jo.optString("package");
						request.nonceStr = jo.optString("noncestr");
						request.timeStamp = jo.optString("timestamp");
						request.sign = jo.optString("sign");
						msgApi.sendReq(request);
						// The dialog closes only after the request is sent; on a parse failure it
						// stays open.
						disdialog();
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON failure goes through onError, so it shows a toast with the
						// message and cancels the order.
						onError(e.getMessage());
					}
				}

				@Override
				public void onError(String result) {
					ToastUtils.showShort(result);
					// Any failure to get WeChat parameters cancels the order on the server.
					cancelOrder();
				}
			});
		} else {
			// The Alipay branch closes the dialog first, then gets the URL from the two-argument
			// overload, which returns it directly instead of through a callback.
			disdialog();
			String alipayUrl = NetworkRequest.requestToAlipay(orderId, type);
			Intent toWebview = new Intent(mContext,
					SchemeAlipayActivity.class);
			// The activity receives the order id and payment URL as intent extras.
			toWebview.putExtra("orderId", orderId);
			toWebview.putExtra("url", alipayUrl);
			mContext.startActivity(toWebview);
		}
	}
}
