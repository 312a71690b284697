/*
 * Base for fragment-hosting screens: on creation it adds itself to the application's activity list
 * and colours the status bar white, and setTitle wires the shared title bar so its back area
 * closes the screen.
 */
package com.evrerix.android.zhandaotingche.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.application.Application;
import com.evrerix.android.zhandaotingche.utils.StatusBarUtil;

public class BaseFragmentActivity extends FragmentActivity {
    private LinearLayout mImageView_back;
    private TextView mTextView_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.context.addActivity(this);    //添加到activity的列表中
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.color_white_bg));
    }

    /**
     * Call only after the content view is set, because the title and back views are looked up in
     * the current layout each time this runs.
     */
    protected void setTitle(String text) {
        mImageView_back = (LinearLayout) findViewById(R.id.id_image_back);
        mTextView_title = (TextView) findViewById(R.id.id_text_title);
        mTextView_title.setText(text);
        mImageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
