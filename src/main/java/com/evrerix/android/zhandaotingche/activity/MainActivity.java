/*
 * Shows parking lots on a map around the user's position and offers lot details, lane polygons and
 * a driving route to the space of the user's order. An AMap location client sends each fix to the
 * map's location dot and stores it as the route start point. The first good fix starts a
 * nearby-parking query, whose results become markers, a bottom detail popup and lane polygons. Map
 * load, each camera stop and an EventBus refresh event re-check the first order returned, then
 * hide the dropdown popup or show it for that order's space. Map, marker, popup and polygon state
 * lives in fields shared by these callbacks, all of which run on the main thread.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.event.LatLonPointEvent;
import com.evrerix.android.zhandaotingche.event.UpdataMapEvent;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.AMapUtil;
import com.evrerix.android.zhandaotingche.utils.DrivingRouteOverlay;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and the annotated view fields below are filled from these xUtils annotations rather
 * than assigned in this class, so the fields are only usable once that injection has run.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity
        implements AMap.OnMarkerClickListener, AMap.OnMapClickListener, LocationSource, AMapLocationListener,
        RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener {
    @ViewInject(R.id.map)
    MapView mMapView = null;
    @ViewInject(R.id.id_map_center)
    ImageView mImageView_map_center;
    @ViewInject(R.id.image_info)
    ImageView mImageView_meun;
    @ViewInject(R.id.id_image_location)
    ImageView mImage_location;
    @ViewInject(R.id.image_refresh)
    ImageView mImage_refresh;
    @ViewInject(R.id.id_image_search)
    ImageView mImageView_search;
    @ViewInject(R.id.id_text_title)
    TextView mtextTile;
    @ViewInject(R.id.id_relativelayout_meun)
    RelativeLayout mLayout;
    /**
     * Null whenever no location client is running; initLocation, the location button, stopLocation
     * and deactivate all depend on this null check to know whether a client must be built or
     * closed.
     */
    public AMapLocationClient mlocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    AMap aMap;
    TextView mTextView;
    TextView mTextView_price;
    ImageView mImageView;
    LinearLayout layoutXun;
    LinearLayout layoutStop;
    private ArrayList<Marker> markerList = new ArrayList<Marker>();
    private TextView text_name;
    private TextView text_price;
    private TextView text_satus;
    private TextView text_total_places;
    private View view;
    private TextView btn_daohang_dh;
    private ImageView img_carpark;
    /**
     * Handed over by the map in activate and cleared in stopLocation and deactivate;
     * onLocationChanged passes each good fix to it so the map draws the location dot.
     */
    private OnLocationChangedListener mListener;
    private RouteSearch mRouteSearch;
    /**
     * Set from every successful fix; searchRouteResult refuses to plan a route until it is set.
     */
    private LatLonPoint mStartPoint;
    /**
     * Set from the order's space coordinate in setfromandtoMarker just before a route search.
     */
    private LatLonPoint mEndPoint;
    private DriveRouteResult mDriveRouteResult;
    /**
     * The only route type that searchRouteResult turns into a query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    /**
     * At most one route is drawn: onDriveRouteSearched only builds an overlay while this is null,
     * and a map click removes the overlay and sets it back to null.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Limits the automatic nearby-parking query to the first successful fix; later fixes only
     * update the start point and the dot.
     */
    private boolean isFirst = true;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    /**
     * One worker thread, so lane requests from loadDataByExecutore are started one at a time in
     * submission order.
     */
    private ExecutorService service = Executors.newFixedThreadPool(1);
    private LatLng mLatLngCenter;
    /**
     * Built when the activity is constructed on the main thread, so posted runnables run there;
     * lane results go through it before they touch the map.
     */
    private Handler mHandler = new Handler();
    private PopupWindow menuPopMenu;
    /**
     * Every lane polygon added by mapDrawLine, kept so a LatLonPointEvent can remove them all
     * together.
     */
    List<Polygon> polygons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view must get onCreate before initMap asks it for the map, and initLocation uses
        // aMap, so these calls must keep this order.
        mMapView.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initMap();
        initLocation();
    }

    private void initMap() {
        // Listeners are attached only when the map is first obtained; the location style below is
        // applied on every call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setLocationSource(this);
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        // The built-in button is hidden because the custom location image restarts the location
        // client instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling the location layer makes the map call activate with the listener that draws the
        // dot.
        aMap.setMyLocationEnabled(true);
    }

    @Event({R.id.image_info, R.id.id_relativelayout_meun, R.id.id_image_search, R.id.id_image_location, R.id.image_refresh})
    private void onImageInfoClick(View view) {
        // Clicks on the menu layout match no case and do nothing.
        switch (view.getId()) {
            case R.id.image_info:
                Intent intent = new Intent(MainActivity.this, PersonalinforActivity.class);
                startActivity(intent);
                break;
            case R.id.id_image_search:
                Intent intent1 = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent1);
                break;
            case R.id.id_image_location:
                // The running client is closed, so that a new one asks for a new fix.
                if (mlocationClient != null) {
                    mlocationClient.onDestroy();
                }
                mlocationClient = null;
                initLocation();
                break;
            case R.id.image_refresh:
                // Searches around the current center of the map view, not the user's position.
                queryNearParking(AMapUtil.getMapCenterPoint(mMapView));
                break;
        }
    }

    /**
     * Queries orders with "all" and 1 and judges only the first entry. Status 1, 2 or 5, or update
     * user "zhandao", hides the popup; status 0 with pay status 0 also hides it; an empty list
     * hides it too. Any other case, for example status 3 with pay status 1, loads the lanes of the
     * order's lot and shows the popup for the lane whose code equals the order's space code.
     */
    private void requestData() {
        NetworkRequest.queryOrder("all", 1, new EZCallback<List<OrderInfoEntity>>() {
            @Override
            public void onOk(List<OrderInfoEntity> retData) {
                if (retData != null && retData.size() > 0) {
                    int staus = retData.get(0).getStatus();
                    if (staus == 2 || staus == 1 || staus == 5 || "zhandao".equals(retData.get(0).getUpdateUser())) {//正在停车
                        disPopuwindow();
                    } else {
                        int payStaus = retData.get(0).getPayStatus();
                        if (staus == 0 && payStaus == 0) {
                            disPopuwindow();
                        } else {
                            final OrderInfoEntity entity = retData.get(0);
                            final String placeCode = entity.getParkingPlaceCode();
                            // A second request nested in the first; nothing is shown when it
                            // fails.
                            NetworkRequest.querlaneInfo(entity.getParkingId(), new EZCallback() {
                                @Override
                                public void onOk(Object retData) {
                                    List<RoadParkingEntity> list = (List<RoadParkingEntity>) retData;
                                    if (list != null && list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            // If several lanes share the code, showPopw runs for
                                            // each, which only rebinds and shows the same window
                                            // again.
                                            if (placeCode.equals(list.get(i).getCode())) {
                                                showPopw(placeCode, list.get(i));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(String result) {

                                }
                            });
                        }
                    }
                } else {//点击查询订单，当没有数据的时候，要将弹框隐藏
                    disPopuwindow();
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShort(result);
            }
        });


    }

    /**
     * Built lazily in showPopw and reused for every later order check.
     */
    PopupWindow popupwindow;

    private void disPopuwindow() {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }
    }

    /**
     * The popup is not focusable, so the map underneath keeps receiving touches while it is shown.
     */
    private void showPopw(String placeCode, final RoadParkingEntity entity) {
        // The window is only built on the first call; every call rebinds the listeners to that
        // call's entity and shows the window.
        if (popupwindow == null) {
            View placeCodeView = getLayoutInflater().inflate(R.layout.popuwindows_menu_title,
                    null);
            popupwindow = new PopupWindow(placeCodeView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 设置背景
            popupwindow.setBackgroundDrawable(new ColorDrawable(0));
            // 设置是否可以获取焦点
            popupwindow.setFocusable(false);
            layoutXun = (LinearLayout) placeCodeView.findViewById(R.id.id_linearlayout_xunche);
            layoutStop = (LinearLayout) placeCodeView.findViewById(R.id.id_linearlayout_stop);
        }
        layoutXun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh RouteSearch is built on each click with this activity as listener, so
                // the result comes back to onDriveRouteSearched.
                mRouteSearch = new RouteSearch(MainActivity.this);
                mRouteSearch.setRouteSearchListener(MainActivity.this);
                setfromandtoMarker(entity.getCoordinateAmap());
            }
        });
        layoutStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OrderListFragmentActivity.class);
                startActivity(intent);
            }
        });
        // Hangs the window below the menu layout, 16 px right and 20 px down.
        popupwindow.showAsDropDown(mLayout, 16, 20);
    }

    /**
     * 开始搜索路径规划方案
     */
    private void setfromandtoMarker(String LatLngs) {
        // The coordinate string is read as longitude then latitude, and an empty part becomes 0.
        // For "120.1,30.2" Lng is 120.1 and Lat is 30.2; LatLonPoint takes latitude first, hence
        // the swapped order below.
        double Lng = Double.parseDouble((LatLngs.split(",")[0].equals("")) ? "0" : LatLngs.split(",")[0]);
        double Lat = Double.parseDouble((LatLngs.split(",")[1].equals("")) ? "0" : LatLngs.split(",")[1]);
        mEndPoint = new LatLonPoint(Lat, Lng);
        searchRouteResult(ROUTE_TYPE_DRIVE, RouteSearch.DrivingDefault);
    }

    /**
     * 开始搜索路径规划方案
     */
    private synchronized void searchRouteResult(int routeType, int mode) {
        // The start point only exists after a successful location fix.
        if (mStartPoint == null) {
            Toast.makeText(this, "定位失败，稍后重试...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mEndPoint == null) {
            Toast.makeText(this, "终点未设置...", Toast.LENGTH_SHORT).show();
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                    fromAndTo, mode, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // The search runs asynchronously; its result arrives in onDriveRouteSearched.
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * Spins the center icon while the request runs. On success the old markers are cleared even
     * when the new list is empty, so the map can end up with no markers.
     */
    private void queryMainData() {
        startRotateAnimation();

        NetworkRequest.queryMainParking(new EZCallback() {
            @Override
            public void onOk(Object retData) {
                cleanMarker();
                stopRotateAnimation();
                List<ParkingEntity> mEntityList = (List<ParkingEntity>) retData;
                if (mEntityList != null && mEntityList.size() > 0) {
                    addMarkersToMap((ArrayList<ParkingEntity>) mEntityList);
                }
            }

            @Override
            public void onError(String result) {
                stopRotateAnimation();
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * Clearing the animation stops the spin started by startRotateAnimation.
     */
    private void stopRotateAnimation() {
        mImageView_map_center.clearAnimation();
    }

    private void startRotateAnimation() {
        // The linear interpolator keeps the rotation speed even instead of easing in and out.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_rotate_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        mImageView_map_center.startAnimation(animation);
    }

    /**
     * The first lot is shown in the bottom menu and the camera moves there, so the list must not
     * be empty; both callers check its size first.
     */
    public void addMarkersToMap(ArrayList<ParkingEntity> mMarkerBeanList) {
        showMenu(mMarkerBeanList.get(0));
        for (ParkingEntity mMarkerBean : mMarkerBeanList) {
            addMarkerToMap(mMarkerBean);// 添加以及定位的Marker
        }
    }

    public void addMarkerToMap(ParkingEntity mMarkerBean) {
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.draggable(true);
        mMarkerOptions.position(new LatLng(mMarkerBean.getLatitude(), mMarkerBean.getLongitude()));
        // The icon is drawn from an inflated view showing the lot's price and place count.
        mMarkerOptions.icon(BitmapDescriptorFactory.fromView(getMarkerView(R.mipmap.icon_postion,
                mMarkerBean.getFeeText(),
                mMarkerBean.getTotalPlaces())));
        Marker marker = aMap.addMarker(mMarkerOptions);
        // The entity rides on the marker so onMarkerClick can read it back.
        marker.setObject(mMarkerBean);
        marker.showInfoWindow();
        // Kept so cleanMarker can destroy every marker this activity added.
        markerList.add(marker);
    }

    private void cleanMarker() {
        for (Marker marker : markerList) {
            marker.destroy();
        }
        markerList.clear();
    }

    /**
     * Builds the smallest bounds that contains the position of every lot in the list.
     */
    private LatLngBounds getBounds(List<ParkingEntity> listdata) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < listdata.size(); i++) {
            LatLng latLng = new LatLng(listdata.get(i).getLatitude(), listdata.get(i).getLongitude());
            b.include(latLng);
        }
        return b.build();
    }

    private void initLocation() {
        // The client is created and started only once while it exists. After stopLocation or
        // deactivate sets it to null, or the location button closes it, it is built again.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // LOCATE mode centers the map on the fix.
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//地图展示模式
            // A new fix is requested every 10000 ms, that is every 10 seconds.
            mLocationOption.setInterval(10000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 自定义View的用法
     */
    public View getMarkerView(int drawble, String text, int num) {
        View markerWindowsView = View.inflate(this, R.layout.layout_marker_window, null);
        markerWindowsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView = (TextView) markerWindowsView.findViewById(R.id.title_number);
        mTextView_price = (TextView) markerWindowsView.findViewById(R.id.title_price);
        // Appending "" makes a String; TextView.setText with a bare int would look it up as a
        // string resource id.
        mTextView.setText(num + "");
        // The price is read only when text holds "首小时内" followed later by "元". The +4 skips
        // those four characters, so "首小时内5元" gives "5" and the label "5/h".
        int begin = TextUtils.isEmpty(text) ? -1 : text.indexOf("首小时内");
        int end = begin < 0 ? -1 : text.indexOf("元", begin);
        // When no price is found, the price label keeps the text from the layout.
        if (end >= 0) {
            String s1 = text.substring(begin + 4, end);
            mTextView_price.setText(s1 + "/h");
        }
        mImageView = (ImageView) markerWindowsView.findViewById(R.id.icon_postion);
        mImageView.setBackgroundResource(drawble);
        return markerWindowsView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view, the event subscription, the location client and both popups are released
        // so nothing stays attached to the finishing activity.
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        stopLocation();
        disPopuwindow();
        if (menuPopMenu != null) {
            menuPopMenu.dismiss();
        }
    }

    private void stopLocation() {
        // Does the same work as deactivate, so either path leaves mlocationClient null and ready
        // to be rebuilt.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    protected void onResume() {
        // The map view must follow the activity lifecycle to resume rendering.
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses map rendering while the activity is not in front.
        mMapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map state into the bundle that mMapView.onCreate restores from.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object was stored in addMarkerToMap, so every marker added here carries a
        // ParkingEntity.
        ParkingEntity entity = (ParkingEntity) marker.getObject();
        showMenu(entity);
        // Returning true consumes the click, so the map's own marker click handling does not run.
        return true;
    }

    /**
     * Moves the camera to the lot at zoom 25 and fills the bottom popup, which is built once and
     * reused. Below API 24 it is anchored at the bottom center; from 24 on it is placed 260 px
     * above the map's bottom edge, so a map 1600 px high puts it at y = 1340.
     */
    private void showMenu(final ParkingEntity mMarkerBean) {
        LatLng latLng = new LatLng(mMarkerBean.getLatitude(), mMarkerBean.getLongitude());
        moveCamera(latLng);
        if (menuPopMenu == null) {
            view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_menu, null);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_price = (TextView) view.findViewById(R.id.text_price);
            text_total_places = (TextView) view.findViewById(R.id.text_total_places);
            text_satus = (TextView) view.findViewById(R.id.text_satus);
            img_carpark = (ImageView) view.findViewById(R.id.img_carpark);
            btn_daohang_dh = (TextView) view.findViewById(R.id.btn_daohang_dh);
            menuPopMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menuPopMenu.setBackgroundDrawable(new BitmapDrawable());
        }
        menuPopMenu.setFocusable(false);
        menuPopMenu.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT < 24) {
            menuPopMenu.showAtLocation(
                    (View) this.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            int[] location = new int[2];
            this.findViewById(R.id.main).getLocationOnScreen(location);
            int locationX = location[0];
            int locationY = location[1];
            menuPopMenu.showAtLocation((View) this.findViewById(R.id.main),
                    Gravity.NO_GRAVITY, 0, mMapView.getHeight() - 260);
            menuPopMenu.update();
        }
        // Glide fetches the lot photo from the URL built from the lot id and photo name into the
        // image view.
        Glide.with(this).load(NetworkRequest.getImageUrl(mMarkerBean.getId(), mMarkerBean.getPhoto())).into(img_carpark);
        text_name.setText(mMarkerBean.getName());
        text_price.setText("计费规则：" + mMarkerBean.getFeeText());
        text_satus.setText("开放时间：" + mMarkerBean.getOpenTime());
        text_total_places.setText("车位数：" + mMarkerBean.getTotalPlaces());
        // The listener is rebound on every call so the button always acts on the lot shown last.
        btn_daohang_dh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopMenu != null && menuPopMenu.isShowing()) {
                    menuPopMenu.dismiss();
                }
                Intent intent = new Intent(MainActivity.this, CarnoListActivity.class);
                // putExtra accepts an object only if it is Serializable or Parcelable, so
                // ParkingEntity must stay one of them.
                intent.putExtra("markerBean", mMarkerBean);
                startActivity(intent);
            }
        });


    }

    private void moveCamera(LatLng latLng) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 25));
    }

    /**
     * 点击地图时回调此方法
     */
    @Override
    public void onMapClick(LatLng latLng) {
        //点击地图的时候，删除路径线
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay = null;
        }
    }

    /**
     * 绘制路网图
     */
    private void drawLine(String parkingId) {
        //绘制车行路网图  同时通过车道展示获得停车场的可停车位
        loadDataByExecutore(parkingId);
    }

    private void loadDataByExecutore(final String parkingId) {
        // The request starts on the single worker thread; results are posted to the main thread
        // because polygons can only be added to the map there.
        service.submit(new Runnable() {
            @Override
            public void run() {
                NetworkRequest.querlaneInfo(parkingId, new EZCallback() {
                    @Override
                    public void onOk(final Object retData) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<RoadParkingEntity> mParkingEntity = (List<RoadParkingEntity>) retData;
                                if (mParkingEntity != null && mParkingEntity.size() > 0) {
                                    for (int i = 0; i < mParkingEntity.size(); i++) {
                                        String poit = mParkingEntity.get(i).getCoordinatesAmap();
                                        // Each lane's coordinate string and status become one
                                        // polygon.
                                        mapDrawLine(poit, mParkingEntity.get(i).getStatus(), i);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShort(result);
                    }
                });
            }
        });
    }

    /**
     * The string is split on ';' and its first four points, each parsed by AMapUtil, form a
     * quadrilateral, so it needs at least four parts. For "a;b;c;d" the polygon runs a, b, c, d.
     * Status 1 is filled with color_red_r3, any other status with color_geend, both with a 5 px
     * color_gray stroke.
     */
    private void mapDrawLine(String poit, int status, int position) {
        String[] temp = poit.split(";");
        String poit1 = temp[0];
        String poit2 = temp[1];
        String poit3 = temp[2];
        String poit4 = temp[3];
        LatLng latLng1 = AMapUtil.getString2LatLng(poit1);
        LatLng latLng2 = AMapUtil.getString2LatLng(poit2);
        LatLng latLng3 = AMapUtil.getString2LatLng(poit3);
        LatLng latLng4 = AMapUtil.getString2LatLng(poit4);
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(latLng1);
        latLngs.add(latLng2);
        latLngs.add(latLng3);
        latLngs.add(latLng4);
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(latLngs);
        if (status == 1) {
            polygonOptions.strokeWidth(5).strokeColor(getResources().getColor(R.color.color_gray))
                    .fillColor(getResources().getColor(R.color.color_red_r3));
        } else {
            polygonOptions.strokeWidth(5).strokeColor(getResources().getColor(R.color.color_gray))
                    .fillColor(getResources().getColor(R.color.color_geend));
        }
        // Kept in polygons so a later LatLonPointEvent can remove it.
        polygons.add(aMap.addPolygon(polygonOptions));
    }

    /**
     * EventBus calls this on the main thread because of the method name. It moves the camera to
     * the point; when the event carries a lot, all lane polygons are removed and that lot's lanes
     * are drawn, and then lots near the point are searched.
     */
    public void onEventMainThread(LatLonPointEvent mLatLonPoint) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLonPoint.getmLatLonPoint(), 25));
        if (mLatLonPoint.getEntity() != null) {
            ParkingEntity entity = mLatLonPoint.getEntity();
            // Every polygon drawn is removed before this parking lot's lanes are drawn.
            for (Polygon polygon : polygons) {
                polygon.remove();
            }
            polygons.clear();
            drawLine(entity.getId());
        }
        queryNearParking(mLatLonPoint.getmLatLonPoint());//搜索附近停车场。
    }

    /**
     * Searches within "1000" around the point, sent as "longitude,latitude"; a center at latitude
     * 30.2, longitude 120.1 is sent as "120.1,30.2". An empty result leaves the old markers in
     * place.
     */
    private void queryNearParking(LatLng latLng) {
        String m = "1000";
        String latlng = latLng.longitude + "," + latLng.latitude;
        startRotateAnimation();
        NetworkRequest.nearByParking(latlng, m, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                stopRotateAnimation();
                List<ParkingEntity> entities = (List<ParkingEntity>) retData;
                if (entities != null && entities.size() > 0) {
                    // The old markers are removed before the new ones are added, and lanes are
                    // drawn once for every parking lot returned.
                    cleanMarker();
                    addMarkersToMap((ArrayList<ParkingEntity>) entities);
                    for (ParkingEntity entity : entities) {
                        drawLine(entity.getId());
                    }
                }
            }

            @Override
            public void onError(String result) {
                stopRotateAnimation();
                ToastUtils.showShort(result);
            }
        });
    }

    /**
     * A refresh event re-checks the order and the dropdown popup.
     */
    public void onEventMainThread(UpdataMapEvent event) {
        requestData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //两次按返回键间隔不超过2秒才退出应用
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                Application.context.onTerminate();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map after setMyLocationEnabled; the listener is what draws the location
        // dot.
        mListener = listener;
    }

    /**
     * 设置定位回调监听,定位成功后会调用此函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 marks a good fix; any other code is only logged.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                double longitude = amapLocation.getLongitude();
                double latude = amapLocation.getLatitude();
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // 路径规划的起点
                mStartPoint = new LatLonPoint(latude, longitude);
                // Only the first good fix starts the automatic nearby search.
                if (isFirst) {
                    isFirst = false;
                    queryNearParking(new LatLng(latude, longitude));
                }
            } else {
                String errText = "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo();
                Log.e("AmapError", errText);
            }
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Called by the map when the location layer is turned off; the client is stopped and
        // released so initLocation can build a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Anything but the success code shows a route error toast and draws nothing.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    // Only the first of the returned paths is drawn.
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    if (drivingRouteOverlay == null) {
                        drivingRouteOverlay = new DrivingRouteOverlay(
                                this, aMap, drivePath,
                                mDriveRouteResult.getStartPos(),
                                mDriveRouteResult.getTargetPos(), null);
                        drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                        // Removing before adding clears anything this overlay had drawn, then
                        // zoomToSpan fits the camera to the route.
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(MainActivity.this, "对不起，没有搜索到相关数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.this, " 路径规划错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }


    @Override
    public void onMapLoaded() {
        // The first order check waits until the map has loaded, because a shown popup hangs below
        // a view of this screen.
        requestData();
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each camera stop re-checks the order and records the new center of the map.
        LatLng target = cameraPosition.target;
        requestData();
        mLatLngCenter = target;
    }


}
