/*
 * Shows an active parking order, passed in as the "order" extra, and ends it. setData fills the
 * fields from the order and from the "APP" preferences, which supply the service phone and a
 * marquee text stored under the order id. The stop button first asks the server through
 * endExitNotify whether more must be paid. An amount of zero or less ends the order through
 * stopCar, which posts UpdataMapEvent and opens MainActivity. A positive amount opens
 * PayParkingCostActivity with the order the server returned.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.evrerix.android.zhandaotingche.view.MarqueeTextView;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 停车信息
 */


@ContentView(R.layout.activity_endparking)
public class EndParkingCarActivity extends BaseActivity {
    @ViewInject(R.id.id_et_carnum)                      //车牌号
    TextView mTextViewCarNo;
    @ViewInject(R.id.id_text_carno)                   //车位编号
    TextView mTextViewCode;
    @ViewInject(R.id.id_text_address)           //地址
    TextView mTextViewAdress;
    @ViewInject(R.id.id_text_startime)         //开始时间
    TextView mTextViewStartime;
    @ViewInject(R.id.id_text_tel)                     //服务电话
    TextView mTextViewTel;
    @ViewInject(R.id.id_text_feetmoeny)                //已付费用
    TextView mTextViewMoney;
    @ViewInject(R.id.id_spinner_min)                 //预约时长
    TextView mTextViewMin;
    @ViewInject(R.id.id_text_feetext)                     //跑马灯
    MarqueeTextView mMarqueeTextView;
    /**
     * Opened in setData on the "APP" store, the same name other screens use for their saved
     * values.
     */
    SharedPreferencesUtil mPreferencesUtil;
    /**
     * Order taken from the intent; its serve id and id identify it for the exit check.
     */
    OrderInfoEntity mInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("停车信息");
        mInfoEntity = (OrderInfoEntity) getIntent().getSerializableExtra("order");
        setData();
    }

    private void setData() {
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        mTextViewCarNo.setText(mInfoEntity.getCarNo());
        mTextViewAdress.setText(mInfoEntity.getParkingName());
        mTextViewCode.setText(mInfoEntity.getParkingPlaceCode());
        // The enter time is a timestamp and is turned into readable text by TimeUtils.
        mTextViewStartime.setText(TimeUtils.stamp2Data(mInfoEntity.getEnterTime()));
        mTextViewTel.setText(mPreferencesUtil.getStringValue("tel", ""));
        mTextViewMoney.setText(mInfoEntity.getPayedAmount() + "");
        // Integer division drops the remainder: a book period of 90 shows "1小时" and one of 59
        // shows "0小时".
        mTextViewMin.setText(mInfoEntity.getBookPeriod() / 60 + "小时");
        // Falls back to an empty marquee when nothing is stored under this order's id.
        mMarqueeTextView.setText(mPreferencesUtil.getStringValue(mInfoEntity.getId(), ""));
    }

    @Event(R.id.id_text_stopcar)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_text_stopcar:
                //预付款出场
                endExitNotify();
                break;
        }
    }

    /**
     * 查询是否需要补缴费用
     */
    private void endExitNotify() {
        NetworkRequest.endExitNotify(mInfoEntity.getServeId(), mInfoEntity.getId(), new EZCallback() {
            @Override
            public void onOk(Object retData) {
                // Both branches use the order returned by the server rather than mInfoEntity, so
                // the amount and ids come from the latest reply.
                OrderInfoEntity infoEntity = ((OrderInfoEntity) retData);
                // Zero or less means nothing more is owed, so the order can be ended at once; any
                // positive amount goes to the payment screen.
                if (infoEntity.getPayAmount() <= 0) {
                    stopCar(infoEntity);
                } else {
                    Intent intent = new Intent(EndParkingCarActivity.this, PayParkingCostActivity.class);
                    intent.putExtra("order", infoEntity);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShort(result);
            }
        });

    }

    /**
     * 不需要补缴费用，结束订单
     */

    private void stopCar(OrderInfoEntity mInfoEntity) {
        // The parameter shadows the field of the same name, so these ids come from the refreshed
        // order passed in by endExitNotify.
        NetworkRequest.stopCar(mInfoEntity.getParkingId(), mInfoEntity.getServeId(), mInfoEntity.getCarNo(),
                mInfoEntity.getExtId(), mInfoEntity.getType() + "", "", new EZCallback() {
                    @Override
                    public void onOk(Object retData) {
                        // The event is posted before leaving, so map subscribers refresh once the
                        // order has ended.
                        asynNotifi();
                        ToastUtils.showShort("无需补缴，该订单已经完成，请出场");
                        Intent intent = new Intent(EndParkingCarActivity.this, MainActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShort(result);
                    }
                });

    }

    /**
     * 通知刷新地图
     */

    private void asynNotifi() {
        EventBus.getDefault().post(new UpdataMapEvent());
    }
}
