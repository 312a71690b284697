/*
 * Fragment with no behaviour of its own beyond the platform Fragment.
 */
package com.evrerix.android.zhandaotingche.fragment;

import android.support.v4.app.Fragment;

public class NotuseFragment extends Fragment {
}
