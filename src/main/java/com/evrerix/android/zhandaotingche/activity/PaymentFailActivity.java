/*
 * Cancels the order whose id arrives in the "orderId" extra as soon as the screen is created, and
 * offers a button that goes back to MainActivity.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付失败页面，进入时取消订单
 */
@ContentView(R.layout.activity_paymentfail)
public class PaymentFailActivity extends BaseActivity {

    @ViewInject(R.id.id_text_main)
    private TextView text_main;
    /**
     * Null when the extra is missing; it is passed to the cancel request unchanged.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        setTitle("支付失败");
        cancelOrder();

    }

    @Event({R.id.id_text_main})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_text_main:
                // Starts MainActivity without finishing this screen.
                Intent intent = new Intent(PaymentFailActivity.this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }
    //取消订单
    private void cancelOrder() {

         // Success needs no action; a failure only shows a toast, which uses the application
         // context from xUtils.
         NetworkRequest.cancallOrder(orderId, new EZCallback() {
             @Override
             public void onOk(Object retData) {

             }

             @Override
             public void onError(String result) {
                 Toast.makeText(x.app(), "取消失败", Toast.LENGTH_SHORT).show();
             }
         });
    }
}
