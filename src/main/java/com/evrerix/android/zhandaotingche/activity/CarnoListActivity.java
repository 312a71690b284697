/*
 * Shows the parking spaces of one lot, passed in as the "markerBean" extra, in a pull-to-refresh
 * grid. initData fetches the lane info, sorts it with ParkingCodeComparator and saves the first
 * and last codes under "start" and "end" in the "APP" preferences before binding the grid. Tapping
 * a space with status 0 opens GPSNaviActivity with that space and the lot, then closes this
 * screen; onRefresh just repeats initData.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.CarNoAdapter;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.ParkingCodeComparator;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 车列信息
 */
@ContentView(R.layout.activity_carlist)
public class CarnoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.id_grid_code)
    private GridView mGridView;
    @ViewInject(R.id.id_freshlayout_gridview)
    private SwipeRefreshLayout mRefreshLayout;
    private CarNoAdapter mAdapter;
    /**
     * Sorted spaces from the last successful load; the grid's item listener reads from this field,
     * so after a refresh each position maps to the new list.
     */
    private List<RoadParkingEntity> mParkingEntity;
    private ParkingEntity mEntity;
    SharedPreferencesUtil mPreferencesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        // Must be read before initData, which asks the server for lanes by this lot's id.
        mEntity = (ParkingEntity) getIntent().getSerializableExtra("markerBean");
        mRefreshLayout.setOnRefreshListener(this);
        setTitle("车位详情");
        initData();
    }

    /**
     * 加载车辆信息
     */
    private void initData() {
        // The spinner is turned on for the first load as well as for pulls, and both callbacks
        // turn it off.
        mRefreshLayout.setRefreshing(true);
        NetworkRequest.querlaneInfo(mEntity.getId(), new EZCallback() {
            @Override
            public void onOk(Object retData) {
                mRefreshLayout.setRefreshing(false);
                mParkingEntity = ( List<RoadParkingEntity>) retData;
                if(mParkingEntity !=null&&mParkingEntity.size()>0){
                    // Sorting before saving makes "start" and "end" the ends of the comparator's
                    // order: for three sorted spaces the codes at index 0 and index 2 are stored.
                    Comparator<RoadParkingEntity> com1 = new ParkingCodeComparator("2");
                    Collections.sort(mParkingEntity, com1);
                    mPreferencesUtil.putStringValue("start",mParkingEntity.get(0).getCode());
                    mPreferencesUtil.putStringValue("end",mParkingEntity.get(mParkingEntity.size()-1).getCode());
                mAdapter = new CarNoAdapter(CarnoListActivity.this,mParkingEntity);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Only spaces with status 0 start navigation; a tap on a space with any
                        // other status does nothing.
                        if (!TextUtils.isEmpty("" + mParkingEntity.get(i).getStatus()) && mParkingEntity.get(i).getStatus() == 0) {
                            Intent intent = new Intent(CarnoListActivity.this, GPSNaviActivity.class);
                            intent.putExtra("RoadParking",(Serializable) mParkingEntity.get(i));
                            intent.putExtra("parking",mEntity);
                            startActivity(intent);
                            // This list is closed, so leaving navigation does not return here.
                            CarnoListActivity.this.finish();
                        }
                    }
                });
                }else{
                    // A null or empty result only shows a toast; any adapter set by an earlier
                    // load stays in place.
                    ToastUtils.showShort("没有数据");
                }

            }

            @Override
            public void onError(String result) {
                mRefreshLayout.setRefreshing(false);
                ToastUtils.showShort(result);
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }
}
