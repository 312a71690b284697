/*
 * Provides phone-plus-SMS-code sign-in. The code button requests a code and, once the server
 * confirms, starts a 60-second countdown that keeps the button disabled. Tapping the login area
 * checks the input lengths, calls the login request, stores the member fields from the JSON reply
 * in the "APP" preferences file and moves on to MainActivity. mCountDownTimer is shared between
 * the send callback that creates it and onDestroy, which cancels it. The back key calls
 * Application.context.onTerminate() before the default back handling.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.AppUtils;
import com.evrerix.android.zhandaotingche.utils.MatcherUtil;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private FrameLayout mLayoutLogin;
    private EditText input_phone;
    private EditText input_code;
    private TextView mTextView_register;
    private TextView btn_get_code;
    private TextView mTextView_version;
    private ProgressBar mProgressBar;
    private CountDownTimer mCountDownTimer; // the running code countdown, cancelled at destroy

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        mLayoutLogin = (FrameLayout) findViewById(R.id.id_lay_login);
        input_phone = (EditText) findViewById(R.id.id_et_account);
        input_code = (EditText) findViewById(R.id.id_et_passwd);
        mTextView_register = (TextView) findViewById(R.id.id_text_register);
        btn_get_code = (TextView) findViewById(R.id.id_text_code);
        mTextView_version = (TextView) findViewById(R.id.id_text_vername);
        // The label shows "当前版本：" followed by AppUtils.getVersionName().
        mTextView_version.setText("当前版本：" + AppUtils.getVersionName());

        mProgressBar = (ProgressBar) findViewById(R.id.id_progress_bar);
        // The whole login layout acts as the login button.
        mLayoutLogin.setOnClickListener(mListener);
        btn_get_code.setOnClickListener(mListener);
        mTextView_register.setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_lay_login:
                    // Only lengths are checked, after trimming the ends. " 13800138000 " passes as
                    // 11 characters, "1380013800" fails with 10, and any 4 characters pass as the
                    // code, including letters. Inner spaces count toward the length.
                    if (input_phone.getText().toString().trim().length() == 11 && input_code.getText().toString().trim().length() == 4) {
                        login(input_phone.getText().toString().trim(), input_code.getText().toString().trim());
                    } else {
                        Toast.makeText(x.app(), "请填写正确的手机号码和验证码", Toast.LENGTH_SHORT).show();
                        // The spinner is hidden here even though it is only ever shown inside
                        // login().
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case R.id.id_text_code:
                    // A code request is sent only when AppUtils.isFastClick() returns true;
                    // otherwise the tap is dropped silently.
                    if (AppUtils.isFastClick()) {
                        if (MatcherUtil.isPhone(input_phone.getText().toString().trim())) {
                            // Unlike login, this path validates the number with
                            // MatcherUtil.isPhone rather than a length check.
                            loginCode(input_phone.getText().toString().trim());
                        } else {
                            Toast.makeText(x.app(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.id_text_register:
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCountDownTimer is null if no code was ever sent successfully. Cancelling stops the
        // timer from updating the button after the screen is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void loginCode(String tel) {
        NetworkRequest.getLoginCode(tel, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                Toast.makeText(x.app(), "验证码已发送，请查收！", Toast.LENGTH_SHORT).show();
                //开启倒计时
                mCountDownTimer = new MyCountDownTimer(60000, 1000, btn_get_code).start();
            }

            @Override
            public void onError(String result) {
                // Re-enables the button so the user can retry after a failed send.
                btn_get_code.setEnabled(true);
                Toast.makeText(x.app(), result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void login(String tel, String code) {
        // Both callbacks hide the spinner again.
        mProgressBar.setVisibility(View.VISIBLE);
        NetworkRequest.loginToApp(tel, code, new EZCallback() {
            @Override
            public void onOk(Object retData) {
                mProgressBar.setVisibility(View.GONE);

                // The "APP" file is the same one ModifyInfoActivity reads for memberId, tel, carNo
                // and icon.
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(LoginActivity.this, "APP");

                try {
                    // optString returns "" for absent keys, so missing fields are stored as empty
                    // strings. "id" is saved as "memberId" and "name" as "real_name". If the reply
                    // is not valid JSON, nothing is stored, but the app still goes on to
                    // MainActivity.
                    JSONObject result = new JSONObject(retData.toString());
                    String memberId = result.optString("id");
                    sharedPreferencesUtil.putStringValue("memberId", memberId);
                    String tel = result.optString("tel");
                    sharedPreferencesUtil.putStringValue("tel", tel);
                    String carNo = result.optString("carNo");
                    sharedPreferencesUtil.putStringValue("carNo", carNo);
                    String real_name = result.optString("name");
                    sharedPreferencesUtil.putStringValue("real_name", real_name);
                    String icon = result.optString("icon");
                    sharedPreferencesUtil.putStringValue("icon", icon);
                    String email = result.optString("email");
                    sharedPreferencesUtil.putStringValue("email", email);
                    String recommendCode = result.optString("recommendCode");
                    sharedPreferencesUtil.putStringValue("recommendCode", recommendCode);
                    String recommenderId = result.optString("recommenderId");
                    sharedPreferencesUtil.putStringValue("recommenderId", recommenderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack.
                finish();
            }

            @Override
            public void onError(String result) {
                Toast.makeText(x.app(), result.toString(), Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Disables the given view as soon as it is built, shows the remaining whole seconds on each
     * tick, and on finish re-enables the view and restores the "获取验证码" label.
     */
    class MyCountDownTimer extends CountDownTimer {
        private TextView tv;

        public MyCountDownTimer(long millisInFuture, long countDownInterval,TextView v) {
            super(millisInFuture, countDownInterval);
            tv = v;
            tv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            tv.setEnabled(true);
            tv.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a value of 45300 ms left shows "重新发送(45)".
            tv.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
    /**
     * 按返回键，退出应用程序
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers onTerminate; super.onKeyDown still runs afterwards for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Application.context.onTerminate();
        }
        return super.onKeyDown(keyCode, event);
    }


}
