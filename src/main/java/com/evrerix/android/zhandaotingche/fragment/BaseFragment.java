/*
 * Subclasses supply only a layout id, and onCreateView inflates it for each new view.
 */
package com.evrerix.android.zhandaotingche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is the layout named by setLayoutRes.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container; container
        // supplies only layout parameters.
        return inflater.inflate(setLayoutRes(), container, false);
    }

    protected abstract int setLayoutRes();
}
