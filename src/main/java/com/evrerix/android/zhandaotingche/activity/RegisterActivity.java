/*
 * Runs the registration screen in two server steps. Get-code checks the phone and plate formats,
 * calls member/registerNotify.do, and on a non-empty reply starts a 60-second countdown that
 * disables its button. Register checks the phone, a four-character code and the plate, then sends
 * them with the optional recommend code to member/register.do. It copies the returned member
 * fields into the "APP" preferences, opens MainActivity and finishes. Each format check stops at
 * the first failing field and shows a toast.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.MatcherUtil;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * <p>
 * Description: 注册 <br>
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText input_phone; //输入手机号
    private EditText input_code; //输入验证码
    private EditText input_car_no; //车牌号码
    private EditText input_recommend_code; //推荐码
    private TextView mTextView_login; //登录按钮
    private TextView btn_get_code;
    private TextView btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init has to run here so the click handlers are bound before the user can tap anything.
        init();
    }

    /**
     * 初始化布局
     */
    public void init() {
        //获取输入框
        input_phone = (EditText) findViewById(R.id.input_phone);
        input_car_no = (EditText) findViewById(R.id.input_car_no);
        input_code = (EditText) findViewById(R.id.input_code);
        btn_get_code = (TextView) findViewById(R.id.btn_get_code);
        input_recommend_code = (EditText) findViewById(R.id.input_recommend_code);
        btn_register = (TextView) findViewById(R.id.btn_register);
        mTextView_login = (TextView) findViewById(R.id.id_text_login);

        btn_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        mTextView_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                //获取验证码
                if (!MatcherUtil.isPhone(input_phone.getText().toString().trim())) {
                    showMsgErro("请填写正确的手机号码");
                    return;
                } else if (!MatcherUtil.isCarNo(input_car_no.getText().toString().trim())) {
                    showMsgErro("请填写正确的车牌号码");
                    return;
                }

                // The plate is validated above, yet only the phone number and Constants.key go
                // with this request.
                final RequestParams params_code = new RequestParams(Constants.ROOT + "member/registerNotify.do");
                // The phone is trimmed the same way as in the format check, so the value sent is
                // the one that was validated.
                params_code.addQueryStringParameter("tel", input_phone.getText().toString().trim());
                params_code.addQueryStringParameter("key", Constants.key);
                NetworkRequest.queryTemYutingche(params_code, new EZCallback() {
                    @Override
                    public void onOk(Object retData) {
                        String result = retData.toString();
                        // The code counts as sent only when the reply text is neither empty nor
                        // "[]"; any other reply starts the countdown.
                        if (result != null & !result.equals("") & !result.equals("[]")) {
                            showMsgErro("验证码已下发，请注意查收");
                            //验证码已下发，60秒倒计时
                            MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000, btn_get_code);
                            // A new timer is created for each successful reply. The button is
                            // disabled in the timer's constructor, so once a timer exists it
                            // cannot be tapped again until onFinish.
                            myCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onError(String result) {
                    }
                });
                break;
            case R.id.btn_register:
                //注册
                if (!MatcherUtil.isPhone(input_phone.getText().toString().trim())) {
                    showMsgErro("请填写正确的手机号码");
                    return;
                } else if (input_code.getText().toString().trim().length() != 4) {
                    // Reached when the trimmed code is not exactly four characters. Only the
                    // length is checked, so "12 34" (five characters) fails while any four
                    // characters pass.
                    showMsgErro("请填写正确的验证码");
                    return;
                } else if (!MatcherUtil.isCarNo(input_car_no.getText().toString().trim())) {
                    showMsgErro("请填写正确的车牌号码");
                    return;
                }

                final RequestParams isLogin = new RequestParams(Constants.ROOT + "member/register.do");
                isLogin.addQueryStringParameter("tel", input_phone.getText().toString().trim());
                isLogin.addQueryStringParameter("code", input_code.getText().toString().trim());
                isLogin.addQueryStringParameter("carNo", input_car_no.getText().toString().trim());
                // recommendCode is sent only when the field has text after trimming, so an empty
                // field omits the parameter altogether.
                if (input_recommend_code.getText().toString().trim().length() > 0){
                    isLogin.addQueryStringParameter("recommendCode", input_recommend_code.getText().toString().trim());
                }
                isLogin.addQueryStringParameter("key", Constants.key);
                NetworkRequest.queryTemYutingche(isLogin, new EZCallback() {
                    @Override
                    public void onOk(Object retData) {
                        String result = retData.toString();
                        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(RegisterActivity.this,"APP");
                        // This uses the same non-empty and non-"[]" rule as the code request; any
                        // other reply leaves the user on this screen.
                        if (result != null & !result.equals("") & !result.equals("[]")){
                            try {
                                // Only this constructor can throw, since optString returns "" for
                                // missing keys. So either every field is stored or, on unparsable
                                // text, none is.
                                JSONObject jsonObject = new JSONObject(result);
                                String mKey = jsonObject.optString("id");
                                preferencesUtil.putStringValue("memberId",mKey);
                                String mTel = jsonObject.optString("tel");
                                preferencesUtil.putStringValue("tel",mTel);
                                String mCarNo = jsonObject.optString("carNo");
                                preferencesUtil.putStringValue("carNo",mCarNo);
                                String mName = jsonObject.optString("name");
                                // The reply's "name" is stored under "real_name", while the other
                                // fields keep their own keys.
                                preferencesUtil.putStringValue("real_name",mName);
                                String mIcon = jsonObject.optString("icon");
                                preferencesUtil.putStringValue("icon",mIcon);
                                String mEmail = jsonObject.optString("email");
                                preferencesUtil.putStringValue("email",mEmail);
                                String mRecommendCode = jsonObject.optString("recommendCode");
                                preferencesUtil.putStringValue("recommendCode",mRecommendCode);
                                String mRecommenderId = jsonObject.optString("recommenderId");
                                preferencesUtil.putStringValue("recommenderId",mRecommenderId);
                                Intent toMain = new Intent(RegisterActivity.this,MainActivity.class);
                                startActivity(toMain);
                                // Finishing keeps Back from returning to the registration form
                                // once MainActivity is open.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                    }
                });
                break;
            case R.id.id_text_login://打开登录页面
                // Login opens on top without finishing this screen, so Back returns here.
                Intent intent2 = new Intent(this, LoginActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showMsgErro(String msg) {
        // x.app() supplies the application context, so the toast does not rely on this activity
        // still being alive.
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }

    //自定义一个计时器
    class MyCountDownTimer extends CountDownTimer {

        /**
         * The view whose label and enabled state the countdown drives.
         */
        private TextView tv; //接收定义好的TextView

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.tv = tv;
            // Disabling happens on construction, before start is called.
            tv.setEnabled(false); //设置不可点击
        }

        @Override
        public void onFinish() { //计时完毕时触发
            // When time runs out the button is enabled again and its original label restored.
            tv.setEnabled(true);
            tv.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // Integer division truncates the seconds: 45,700 ms left shows 重新发送(45).
            tv.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
}
