package com.evrerix.android.zhandaotingche.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.xutils.x;

/**
 * Base of the xUtils-annotated screens: right after creation the @ContentView layout is set and
 * the @ViewInject fields and @Event methods are bound, so subclasses use them after super.onCreate.
 */
public class BaseActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }
}
