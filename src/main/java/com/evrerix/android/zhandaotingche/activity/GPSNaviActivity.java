/*
 * Runs turn-by-turn driving navigation to a road parking spot. onCreate reads two parking entities
 * from the launching intent and wires up the navigation view. When the engine reports it is ready,
 * the destination is taken from the road parking entity and a drive route is calculated, and
 * navigation starts as soon as that calculation succeeds. Arrival or the end of emulation finishes
 * the screen, and onDestroy then opens the parking details screen with both entities. mAMapNavi,
 * mAMapNaviView, mEndLatlng, eList and mWayPointList are fields of BaseNaviActivity.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

public class GPSNaviActivity extends BaseNaviActivity {

    /**
     * Read from the "RoadParking" extra. It must be present, because onInitNaviSuccess reads its
     * coordinates without a null check.
     */
    private RoadParkingEntity mRoadParkingEntity;
    /**
     * Read from the "parking" extra and only passed on to the details screen as "markerBean".
     */
    private ParkingEntity mParkingEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpsnavi);
        Intent intent = getIntent();
        mRoadParkingEntity = (RoadParkingEntity) intent.getSerializableExtra("RoadParking");
        mParkingEntity = (ParkingEntity) intent.getSerializableExtra("parking");
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);//获取布局文件中控件id
        mAMapNaviView.onCreate(savedInstanceState);//一定要在控件生命周期中调用对应方法，不然地图无法正常显示！以下方法同样如此
        mAMapNaviView.setAMapNaviViewListener(this);    //注册监听，需要实现AMapNaviViewListener接口
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        /**
         * 方法: int strategy=mAMapNavi.strategyConvert(congestion, avoidhightspeed, cost, hightspeed, multipleroute); 参数:
         *
         * @congestion 躲避拥堵
         * @avoidhightspeed 不走高速
         * @cost 避免收费
         * @hightspeed 高速优先
         * @multipleroute 多路径 说明: 以上参数都是boolean类型，其中multipleroute参数表示是否多条路线，如果为true则此策略会算出多条路线。
         */
        mEndLatlng = new NaviLatLng(mRoadParkingEntity.getLatitude(), mRoadParkingEntity.getLongitude());
        // The destination is appended to the end-point list that calculateDriveRoute receives
        // together with mWayPointList.
        eList.add(mEndLatlng);
        // If strategyConvert throws, strategy stays 0 and the route is still calculated with that
        // value.
        int strategy = 0;
        try {
            //再次强调，最后一个参数为true时代表多路径，否则代表单路径

            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result arrives asynchronously in onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(eList, mWayPointList, strategy);
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        super.onCalculateRouteSuccess(ids);
        Log.e("evrerix", "开启导航.....");
        // Navigation starts right after a successful calculation, with no confirmation step.
        mAMapNavi.startNavi(1);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        super.onCalculateRouteFailure(errorInfo);
        Log.e("evrerix", "" + errorInfo);
        ToastUtils.showShort(errorInfo);
    }

    @Override
    public void onArriveDestination() {
        super.onArriveDestination();
        // finish() leads to onDestroy, which opens the details screen.
        finish();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        naviInfo.getPathRetainDistance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // Arrival, end of emulation and closing all finish this screen, and only destruction leads
        // to the details screen, so it opens once.
        nextActivity();
    }

    @Override
    public void onEndEmulatorNavi() {
        super.onEndEmulatorNavi();
        finish();

    }

    /**
     * The entities go out under "markerBean" and "roadParking", which are different keys from the
     * ones read in onCreate.
     */
    private void nextActivity() {
        Intent intent = new Intent(GPSNaviActivity.this, ParkingDetailsActivity.class);
        intent.putExtra("markerBean", mParkingEntity);
        intent.putExtra("roadParking", mRoadParkingEntity);
        startActivity(intent);
    }
}
