package com.evrerix.android.zhandaotingche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.fragment.AllOrderFragment;
import com.evrerix.android.zhandaotingche.fragment.EndFragment;
import com.evrerix.android.zhandaotingche.fragment.NotuseFragment;

/**
 * 我的订单: the member's orders in three tabs (全部, 已结束, 未使用), each a fragment shown in the
 * container below the tab row. The first tab is shown on opening. Each showing makes a new
 * fragment, so the tab opens on its first page.
 */
public class OrderListFragmentActivity extends BaseFragmentActivity {

    private final Class<?>[] mFragments = {AllOrderFragment.class, EndFragment.class, NotuseFragment.class};
    private TextView[] mTabs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        setTitle("我的订单");
        mTabs = new TextView[]{(TextView) findViewById(R.id.orderlist_tab_all),
                (TextView) findViewById(R.id.orderlist_tab_end),
                (TextView) findViewById(R.id.orderlist_tab_notuse)};
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    private void showTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == index ? getResources().getColor(R.color.color_geend) : Color.DKGRAY);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.orderlist_container, Fragment.instantiate(this, mFragments[index].getName()))
                .commit();
    }
}
