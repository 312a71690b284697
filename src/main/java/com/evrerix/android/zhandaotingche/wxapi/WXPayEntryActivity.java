/*
 * Shows the result of a WeChat Pay transaction that the WeChat SDK delivers to this activity by
 * intent. onCreate and onNewIntent pass the intent to the IWXAPI, which calls back onResp, and
 * only pay-type responses are acted on. On success, the order id kept in the "APP" preferences is
 * queried from the server, the free-exit deadline is shown, and the entry is reported through
 * stopCar or updateEnter depending on the "typrEnter" flag. On error or cancel, the activity shows
 * failure, may cancel the order, and finishes. Successful reports post an UpdataMapEvent.
 */
package com.evrerix.android.zhandaotingche.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.activity.BaseActivity;
import com.evrerix.android.zhandaotingche.activity.MainActivity;
import com.evrerix.android.zhandaotingche.activity.OrderListFragmentActivity;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate; onNewIntent relies on it already existing.
	 */
	private IWXAPI api;
	ImageView text_result;
	TextView btn_result,text_status,btn_suss,text_msg;
	private Intent intent;
	private SharedPreferencesUtil mPreferencesUtil;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_result);
		setTitle("支付结果");
        text_result= (ImageView) findViewById(R.id.text_result);
		btn_result= (TextView) findViewById(R.id.id_text_main);
        text_status= (TextView) findViewById(R.id.id_text_status);
		btn_suss= (TextView) findViewById(R.id.btn_succer);
		text_msg= (TextView) findViewById(R.id.id_text_msg);
		btn_suss.setOnClickListener(listener);
		btn_result.setOnClickListener(listener);
		mPreferencesUtil = new SharedPreferencesUtil(this, "APP");

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// Dispatches the launching intent, which leads to onReq or onResp being called on this
		// activity.
		api.handleIntent(getIntent(), this);
	}
	/**
	 * Both buttons start a new screen without finishing this one.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.id_text_main://返回首页
                    intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_succer://我的订单
                    intent = new Intent(WXPayEntryActivity.this, OrderListFragmentActivity.class);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance is reused, and the new
		// intent is then dispatched the same way as in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response type
		if (resp.getType() == 5) {
			// Empty string when no order id has been stored.
			String orderId = mPreferencesUtil.getStringValue("orderId","");

			Log.e("微信支付回调", resp.errCode+"");
			// Zero means success; codes other than 0, -1 and -2 leave the screen unchanged.
			if (resp.errCode == 0) {
				queryOrderEntity(orderId);

			}else if (resp.errCode==-1||resp.errCode==-2){
				ToastUtils.showShort("支付失败");
				text_result.setImageResource(R.mipmap.order_failure);
				text_status.setText("支付失败");
				text_msg.setVisibility(View.INVISIBLE);
				// The failure views are set just before finish closes the activity.
				cancelOrder();
				finish();
			}
		}
	}

	//查询订单数据
	private void queryOrderEntity(final String orderId) {
		NetworkRequest.queryOrderInfo(orderId, new EZCallback() {
			@Override
			public void onOk(Object retData) {
                OrderInfoEntity infoEntity = (OrderInfoEntity) retData;
                long createTime = infoEntity.getCreateTime();
                // bookPeriod is in minutes: createTime 1,000,000 ms with bookPeriod 30 gives
                // 1,000,000 + 1,800,000 = 2,800,000 ms.
                long timeStamp = createTime + infoEntity.getBookPeriod() * 60 * 1000;
				 text_msg.setText("温馨提示：尊敬的车主，如您于"+ TimeUtils.stamp2Data(timeStamp)+"前离场将无需在支付停车费，超时产生的费用将按停车场收费标准计算");
				updataEnter(infoEntity);

			}

            @Override
            public void onError(String result) {
                // On a query error the entry is not reported.
                ToastUtils.showShort(result);
            }
        });
    }

	//取消预定的订单
	private void cancelOrder() {
		String orderId = mPreferencesUtil.getStringValue("orderId", "");
		String stringValue = mPreferencesUtil.getStringValue("typrEnter", "");
		// Cancels only when the flag is "enter"; a missing flag reads as "" and skips the cancel.
		// Both callbacks ignore the result.
		if (stringValue.equals("enter")){
			NetworkRequest.cancallOrder(orderId, new EZCallback() {
				@Override
				public void onOk(Object retData) {

				}

				@Override
				public void onError(String result) {

				}
			});
		}

	}

	//提交勿缴费数据
	private void updataEnter(OrderInfoEntity mUpdateEnter) {
		String parkingId = mUpdateEnter.getParkingId();
		String serverId = mUpdateEnter.getServeId();
		String carNo = mUpdateEnter.getCarNo();//carno
		// Sent as an empty ticket number.
		String ticketNo = "";//预约编号
		String enterType = "1";//进场类型
		String enterTime = TimeUtils.stamp2Data(mUpdateEnter.getCreateTime());//进场开始时间
		String enterNo = mUpdateEnter.getId();//进场流水号
		String stringValue1 = mPreferencesUtil.getStringValue("typrEnter", "");
		// The flag "fail" reports via stopCar and tells the driver to leave; any other value,
		// including none, uses updateEnter.
		if (stringValue1.equals("fail")){
			NetworkRequest.stopCar(parkingId, serverId, carNo, enterNo, enterType, enterTime, new EZCallback() {
				@Override
				public void onOk(Object retData) {
					asynNotifi();
					// Clearing the flag makes a later success take the updateEnter branch.
					mPreferencesUtil.remove("typrEnter");
					ToastUtils.showShort("无需补缴，该订单已经完成，请出场");
					Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
					startActivity(intent);
				}

				@Override
				public void onError(String result) {
					ToastUtils.showShort(result);
				}
			});
		}else{
			NetworkRequest.updateEnter(parkingId, serverId, carNo, ticketNo, enterType, enterTime, enterNo, new EZCallback() {
				@Override
				public void onOk(Object retData) {
					asynNotifi();
					mPreferencesUtil.remove("typrEnter");
				}

				@Override
				public void onError(String result) {
					ToastUtils.showShort(result);
				}
			});
		}
	}
	/**
	 * Notifies EventBus subscribers of UpdataMapEvent, once per successful entry report.
	 */
	private void asynNotifi() {
		EventBus.getDefault().post(new UpdataMapEvent());
	}
}
