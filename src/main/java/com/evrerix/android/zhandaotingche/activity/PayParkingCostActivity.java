/*
 * Shows an order passed in the "order" extra and lets the user pay the amount still due. setData
 * fills the labels from the order and from the "APP" preferences, including the fee text that
 * ParkingDetailsActivity saved under the order id. The pay button sets "typrEnter" to "fail" and
 * opens the same payment popup with "no".
 */
package com.evrerix.android.zhandaotingche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.TimeUtils;
import com.evrerix.android.zhandaotingche.view.PaymentView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付停车费
 */
@ContentView(R.layout.activity_payparking_cost)
public class PayParkingCostActivity extends BaseActivity {
    @ViewInject(R.id.id_et_carnum)
    TextView mTextViewCarNo;//车牌号码
    @ViewInject(R.id.id_text_address)
    TextView mTextViewAddress;//停车地址
    @ViewInject(R.id.id_text_carno)
    TextView mTextViewCode;//车位编号
    @ViewInject(R.id.id_text_tel)
    TextView mTextViewTel;//电话
    @ViewInject(R.id.id_text_startime)
    TextView mTextViewStartTime;//开始时间
    @ViewInject(R.id.id_text_endtime)
    TextView mTextViewendTime;//结束时间
    @ViewInject(R.id.id_text_feetmoeny)
    TextView mTextViewPay;//已付金额
    @ViewInject(R.id.id_text_costmoney)
    TextView mTextViewPayend;//应付金额
    @ViewInject(R.id.id_spinner_min)
    TextView mTextViewMin;//停车时长
    @ViewInject(R.id.id_text_feetext)
    TextView mTextViewFeetText;
    /**
     * Must be present in the intent, because setData and the pay button dereference it.
     */
    OrderInfoEntity mInfoEntity;
    /**
     * Created in setData, which onCreate runs before any click can happen, so the pay button can
     * write to it.
     */
    SharedPreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("停车信息");
        mInfoEntity = (OrderInfoEntity) getIntent().getSerializableExtra("order");
        setData();
    }

    @Event({R.id.id_text_stopcar})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_text_stopcar:

                mPreferencesUtil.putStringValue("typrEnter", "fail");
                PaymentView.showPopuwindowsView(PayParkingCostActivity.this,
                        mInfoEntity.getId(),
                        mInfoEntity.getPayAmount(),
                        "no");
                break;
        }
    }

    private void setData() {
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        mTextViewCarNo.setText(mInfoEntity.getCarNo());
        mTextViewAddress.setText(mInfoEntity.getParkingName());
        mTextViewTel.setText(mPreferencesUtil.getStringValue("tel", ""));
        mTextViewCode.setText(mInfoEntity.getParkingPlaceCode());
        mTextViewStartTime.setText(TimeUtils.stamp2Data(mInfoEntity.getCreateTime()));
        // Integer division drops any remainder, so 150 shows as "2小时".
        mTextViewMin.setText((mInfoEntity.getBookPeriod() / 60 + "小时"));
        // Already-paid and still-due amounts come from separate fields of the order.
        mTextViewPay.setText(mInfoEntity.getPayedAmount() + "");
        mTextViewPayend.setText(mInfoEntity.getPayAmount() + "");
        // Empty when no fee text was stored for this order id.
        mTextViewFeetText.setText(mPreferencesUtil.getStringValue(mInfoEntity.getId(), ""));
        mTextViewendTime.setText(TimeUtils.getNewTimeHHmm());
    }
}
