/*
 * Shows a dialog-sized screen for a roadside car park. It takes the ParkingEntity passed as
 * "markerBean", shows its building and fee text, and asks the server for that park's lane list to
 * fill a grid. Tapping the stop area opens ParkingDetailsActivity with the same entity and closes
 * this screen.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.RoadCodeGridViewAdapter;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import java.util.List;

/**
 * <p>
 * Description: 路边停车场 <br>
 */

public class RoadParkingActivity extends Activity implements View.OnClickListener {


    LinearLayout mLayout;
    private TextView mTextView_address;
    private TextView mTextView_feetext;
    private TextView mTextView_code;
    private GridView mGridView;
    private RoadCodeGridViewAdapter mAdapter;
    private ParkingEntity mEntity;
    private List<RoadParkingEntity> mParkingEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadparkings);
        //获取传递过来的数据
        mEntity = (ParkingEntity) getIntent().getSerializableExtra("markerBean");

        /**
         * 提示框的宽度为0.9
         * 提示框的高度为0.66
         */
        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height are fractions of the display size; a 1080x1920 display gives 972 by
        // 1267 (1267.2 cut to int).
        layoutParams.width = (int) (d.getWidth() * 0.9);
        layoutParams.height = (int) (d.getHeight() * 0.66);
        window.setAttributes(layoutParams);


        //初始化
        initView();
        // initData runs after initView because it writes into the views that initView looks up.
        initData();
    }

    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.id_linear_stop);
        mTextView_address = (TextView) findViewById(R.id.id_text_address);
        mTextView_feetext = (TextView) findViewById(R.id.id_text_feetext);
        mTextView_code = (TextView) findViewById(R.id.id_text_code);
        mGridView = (GridView) findViewById(R.id.id_grid_code);
        mLayout.setOnClickListener(this);
    }

    private void initData() {
        // mEntity comes from the "markerBean" extra with no null check, so launching without it
        // fails here. The building and fee text come straight from it; only the lanes need the
        // server.
        mTextView_address.setText(mEntity.getBuilding());
        mTextView_feetext.setText(mEntity.getFeeText());

        //获取路边停车场车道信息
        NetworkRequest.querlaneInfo(mEntity.getId(), new EZCallback() {
            @Override
            public void onOk(Object retData) {
                // A null or empty list leaves the grid without an adapter, so it stays blank and
                // no message is shown.
                mParkingEntity = (List<RoadParkingEntity>) retData;
                if (mParkingEntity != null && mParkingEntity.size() > 0) {
                    mAdapter = new RoadCodeGridViewAdapter(RoadParkingActivity.this, mParkingEntity);
                    mGridView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShort(result);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_linear_stop:
                //进入停车场详情页面
                Intent intent = new Intent(this, ParkingDetailsActivity.class);
                intent.putExtra("markerBean", mEntity);
                startActivity(intent);
                // The detail screen replaces this one, so Back from it skips this box.
                finish();
                break;
            default:
                break;
        }

    }

}
