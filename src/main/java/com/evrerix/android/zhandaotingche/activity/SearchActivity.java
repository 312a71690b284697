/*
 * Lets the user choose a destination by typing. Each keyword goes both to the app's own parking
 * search and to AMap input tips, and both replies are merged into one list of Tip and
 * ParkingEntity rows. Choosing a parking row posts a LatLonPointEvent carrying the entity and
 * closes. Choosing a tip that has a POI id looks the POI up, then either posts the point and
 * closes (type "other") or stores the place as the company or home address. A company or home
 * search is started by long-pressing its row and entering a name. The searches counter ties each
 * async reply to the keyword that sent it. A one-shot location fix fills the address label and the
 * city that scopes queries.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.SearchRecyclerViewAdapter;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.event.LatLonPointEvent;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.InputMethodManagerUtils;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {

    /**
     * Filled by onLocationChanged with the fixed address, or with "定位失败" on an error.
     */
    @ViewInject(R.id.id_text_locationaddress)
    TextView mTextView_address;
    // 地址输入框
    @ViewInject(R.id.input_address)
    AutoCompleteTextView mCompleteTextView;

    /**
     * Shows the saved company name; set again when a company search result is chosen.
     */
    @ViewInject(R.id.id_text_company)
    TextView mTextView_company;

    @ViewInject(R.id.id_text_home)
    TextView mTextView_home;

    /**
     * Only a long press is handled on this row and the home row; it opens the naming dialog.
     */
    @ViewInject(R.id.id_linear_company)
    LinearLayout Lay_company;

    @ViewInject(R.id.id_linear_home)
    LinearLayout Lay_home;

    /**
     * Created once and attached to resultList each time a reply rebuilds the adapter.
     */
    LinearLayoutManager layoutmanager;

    //SearchResult列表
    @ViewInject(R.id.resultList)
    RecyclerView resultList;

    public AMapLocationClient mlocationClient = null; // 定位客户端
    public AMapLocationClientOption mLocationOption = null;// 定位客户端参数
    /**
     * Holds both Tip and ParkingEntity entries and is the adapter's data, so a click position
     * indexes straight into it; emptied on each new keyword and after a company or home choice.
     */
    private List<Object> listAll = new ArrayList<Object>();//搜索的结果
    private int searches; // keywords sent so far; a reply counts only for the latest
    /**
     * Latest parking reply; only copied into listAll.
     */
    private List<ParkingEntity> parkingList = new ArrayList<ParkingEntity>();//搜索的结果
    private SearchRecyclerViewAdapter resultAdapter;//搜索的结果适配器
    private SharedPreferencesUtil mPreferencesUtil;
    /**
     * The tip last picked; mSearchListener reads its name, id and coordinate when the POI lookup
     * returns.
     */
    private Poi selectedPoi;

    // 搜索类型：company、home 或 other
    private String type;

    //城市
    private String city;

    /**
     * Fetched in onCreate; used by the item click and by the dialog's focus listener.
     */
    private InputMethodManager imm;
    /**
     * Set by activate and cleared by deactivate and onDestroy; not read anywhere else here.
     */
    LocationSource.OnLocationChangedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索");
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // mPreferencesUtil must exist first because initView reads the saved addresses from it.
        initView();
        initLocation();
        initSearchresult();
    }

    private void initView() {

        // A key with nothing saved shows the "点击设置" default.
        String company = mPreferencesUtil
                .getStringValue("company", "点击设置");

        String home = mPreferencesUtil.getStringValue("home", "点击设置");

        mTextView_company.setText(company);
        mTextView_home.setText(home);
        Lay_company.setOnLongClickListener(longClick);
        Lay_home.setOnLongClickListener(longClick);

        InputMethodManagerUtils.closeKeybord(mCompleteTextView);

        // Built here but not attached until the first results arrive.
        layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);

    }

    private void initSearchresult() {

        //监听搜索框输入情况
        mCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                //输入搜索
                type = "other";
                // Every edit, including deleting down to empty, resets type to "other". A
                // selection made after typing is therefore posted as a destination even if a
                // company or home dialog ran earlier.
                querySearchFromCity(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * 从自己的停车场列表去匹配搜索地址
     *
     * @param q 关键词
     */
    private void searchAddress(String q) {
        // Captures the counter value that querySearchFromCity has just incremented for this
        // keyword.
        final int sent = searches;
        NetworkRequest.searchParking(q, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                if (sent != searches) {
                    return; // a reply to an earlier keyword
                }
                // The reply is cast unchecked to a list of ParkingEntity.
                parkingList = (List<ParkingEntity>) retData;
                // Appended rather than replaced, so the parking rows come before or after the tips
                // depending on which reply returns first.
                listAll.addAll(parkingList);
                // Shown as a tips reply shows the list, so lots appear even when no place tip does.
                if (!parkingList.isEmpty()) {
                    inputtipslister.onGetInputtips(new ArrayList<Tip>(), 1000);//刷新列表
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }


    /**
     * AutoCompleteTextView 从某一个城市去搜索输入地址
     */
    private void querySearchFromCity(String result) {
        try {
            // Trimming makes whitespace-only input count as empty; for example, "  " becomes ""
            // and takes the else branch.
            String newText = result.toString().trim();
            if (!TextUtils.isEmpty(newText)) {

                // Each new keyword starts from an empty list. The parking search and the input
                // tips then append to it asynchronously in whatever order they return; replies to
                // an earlier keyword are dropped.
                if (listAll != null && listAll.size() > 0) {
                    listAll.clear();
                    resultAdapter.notifyDataSetChanged();
                }
                // Example: keyword "a" is sent with 1 and "ab" with 2. A late tips reply for "a"
                // then sees searches == 2 and is dropped.
                final int sent = ++searches;

                searchAddress(newText);

                // city comes from the location fix and stays null until that fix succeeds.
                InputtipsQuery inputquery = new InputtipsQuery(newText, city);
                Inputtips inputTips = new Inputtips(getApplicationContext(),
                        inputquery);
                inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> tipList, int rCode) {
                        if (sent == searches) {
                            inputtipslister.onGetInputtips(tipList, rCode);
                        }
                    }
                });
                inputTips.requestInputtipsAsyn();//发送请求

            } else {
                // Blank input only hides the list, and drops the replies still due; listAll keeps
                // its old entries until the next keyword.
                searches++;
                resultList.setVisibility(View.GONE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    //输入提示结果的listener
    Inputtips.InputtipsListener inputtipslister = new Inputtips.InputtipsListener() {

        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            try {
                // Any rCode other than CODE_AMAP_SUCCESS is ignored. A new adapter is built
                // over the same listAll on every reply.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {

                    // Tips are appended after any parking rows already present.
                    listAll.addAll(tipList);
                    if (listAll != null && !listAll.isEmpty()) {

                        resultList.setVisibility(View.VISIBLE);
                        resultList.setLayoutManager(layoutmanager);
                        // A new adapter is created on every reply, so the click callback has to be
                        // attached again each time.
                        resultAdapter = new SearchRecyclerViewAdapter(getApplicationContext(), listAll);
                        resultList.setAdapter(resultAdapter);
                        resultAdapter.setCallBack(mItemClick);
                        resultAdapter.notifyDataSetChanged();

                    } else {
                        // This toast can appear before a parking reply that fills the list moments
                        // later.
                        ToastUtils.showShort("抱歉，没有搜索到结果，请换个关键词试试");
                        resultList.setVisibility(View.GONE);
                    }
                }

            } catch (Throwable e) {
            }
        }
    };


    //当选中一个搜索地址的回调方法
    private SearchRecyclerViewAdapter.OnitemListener mItemClick = new SearchRecyclerViewAdapter.OnitemListener() {
        @Override
        public void OnitemListener(int position) {

            if (imm != null) {

                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(), 0); // 隐藏软键盘

            }

            if (listAll != null) {
                // Rows are matched by type, so listAll must contain only Tip and ParkingEntity
                // entries.
                if (listAll.get(position) instanceof Tip) {
                    Tip tip = (Tip) listAll.get(position);
                    // A tip with no point sends its name as a fresh tips query straight to
                    // inputtipslister, skipping the searches check. Its reply is appended to the
                    // current listAll.
                    if (tip.getPoint() == null) {
                        InputtipsQuery inputquery = new InputtipsQuery(tip
                                .getName(), city);
                        Inputtips inputTips = new Inputtips(
                                getApplicationContext(), inputquery);
                        inputTips
                                .setInputtipsListener(inputtipslister);
                        inputTips.requestInputtipsAsyn();
                    } else {
                        selectedPoi = new Poi(tip.getName(), new LatLng(tip
                                .getPoint().getLatitude(), tip.getPoint()
                                .getLongitude()), tip.getPoiID());
                        // A tip with a point but an empty POI id leads to nothing further.
                        if (!TextUtils.isEmpty(selectedPoi.getPoiId())) {
                            PoiSearch.Query query = new PoiSearch.Query(
                                    selectedPoi.getName(),"",city);
                            query.setDistanceSort(false);
                            query.requireSubPois(true);
                            PoiSearch poiSearch = new PoiSearch(
                                    getApplicationContext(), query);
                            poiSearch.setOnPoiSearchListener(mSearchListener);
                            // The lookup goes by POI id; the answer comes back in
                            // mSearchListener.onPoiItemSearched.
                            poiSearch.searchPOIIdAsyn(selectedPoi.getPoiId());
                        }
                    }
                } else if (listAll.get(position) instanceof ParkingEntity) {

                    ParkingEntity entity = (ParkingEntity) listAll.get(position);

                    String coordinateAmap = entity.getCoordinateAmap();

                    // The parking row's coordinate text is parsed in analyticText, which also
                    // closes the page.
                    analyticText(entity, coordinateAmap);

                }
            }
        }
    };


    private PoiSearch.OnPoiSearchListener mSearchListener = new PoiSearch.OnPoiSearchListener() {
        // Only id lookups are sent from this activity, so this list callback stays empty.
        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {

        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

            // Stays null unless the lookup succeeds and the item has an exit or an entrance.
            LatLng latLng = null;
            try {
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiItem == null) {
                        // A null item ends the selection without saving, posting or closing.
                        return;
                    }
                    // The exit point wins over the entrance. With neither, or when errorCode is
                    // not CODE_AMAP_SUCCESS, the tip's own point in selectedPoi is used.
                    LatLonPoint exitP = poiItem.getExit();
                    LatLonPoint enterP = poiItem.getEnter();
                    if (exitP != null) {
                        latLng = new LatLng(exitP.getLatitude(),
                                exitP.getLongitude());
                    } else if (enterP != null) {
                        latLng = new LatLng(enterP.getLatitude(),
                                enterP.getLongitude());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // An exception while reading the item also abandons the selection.
                return;
            }

            try {
                String address = selectedPoi.getName();

                // poi is used only in the "other" branch; company and home store the coordinate of
                // selectedPoi instead.
                Poi poi = latLng != null
                        ? new Poi(address, latLng, selectedPoi.getPoiId())
                        : selectedPoi;

                if (type.equals("company")) {

                    listAll.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                    mTextView_company.setText(address);
                    mPreferencesUtil.putStringValue("company", address);
                    // The coordinate is saved under the address name itself as the key. For
                    // example, name "Office" gets the value "31.2,121.4", so the name must be read
                    // first to find its coordinates.
                    String companylat = selectedPoi.getCoordinate().latitude + "," + selectedPoi.getCoordinate().longitude;

                    mPreferencesUtil.putStringValue(address, companylat);

                } else if (type.equals("home")) {

                    listAll.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultList.setVisibility(View.GONE);
                    mTextView_home.setText(address);
                    mPreferencesUtil.putStringValue("home", address);
                    String Homelat = selectedPoi.getCoordinate().latitude + "," + selectedPoi.getCoordinate().longitude;

                    mPreferencesUtil.putStringValue(address, Homelat);

                } else if (type.equals("other")) {
                    //发送选中的位置并关闭页面
                    LatLonPointEvent mLatLonPointEvent = new LatLonPointEvent();
                    // This event carries only the point; unlike analyticText, it sets no entity.
                    mLatLonPointEvent.setmLatLonPoint(poi.getCoordinate());
                    EventBus.getDefault().post(mLatLonPointEvent);
                    SearchActivity.this.finish();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 分析搜索出来字段的方法，并且发送Event
     *
     * @param parkingEntity
     * @param coordinate
     */
    private void analyticText(ParkingEntity parkingEntity, String coordinate) {

        // The text is split at the first comma into two numbers. A value with no comma throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException;
        // neither is caught here.
        double Lat = Double.parseDouble(coordinate.split(",")[0]);
        double Lng = Double.parseDouble(coordinate.split(",")[1]);

        LatLng LATLNG = new LatLng(Lng, Lat);
        LatLonPointEvent mLatLonPointEvent = new LatLonPointEvent();
        mLatLonPointEvent.setmLatLonPoint(LATLNG);
        // The event carries the chosen parking entity along with the point.
        mLatLonPointEvent.setEntity(parkingEntity);

        EventBus.getDefault().post(mLatLonPointEvent);
        SearchActivity.this.finish();

    }


    private void initLocation() {
        // The null check means only one client is ever started; deactivate and onDestroy reset it
        // to null.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            // With a one-shot fix, onLocationChanged is expected once, and city and the address
            // label are set from that single result.
            mLocationOption.setOnceLocation(true);

            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);

            mlocationClient.startLocation();
        }

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Required by LocationSource; the listener is kept but never fed locations here.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            // Stops and releases the client and nulls it, so a later initLocation would build a
            // new one.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mListener = null;
        // Same teardown as deactivate, in case deactivate was never called.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        InputMethodManagerUtils.closeKeybord(mCompleteTextView);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 means success. On any other code, city keeps its earlier value,
            // which is null if no fix succeeded.
            if (amapLocation.getErrorCode() == 0) {
                String address = amapLocation.getAddress();
                mTextView_address.setText(address);
                city = amapLocation.getCity();//获取城市

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                mTextView_address.setText("定位失败");
            }
        }
    }

    private View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            switch (v.getId()) {
                case R.id.id_linear_company:
                    folderReName("company");
                    break;

                case R.id.id_linear_home:

                    folderReName("home");

                    break;

                default:
                    break;
            }

            // Returning true consumes the long press.
            return true;
        }
    };

    private AlertView mAlertViewExt;
    private EditText etName;

    /**
     * source ("company" or "home") becomes type only once the dialog is confirmed with a non-empty
     * name. The name then runs through querySearchFromCity like typed text, and the save happens
     * later in mSearchListener.
     */
    public void folderReName(final String source) {

        mAlertViewExt = new AlertView("提示", "请填写你的地址信息！", "取消", null,
                new String[]{
                        "确定"},
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // -1 为取消按钮
                if (o == mAlertViewExt && position != -1) {

                    String name = etName.getText().toString();

                    // A whitespace-only name passes this check and sets type, but
                    // querySearchFromCity trims it and only hides the list.
                    if (!name.isEmpty()) {

                        type = source;
                        querySearchFromCity(name);

                    }
                }
            }
        });

        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.dialog_create, null);
        // Assigned before show, so the confirm handler reads the field from this dialog.
        this.etName = (EditText) extView.findViewById(R.id.id_et_create);
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {

                boolean open = imm.isActive();
                // The dialog is raised by 120 only while the field has focus and the input method
                // reports active; otherwise the margin goes back to 0.
                if (open && b) {
                    mAlertViewExt.setMarginBottom(120);
                } else {
                    mAlertViewExt.setMarginBottom(0);
                }

            }
        });

        // The extra view must be added before show so the field appears in the dialog.
        mAlertViewExt.addExtView(extView);
        mAlertViewExt.show();

    }

}
