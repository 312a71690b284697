/*
 * Lists the user's registered plates in a cover-flow view and lets them delete or add one.
 * initData loads the list from the server behind a progress dialog, stores it in mCarNoEntities
 * and rebuilds the adapter. A tap on the top card asks for confirmation, removes that plate on the
 * server and reloads. The add button opens AddCarManageActivity with request code 1, and a
 * RESULT_OK reply triggers another reload.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.CoverFlowAdapter;
import com.evrerix.android.zhandaotingche.entity.CarNoEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.ProgressUtils;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.evrerix.android.zhandaotingche.view.CoverFlowView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆管理
 */

@ContentView(R.layout.activity_carmanage)
public class CarManageActivity extends BaseActivity {

    @ViewInject(R.id.coverflow)
    CoverFlowView mCoverFlowView;
    @ViewInject(R.id.id_text_car)
    TextView mTextView_car;
    @ViewInject(R.id.exit_login_btn)
    TextView mTextView_addCar;
    /**
     * Latest list returned by queryCarNo; the top-view listener indexes into it by card position,
     * so it must be the same list the current adapter was built from.
     */
    List<CarNoEntity> mCarNoEntities;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的车辆");
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to launch AddCarManageActivity; a cancelled or failed add
        // leaves the shown list as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                initData();
            }
        }
    }

    private void initData() {
        ProgressUtils.showProgressDialog(this, "加载中...");
        NetworkRequest.queryCarNo(new EZCallback<List<CarNoEntity>>() {
            @Override
            public void onOk(List<CarNoEntity> retData) {
                // The dialog is dismissed in both callbacks so it closes whether the request
                // succeeds or fails.
                ProgressUtils.dissmissProgressDialog();
                mCarNoEntities = retData;
                setAdapter();
            }

            @Override
            public void onError(String result) {
                ProgressUtils.dissmissProgressDialog();
                ToastUtils.showShort(result);

            }
        });
    }

    private void setAdapter() {
        // An empty list hides the cover flow and returns before any adapter is built, so the
        // previous cards are not rebuilt.
        if (mCarNoEntities != null&&mCarNoEntities.size()<=0) {
            mCoverFlowView.setVisibility(View.GONE);
            ToastUtils.showShort("你还没有车辆哦~请添加你的车牌");
            return;
        } else {
            mCoverFlowView.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every load so that additions and deletions show up.
        CoverFlowAdapter coverFlowAdapter = new CoverFlowAdapter(this, mCarNoEntities);
        mCoverFlowView.setAdapter(coverFlowAdapter);
        mCoverFlowView.setOnTopViewClickListener(mOnTopViewClickListener);
    }

    private CoverFlowView.OnTopViewClickListener mOnTopViewClickListener = new CoverFlowView.OnTopViewClickListener() {
        @Override
        public void onClick(int position, View itemView) {
            // Captured as final for the dialog callback below, whose own position parameter is the
            // button index, not the card index.
            final CarNoEntity entity = mCarNoEntities.get(position);
            new AlertView("温馨提示", "您确定删除" + entity.getCarNo() + "车牌号吗？", null,
                    new String[]{"取消", "确定"}, null, CarManageActivity.this
                    , AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Index 1 is the second button, "确定", in the array above; index 0 cancels and
                    // does nothing.
                    if (position == 1) {
                        NetworkRequest.removeCarNo(new EZCallback() {
                            @Override
                            public void onOk(Object retData) {
                                // The whole list is reloaded from the server instead of removing
                                // the card locally, so the cards match the server after a delete.
                                initData();
                            }

                            @Override
                            public void onError(String result) {
                                ToastUtils.showShort(result);
                            }
                        }, entity.getId());
                    }
                }
            }).show();

        }
    };

    @Event(R.id.exit_login_btn)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_login_btn:
                Intent intent = new Intent(this, AddCarManageActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }
}
