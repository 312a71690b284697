/*
 * Shows the result page after an order is paid. The order id from the launching intent drives a
 * server query, and its result sets the free-leave tip and then reports the car's entry to the
 * server. The "typrEnter" preference chooses between ending the parking session and updating the
 * entry record. Either call, once it succeeds, posts an UpdataMapEvent and clears that preference.
 * Two buttons open the order list or the main screen.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;

/**
 * <p>
 * Description: 支付完成 <br>
 */

@ContentView(R.layout.wx_pay_result)
public class PaymentSuccessActivity extends BaseActivity {

    ImageView text_result;
    TextView btn_result;
    TextView text_status;
    TextView btn_suss;
    TextView text_msg;
    private String orderId;
    /**
     * Shared by both branches of listener; each click overwrites it with a fresh Intent before
     * starting it.
     */
    private Intent intent;    //页面跳转


    private SharedPreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("付款成功");
        // Null when the launcher sets no "orderId" extra; the value is passed straight to the
        // order query.
        orderId = getIntent().getStringExtra("orderId");
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        // init has to run before queryOrderEntity because the query's success callback writes to
        // text_msg, which init looks up.
        init();
        queryOrderEntity();
    }

    /**
     * 初始化布局
     */
    private void init() {
        text_result = (ImageView) findViewById(R.id.text_result);
        btn_result = (TextView) findViewById(R.id.id_text_main);
        text_status = (TextView) findViewById(R.id.id_text_status);
        btn_suss = (TextView) findViewById(R.id.btn_succer);
        text_msg = (TextView) findViewById(R.id.id_text_msg);

        //给按钮添加点击事件
        btn_suss.setOnClickListener(listener);
        btn_result.setOnClickListener(listener);
    }


    /**
     * 根据点击的按钮跳转到不同页面
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_succer:
                    //支付成功后，点击查看预约
                    intent = new Intent(PaymentSuccessActivity.this, OrderListFragmentActivity.class);
                    startActivity(intent);

                    break;
                case R.id.id_text_main:

                    //点击返回首页
                    intent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                    startActivity(intent);

                    break;
            }
        }
    };

    /**
     * 请求服务器订单信息，成功后显示离场时间提示并更新入场信息
     */
    private void queryOrderEntity() {
        NetworkRequest.queryOrderInfo(orderId, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                OrderInfoEntity infoEntity = (OrderInfoEntity) retData;
                // The free-leave deadline is the creation time plus the booked period, which is
                // treated as minutes and scaled to milliseconds. For example, createTime 1,000,000
                // with bookPeriod 30 gives 1,000,000 + 1,800,000 = 2,800,000.
                long time = infoEntity.getCreateTime() + infoEntity.getBookPeriod() * 60 * 1000;
                text_msg.setText("温馨提示：尊敬的车主，如您于" + TimeUtils.stamp2Data(time) + "前离场将无需在支付停车费，超时产生的费用将按停车场收费标准计算");
                updataEnter(infoEntity);

            }

            // On failure the reason is shown, the tip text keeps its layout default, and
            // updataEnter is never called.
            @Override
            public void onError(String result) {
                ToastUtils.showShort(result);
            }
        });
    }

    private void updataEnter(OrderInfoEntity mUpdateEnter) {
        String parkingId = mUpdateEnter.getParkingId();
        String serverId = mUpdateEnter.getServeId();
        String carNo = mUpdateEnter.getCarNo();
        // Every entry report sends an empty ticket number and enter type "1". The entry time is
        // the order's creation time, and the order id serves as the entry number.
        String ticketNo = "";
        String enterType = "1";
        String enterTime = TimeUtils.stamp2Data(mUpdateEnter.getCreateTime());
        String enterNo = mUpdateEnter.getId();
        // Only the stored value "fail" selects the stop-parking call. A missing key reads as ""
        // and, like any other value, takes the update-entry branch.
        if (mPreferencesUtil.getStringValue("typrEnter", "").equals("fail")) {
            //停车结束接口
            NetworkRequest.stopCar(parkingId, serverId, carNo, enterNo, enterType, enterTime, new EZCallback() {
                @Override
                public void onOk(Object retData) {
                    asynNotifi();
                    // Removing the flag after success sends the next payment down the update-entry
                    // branch. On error the flag stays, so a later payment tries the stop call
                    // again.
                    mPreferencesUtil.remove("typrEnter");
                    ToastUtils.showShort("无需补缴，该订单已经完成，请出场");
                    // Only this branch leaves the page after success; the update-entry branch
                    // keeps the user here.
                    Intent intent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(String result) {
                    ToastUtils.showShort(result);
                }
            });
        } else {
            //更新入场信息接口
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
     * 发送EventBus UpdataMapEvent
     */
    private void asynNotifi() {
        EventBus.getDefault().post(new UpdataMapEvent());
    }
}
