/*
 * Runs the personal centre screen. xUtils injects the views and binds the avatar and edit clicks.
 * A four-cell grid built from the parallel titles and images arrays routes taps by position. The
 * avatar is fetched with Glide from a URL built from the member id and icon stored in the "APP"
 * preferences. It is loaded in init and again in every onResume, so both run on first show, and a
 * change made on the edit screen appears on return.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.GridViewAdapter;
import com.evrerix.android.zhandaotingche.constants.Constants;
import com.evrerix.android.zhandaotingche.utils.SharedPreferencesUtil;
import com.evrerix.android.zhandaotingche.utils.StatusBarUtil;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>
 * Description: 个人中心 <br>
 */

@ContentView(R.layout.activity_personalinfo)
public class PersonalinforActivity extends BaseActivity {
    @ViewInject(R.id.gridview)
    private GridView mGridView;
    @ViewInject(R.id.groundback)
    private ImageView image_back;
    @ViewInject(R.id.id_image_close)
    private ImageView image_close;
    @ViewInject(R.id.id_image_circleiamge)
    private CircleImageView mCircleImageView;
    @ViewInject(R.id.id_edit_set)
    private TextView mText_edit;
    @ViewInject(R.id.line_back)
    private LinearLayout mLayout;
    private SharedPreferencesUtil preferencesUtil; //偏好器
    /**
     * titles and images are parallel arrays: index i gives the label and icon of grid cell i.
     * Positions 0 to 3 have to stay in step with the switch in itemlistener.
     */
    String[] titles = {"我的订单","车牌管理", "我的消息", "设置"};
    Integer[] images = {R.mipmap.sidebar_order_h, R.mipmap.sidebar_numberplate,R.mipmap.sidebar_message_,R.mipmap.sidebar_setup_h};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局延伸至全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // 布局不受屏幕边界限制
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        StatusBarUtil.showStatusBar(this);
        preferencesUtil = new SharedPreferencesUtil(this, "APP");
        GridViewAdapter adapter = new GridViewAdapter(titles, images, this);
        mGridView.setAdapter(adapter);
        // Drawable alpha runs from 0 to 255, so 200 leaves the background about 78% opaque.
        image_back.getBackground().setAlpha(200);

        //给按钮设置透明
        mText_edit.getBackground().setAlpha(200);

        //个人中心设置
        mGridView.setOnItemClickListener(itemlistener);

        init();
    }

    private void init() {
        String icon = preferencesUtil.getStringValue("icon", "");
        // The rnd parameter is the current time in milliseconds, so every load asks for a
        // different URL and a changed icon is not served from an image cache keyed by the URL.
        // Empty preferences still yield a URL, just with empty id and icon values.
        String img_url = Constants.app_server_icon + "&id=" + preferencesUtil.getStringValue("memberId", "") + "&icon=" + icon + "&rnd=" + new Date().getTime();
        Glide.with(this).load(img_url).into(mCircleImageView);
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });
    }

    /**
     * 跳转到个人设置
     */
    @Event({R.id.id_image_circleiamge, R.id.id_edit_set})
    private void onClick(View view) {
        // The avatar and the edit text both lead to the same ModifyInfoActivity screen.
        switch (view.getId()) {
            case R.id.id_image_circleiamge:
                //跳转到修改个人信息页面
                Intent mIntent = new Intent(this, ModifyInfoActivity.class);
                startActivity(mIntent);
                break;
            case R.id.id_edit_set:
                //跳转到修改个人信息页面
                Intent intentModifyInfo = new Intent(this, ModifyInfoActivity.class);
                startActivity(intentModifyInfo);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String icon = preferencesUtil.getStringValue("icon", "");
        String img_url = Constants.app_server_icon + "&id=" + preferencesUtil.getStringValue("memberId", "") + "&icon=" + icon + "&rnd=" + new Date().getTime();
        // Same URL rule as init; the fresh rnd value makes the request differ from the one made in
        // onCreate.
        Glide.with(this).load(img_url).into(mCircleImageView);
    }

    private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch (position) {
                case 0:
                    //跳转到我的订单
                    Intent intent = new Intent(PersonalinforActivity.this, OrderListFragmentActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    //跳转到车牌管理
                    Intent manage = new Intent(PersonalinforActivity.this, CarManageActivity.class);
                    startActivity(manage);
                    break;
                // Position 2 only shows a toast and opens no screen.
                case 2:
                    //我的消息暂未开放
                    ToastUtils.showShort("该功能暂未开放");
                    break;
                case 3:
                    //跳转到设置
                    Intent intentmanagr = new Intent(PersonalinforActivity.this, ModifyInfoActivity.class);
                    // The settings cell opens ModifyInfoActivity, the same screen the avatar and
                    // edit text open.
                    startActivity(intentmanagr);
                    break;
            }
        }
    };
}
