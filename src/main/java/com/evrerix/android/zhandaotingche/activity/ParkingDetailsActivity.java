/*
 * Lets the user book a parking space at a lot. It fills the form from the lot passed in the
 * intent, loads the lot's free space codes and the user's saved plates from the server, prices the
 * chosen duration and places the order. The shared state works like this: code holds the selected
 * space code and follows codeList and the list selection, booktime holds the chosen duration
 * label, and the start-time label is read by both the fee query and the order. A successful order
 * stores the fee text under the order id and opens the payment popup.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.RecyclerViewAdapter;
import com.evrerix.android.zhandaotingche.entity.CarNoEntity;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingCarNoEntity;
import com.evrerix.android.zhandaotingche.entity.ParkingEntity;
import com.evrerix.android.zhandaotingche.entity.RoadParkingEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.MatcherUtil;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.evrerix.android.zhandaotingche.view.MarqueeTextView;
import com.evrerix.android.zhandaotingche.view.PaymentView;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车位详细信息（预定）
 */
@ContentView(R.layout.activity_parkingdetails)
public class ParkingDetailsActivity extends BaseActivity {

    /**
     * Spaces returned by queryCarNo; only their codes are used, and these are copied into
     * codeList.
     */
    private List<ParkingCarNoEntity> mParkingCarNoEntities;
    /**
     * The user's registered plates from getCarManager; this stays null until that reply arrives,
     * and alertShowCar does nothing while it is null or empty.
     */
    private List<CarNoEntity> mCarNoEntities;
    /**
     * The lot from the "markerBean" extra; onCreate and the fee, space and order requests all
     * dereference it, so the extra must be present.
     */
    private ParkingEntity mEntity;
    private RoadParkingEntity mRoadParkingEntity;
    @ViewInject(R.id.id_text_address)
    private TextView mTextView_address;
    @ViewInject(R.id.id_text_feetmoeny)
    private TextView mTextView_feelmony;
    @ViewInject(R.id.id_text_feetext)
    private MarqueeTextView mTextView_feetext;
    @ViewInject(R.id.id_text_code)
    private TextView mTextView_code;
    @ViewInject(R.id.id_et_carnum)
    private EditText mEditText_car;
    @ViewInject(R.id.id_text_endime)
    private TextView mTextView_time;
    @ViewInject(R.id.id_spinner_min)
    private Spinner mSpinner_min;
    @ViewInject(R.id.id_text_stopcar)
    private TextView mTextView_carstop;
    @ViewInject(R.id.id_imag_carnum)
    private FrameLayout mImage_car;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mHorizontalListView;
    @ViewInject(R.id.id_text_select)
    private TextView text_select;

    /**
     * Backed by the "APP" preferences file; it supplies the saved plate, the member id and the
     * start and end values shown in the space dialog, and it receives the order's fee text.
     */
    SharedPreferencesUtil mPreferencesUtil;

    /**
     * Each showSelectDio call creates these again; the shared listener reads etName and dismisses
     * mCameraDialog, so they must point at the dialog currently shown.
     */
    private Dialog mCameraDialog;
    private EditText etName;
    private TextView etText;
    private LinearLayout mLinearLayout_btn;
    private RecyclerViewAdapter myAdapter;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Selected space code sent with the order; empty means none is chosen, which startstopCar
     * rejects. It is set from the first server code, a list tap or a typed code.
     */
    String code = "";
    /**
     * Space codes shown in the horizontal list; after the first equalParkingCode call, index 0
     * holds the typed code.
     */
    List<String> codeList = new ArrayList<>();
    /**
     * Chosen duration label such as "3小时"; it stays null until the spinner reports a selection,
     * and startstopCar then falls back to "2小时".
     */
    private String booktime;
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.exit_btn:
                    // This local code shadows the field; the field is set only inside
                    // equalParkingCode.
                    String code = etName.getText().toString();
                    // Empty entry keeps the dialog open with a hint; any non-empty text is
                    // accepted without checking it against codeList.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showShort("请输入正确的车位号");
                        return;
                    }
                    mCameraDialog.dismiss();
                    equalParkingCode(etName.getText().toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GPSNaviActivity gives both extras; RoadParkingActivity gives the lot only, and then the
        // free spaces are looked for around the lot itself.
        mEntity = (ParkingEntity) getIntent().getSerializableExtra("markerBean");
        mRoadParkingEntity = (RoadParkingEntity) getIntent().getSerializableExtra("roadParking");
        // The fallback carries only the lot's latitude and longitude, which queryCarNo sends with
        // the space query.
        if (mRoadParkingEntity == null) {
            mRoadParkingEntity = new RoadParkingEntity();
            mRoadParkingEntity.setLatitude(mEntity.getLatitude());
            mRoadParkingEntity.setLongitude(mEntity.getLongitude());
        }
        mPreferencesUtil = new SharedPreferencesUtil(this, "APP");

        setTitle("停车信息");

        // initData must run before periodCost, because periodCost reads the start time that
        // initData writes into the label.
        initData();
        queryCarNo();
        getCarManager();
        // 120 minutes matches the "2小时" entry preselected in the spinner and the default booktime
        // used by startstopCar.
        periodCost("120");
    }

    @Event({R.id.id_text_stopcar, R.id.id_imag_carnum, R.id.id_text_select, R.id.id_text_endime})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_text_stopcar:
                startstopCar();
                break;
            case R.id.id_imag_carnum:
                alertShowCar();
                break;
            case R.id.id_text_select:
                showSelectDio();
                break;
            case R.id.id_text_endime:
                timeSelectorShow();
                break;
        }
    }

    /**
     * Opens the typed-code dialog only when at least one space code has loaded, so
     * equalParkingCode always has an entry at index 0 to replace.
     */
    public void showSelectDio() {
        if (codeList != null && codeList.size() >= 1) {
            String start = mPreferencesUtil.getStringValue("start", "");
            String end = mPreferencesUtil.getStringValue("end", "");
            // Hint shows the stored start and end codes joined by "~".
            String codes = start + "~" + end;
            mCameraDialog = new Dialog(this, R.style.popupDialog);
            LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_create, null);
            mCameraDialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mCameraDialog.getWindow();
            etName = (EditText) root.findViewById(R.id.id_et_create);
            etText = (TextView) root.findViewById(R.id.id_text_code);
            mLinearLayout_btn = (LinearLayout) root.findViewById(R.id.exit_btn);
            mLinearLayout_btn.setOnClickListener(listener);
            etText.setText(codes);
            mCameraDialog.setCanceledOnTouchOutside(true);
            mCameraDialog.show();
        }
    }

    /**
     * Becomes false once a typed code has been put at the front of codeList.
     */
    private boolean isFirst = true;

    /**
     * First typed code is inserted before the server codes, and later ones replace it at index 0,
     * so the list grows by at most one. For server codes [A, B], typing X gives [X, A, B], and
     * typing Y after that gives [Y, A, B].
     */
    private void equalParkingCode(String code) {
        if (isFirst) {
            isFirst = false;
        } else {
            codeList.remove(0);
        }
        codeList.add(0, code);

        this.code = code;
        if (myAdapter != null) {
            // Selecting position 0 highlights the code that was just made current.
            myAdapter.setSelectedPosition(0);
            myAdapter.notifyDataSetChanged();
        }
    }

    //选时间
    private void timeSelectorShow() {

        // Picker runs from two minutes ahead up to a fixed end; the chosen text replaces the
        // start-time label that periodCost and placeOrder read.
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTextView_time.setText(time);
            }
        }, getCurrentTime2(), "2038-12-31 00:00");
        timeSelector.setIsLoop(true);
        timeSelector.setMode(TimeSelector.MODE.YMDHM);
        timeSelector.setTitle("请选择时间");
        timeSelector.show();
    }

    private void initData() {
        // Lots without an address show their name instead.
        if (TextUtils.isEmpty(mEntity.getAddress())) {
            mTextView_address.setText(mEntity.getName());
        } else {
            mTextView_address.setText(mEntity.getAddress());
        }
        mTextView_feetext.setText(mEntity.getFeeText());
        mTextView_time.setText(getCurrentTime2());
        // Prefilled with the last plate saved under "carNo".
        mEditText_car.setText(mPreferencesUtil.getStringValue("carNo", ""));
        final List min_list = new ArrayList();
        // Builds 23 entries, from "1小时" to "23小时", so index 1 is "2小时".
        for (int i = 1; i < 24; i++) {
            min_list.add(i + "小时");
        }
        arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, min_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_min.setAdapter(arr_adapter);
        mSpinner_min.setSelection(1, true);
        mSpinner_min.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores the label and prices it again: the value from
                // MatcherUtil.replaceNum is parsed as an int and multiplied by 60, so if it yields
                // 5 for "5小时", the fee is requested for 300 minutes. A non-integer result would
                // throw NumberFormatException.
                booktime = (String) min_list.get(position);
                Integer bookPeriod = Integer.parseInt(MatcherUtil.replaceNum(booktime)) * 60;
                periodCost("" + bookPeriod);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //查询预定时长的费用
    private void periodCost(String period) {
        // Label holds "yyyy-MM-dd HH:mm", so ":00" adds the seconds; for example, "… 14:05"
        // becomes "… 14:05:00". The period is in minutes.
        String time = mTextView_time.getText().toString() + ":00";
        NetworkRequest.costOfMoney(mEntity.getId(), time, period, new EZCallback() {
            @Override
            public void onOk(Object retData) {

                // Reply is shown as it is, through toString().
                mTextView_feelmony.setText(retData.toString());
            }

            // On failure the fee label is emptied and the reason shown.
            @Override
            public void onError(String result) {
                mTextView_feelmony.setText("");
                ToastUtils.showShort(result);
            }
        });
    }

    //获取车牌号
    private void getCarManager() {
        // Only stores the plates; the picker reads them later when the plate button is pressed. A
        // failure is only logged, and the picker then does nothing.
        NetworkRequest.queryCarNo(new EZCallback<List<CarNoEntity>>() {
            @Override
            public void onOk(List<CarNoEntity> retData) {

                mCarNoEntities = retData;
            }

            @Override
            public void onError(String result) {
                Log.e("evrerix", result);
            }
        });
    }

    //车牌选择对话框
    String indexCar = "";

    /**
     * Shows a full-width wheel of the registered plates at the bottom of the screen; OK copies the
     * current pick into the plate field, and Cancel leaves the field unchanged.
     */
    public void alertShowCar() {
        if (mCarNoEntities != null && mCarNoEntities.size() > 0) {
            final List<String> strings = new ArrayList<>();
            for (int i = 0; i < mCarNoEntities.size(); i++) {
                strings.add(mCarNoEntities.get(i).getCarNo());
            }

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_content_view, null);
            dialogBuilder.setView(dialogView);
            final LoopView loopView = (LoopView) dialogView.findViewById(R.id.loopView);
            final TextView cancel = (TextView) dialogView.findViewById(R.id.id_text_cancel);
            final TextView ok = (TextView) dialogView.findViewById(R.id.id_text_ok);
            loopView.setNotLoop();
            loopView.setListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {

                    // indexCar keeps only the last index the wheel reported.
                    indexCar = strings.get(index);
                }
            });
            loopView.setItems(strings);
            indexCar = strings.get(0); // the wheel opens on the first plate

            final AlertDialog alertDialog = dialogBuilder.create();
            // Touches outside the dialog do not close it, so the user leaves through OK or Cancel.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            Window w = alertDialog.getWindow();
            w.setGravity(Gravity.BOTTOM);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = d.getWidth();    //宽度占满屏
            alertDialog.getWindow().setAttributes(p);     //设置生效

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditText_car.setText(indexCar);
                    alertDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
        }
    }

    //当前时间加两分钟
    private String getCurrentTime2() {
        // Two minutes are added, 2 * 60 * 1000 = 120000 ms. placeOrder books the start time shown in
        // the label, this value or the one picked in timeSelectorShow.
        long curren = System.currentTimeMillis() + 2 * 60 * 1000;
        Date da = new Date(curren);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(da);
    }

    //查询停车场内车位.
    private void queryCarNo() {

        NetworkRequest.queryCarCode(mEntity.getId(), mRoadParkingEntity.getLongitude(), mRoadParkingEntity.getLatitude(),
                200, mRoadParkingEntity.getId(), new EZCallback() {
                    @Override
                    public void onOk(Object retData) {
                        // This unchecked cast assumes the callback delivers a
                        // List<ParkingCarNoEntity>.
                        mParkingCarNoEntities = (List<ParkingCarNoEntity>) retData;
                        // With no spaces, code stays empty and the list is never set up; ordering
                        // is then refused and the typed-code dialog stays closed.
                        if (mParkingCarNoEntities != null && mParkingCarNoEntities.size() > 0) {
                            code = mParkingCarNoEntities.get(0).getCode();
                            for (int i = 0; i < mParkingCarNoEntities.size(); i++) {
                                // Codes are appended to codeList, which is never cleared; this
                                // method is called once, from onCreate.
                                codeList.add(mParkingCarNoEntities.get(i).getCode());
                            }

                            setHorizListViewData(codeList);
                        }
                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShort(result);
                    }
                });

    }

    /**
     * Parameter shadows the field but is the same list, so taps read codes in their current order,
     * including a typed code at index 0.
     */
    private void setHorizListViewData(final List<String> codeList) {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalListView.setLayoutManager(manager);
        myAdapter = new RecyclerViewAdapter(codeList);
        mHorizontalListView.setAdapter(myAdapter);
        myAdapter.onItemClick(new RecyclerViewAdapter.onItemClick() {
            @Override
            public void RecyViewOnItem(int postion, String num) {
                code = codeList.get(postion);
                myAdapter.setSelectedPosition(postion);
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    //停车。
    private void startstopCar() {
        // Checks run in order: the plate format, then the duration default, then the space code. A
        // failed check stops with a toast.
        String car = mEditText_car.getText().toString().trim();
        if (!MatcherUtil.isCarNo(car)) {
            ToastUtils.showShort("请输入正确的车牌号");
            return;
        }

        // Null here means the spinner has not yet reported a selection; "2小时" matches the
        // preselected entry and the 120 minutes priced in onCreate.
        if (TextUtils.isEmpty(booktime)) {
            booktime = "2小时";
        }
        if (code.isEmpty()) {
            ToastUtils.showShort("请选择车位编号");
            return;
        }
        // Converts hours to minutes; for example, "2小时" gives 120.
        Integer bookPeriod = Integer.parseInt(MatcherUtil.replaceNum(booktime)) * 60;
        String memberId = mPreferencesUtil.getStringValue("memberId", "");
        String serverId = mEntity.getServeId();
        // Unlike periodCost, this sends the start time without seconds.
        String timr = mTextView_time.getText().toString();
        NetworkRequest.placeOrder(memberId, serverId, car, timr, "" + bookPeriod, code, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                // This unchecked cast assumes the callback delivers an OrderInfoEntity.
                OrderInfoEntity entity = (OrderInfoEntity) retData;
                mTextView_feelmony.setText(entity.getPayAmount() + "");
                // 记录预支付的费用描述
                mPreferencesUtil.putStringValue(entity.getId(),mEntity.getFeeText());
                // 记录进入支付的方式
                mPreferencesUtil.putStringValue("typrEnter", "enter");
                // PayParkingCostActivity reads the fee text back under the same order id. It
                // writes "fail" to "typrEnter" where this method writes "enter", and it passes
                // "no" to the payment popup where this passes "yes".
                PaymentView.showPopuwindowsView(ParkingDetailsActivity.this,
                        entity.getId(),
                        entity.getPayAmount() ,
                        "yes");
            }

            @Override
            public void onError(String result) {
                ToastUtils.showShort(result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
