/*
 * Collects a licence plate one character per box through a custom keyboard and sends it to the
 * server as a new vehicle. onCreate binds eight boxes, hides the eighth and starts a seven-box
 * keyboard. The checkbox switches between seven-box and eight-box modes: it clears the boxes,
 * drops the old keyboard helper and builds a new one over the matching boxes. The submit button
 * joins the boxes for the current mode and checks the result with MatcherUtil.isCarNo. Only a
 * plate that passes is sent with NetworkRequest.addCarNo, and success sets RESULT_OK and closes
 * the screen.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.entity.CarNoEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.MatcherUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.evrerix.android.zhandaotingche.view.LicenseKeyboardUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加车辆
 */

@ContentView(R.layout.activity_addcarmanage)
public class AddCarManageActivity extends BaseActivity {
    @ViewInject(R.id.id_relativelayout_meun)
    private LinearLayout id_relativelayout_meun;          //菜单
    @ViewInject(R.id.id_text_textchina)
    private TextView mTextViewChina;                       //中文
    @ViewInject(R.id.id_text_english)
    private TextView mTextViewEnglish;                       //英文数字
    @ViewInject(R.id.id_text_ok)
    private TextView mTextViewok;                               //确定
    /**
     * Single-character boxes: the first seven form a standard plate, and inputbox8 is shown and
     * read only while car_checkbox is checked.
     */
    private TextView inputbox1, inputbox2, inputbox3, inputbox4, inputbox5, inputbox6, inputbox7, inputbox8;//小文本框
    /**
     * Keyboard helper bound to the current set of boxes; it is rebuilt whenever the plate mode
     * changes, so the menu buttons always act on the helper for the visible boxes.
     */
    private LicenseKeyboardUtil keyboardUtil;
    private LinearLayout boxesContainer;
    KeyboardView keyboard_view;
    private FrameLayout buttonLayout;
    /**
     * Its checked state decides both which keyboard helper is built and how many boxes addCarNo
     * reads, so the two must stay in step.
     */
    private CheckBox car_checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的车辆");
        inputbox1 = (TextView) findViewById(R.id.et_car_license_inputbox1);
        inputbox2 = (TextView) findViewById(R.id.et_car_license_inputbox2);
        inputbox3 = (TextView) findViewById(R.id.et_car_license_inputbox3);
        inputbox4 = (TextView) findViewById(R.id.et_car_license_inputbox4);
        inputbox5 = (TextView) findViewById(R.id.et_car_license_inputbox5);
        inputbox6 = (TextView) findViewById(R.id.et_car_license_inputbox6);
        inputbox7 = (TextView) findViewById(R.id.et_car_license_inputbox7);
        inputbox8 = (TextView) findViewById(R.id.et_car_license_inputbox8);
        car_checkbox = (CheckBox) findViewById(R.id.car_checkbox);
        // Starts in seven-box mode to match the unchecked checkbox and the seven-box keyboard that
        // showKeyboard builds below.
        inputbox8.setVisibility(View.GONE);
        boxesContainer = (LinearLayout) findViewById(R.id.ll_license_input_boxes_content);
        keyboard_view = (KeyboardView) findViewById(R.id.keyboard_view);
        buttonLayout = (FrameLayout) findViewById(R.id.id_lay_login);
        // Runs after all boxes are looked up, because the helper receives them as an array.
        showKeyboard();
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCarNo();
            }
        });
        car_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps characters from the previous mode out of the new layout;
                // clearText also brings back the keyboard and menu if the OK button had hidden
                // them.
                clearText();
                // The old helper gets the same call the Chinese-character menu button makes before
                // it is dropped.
                if (keyboardUtil != null)
                    keyboardUtil.setKeyboardChain();
                keyboardUtil = null;
                if (car_checkbox.isChecked()) {
                    inputbox8.setVisibility(View.VISIBLE);
                    // The true flag goes with the eight-box array, while the unchecked branch uses
                    // false with seven boxes through showKeyboard.
                    keyboardUtil = new LicenseKeyboardUtil(AddCarManageActivity.this, true, new TextView[]{inputbox1,
                            inputbox2, inputbox3, inputbox4, inputbox5, inputbox6, inputbox7, inputbox8});
                    keyboardUtil.showKeyboard();
                } else {
                    inputbox8.setVisibility(View.GONE);
                    showKeyboard();
                }
            }
        });

    }

    @Event({R.id.ll_license_input_boxes_content,
            R.id.id_text_textchina,
            R.id.id_text_english,
            R.id.id_text_ok})

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_license_input_boxes_content:
                setKeyboard_viewVisibie();
                break;
            case R.id.id_text_textchina:
                if (keyboardUtil != null)
                    keyboardUtil.setKeyboardChain();
                break;
            case R.id.id_text_english:
                if (keyboardUtil != null)
                    keyboardUtil.setKeyboardnumber();
                break;
            case R.id.id_text_ok:
                //隐藏菜单，隐藏键盘
                id_relativelayout_meun.setVisibility(View.GONE);
                keyboard_view.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * @description 键盘隐藏时显示键盘和菜单
     */
    private void setKeyboard_viewVisibie() {
        // Acts only when the keyboard is GONE, so a tap while it is visible changes nothing; the
        // menu is shown with it because the OK button hides both together.
        if (keyboard_view.getVisibility() == View.GONE) {
            id_relativelayout_meun.setVisibility(View.VISIBLE);
            keyboard_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description 清空车牌数字
     */

    private void clearText() {
        inputbox1.setText("");
        inputbox2.setText("");
        inputbox3.setText("");
        inputbox4.setText("");
        inputbox5.setText("");
        inputbox6.setText("");
        inputbox7.setText("");
        // The eighth box is cleared even when hidden, so switching back to eight-box mode always
        // starts empty.
        inputbox8.setText("");
        setKeyboard_viewVisibie();
    }

    /**
     * 弹出键盘
     */

    private void showKeyboard() {
        // The false flag and seven boxes give the standard plate mode; the new helper replaces
        // whatever keyboardUtil held before.
        keyboardUtil = new LicenseKeyboardUtil(this, false, new TextView[]{inputbox1,
                inputbox2, inputbox3, inputbox4, inputbox5, inputbox6, inputbox7});
        keyboardUtil.showKeyboard();
    }

    private void addCarNo() {
        // Box text is joined in order, and an empty box adds nothing: four filled boxes give a
        // four-character string, seven give seven and, in eight-box mode, eight give eight;
        // whether a length is accepted is left to isCarNo.
        StringBuilder carNo = new StringBuilder();
        if (car_checkbox.isChecked()) {
            carNo.append(inputbox1.getText())
                    .append(inputbox2.getText())
                    .append(inputbox3.getText())
                    .append(inputbox4.getText())
                    .append(inputbox5.getText())
                    .append(inputbox6.getText())
                    .append(inputbox7.getText())
                    .append(inputbox8.getText());
        } else {
            carNo.append(inputbox1.getText())
                    .append(inputbox2.getText())
                    .append(inputbox3.getText())
                    .append(inputbox4.getText())
                    .append(inputbox5.getText())
                    .append(inputbox6.getText())
                    .append(inputbox7.getText());
        }
        // A rejected plate stops here with a toast and no request, leaving the boxes as typed.
        if (!MatcherUtil.isCarNo(carNo.toString())) {
            ToastUtils.showShort("请输入正确的车牌");
            return;
        } else {
            NetworkRequest.addCarNo(carNo.toString(),
                    new EZCallback<CarNoEntity>() {
                        @Override
                        public void onOk(CarNoEntity retData) {
                            ToastUtils.showShort("添加成功");
                            // RESULT_OK is the result CarManageActivity waits for before it
                            // reloads its vehicle list.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(String result) {
                            // On failure the server's message is shown and the screen stays open
                            // with the input unchanged, so the user can retry.
                            ToastUtils.showShort(result);
                        }
                    });
        }


    }

}
