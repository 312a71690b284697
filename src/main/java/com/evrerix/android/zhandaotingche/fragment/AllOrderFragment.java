package com.evrerix.android.zhandaotingche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.OrderAdapter;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.http.EZCallback;
import com.evrerix.android.zhandaotingche.http.NetworkRequest;
import com.evrerix.android.zhandaotingche.utils.ToastUtils;
import com.evrerix.android.zhandaotingche.view.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists orders with pull-to-refresh and paged loading, hiding some of them by status. Pages start
 * at 1.
 */
public class AllOrderFragment extends Fragment implements RefreshRecyclerView.LoadingListener {

    private RefreshRecyclerView mXRecyclerView;
    private OrderAdapter adapter;

    /**
     * Page of the latest request. Refresh resets it to 1, and load-more increments it before the
     * request is sent and takes it back when the request fails.
     */
    private int currentPager = 1;

    private View mView;

    /**
     * Holds every page received since the last refresh. This same list object is passed to the
     * adapter.
     */
    private ArrayList<OrderInfoEntity> listData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        return mView;
    }

    private void initView() {
        mXRecyclerView = (RefreshRecyclerView) mView.findViewById(R.id.recyclerview);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mXRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mXRecyclerView.setPullRefreshEnabled(true);
        mXRecyclerView.setLoadingMoreEnabled(true);
        mXRecyclerView.setRefreshProgressStyle(22); ;//设置刷新样式

        mXRecyclerView.setLoadingMoreProgressStyle(25);
        mXRecyclerView.setNoMore(true);//设置底部没有更多数据
        mXRecyclerView.setLoadingListener(this);//滑动更多,刷新回调
        // The first load goes through the refresh path, which is the only path that creates the
        // adapter.
        requestData(currentPager, "onRefresh");
    }


    protected void requestData(final int pager, final String type) {
        Log.e("evrerix", "currentPager" + pager);
        NetworkRequest.queryOrder("all", pager,
                new EZCallback<List<OrderInfoEntity>>() {
                    @Override
                    public void onOk(List<OrderInfoEntity> retData) {

                        // Refresh drops earlier pages and load-more appends to them. For example,
                        // two pages of 10 rows give 20 rows before filtering.
                        if (type.equals("onRefresh")) if (listData != null) listData.clear();
                        listData.addAll(retData);
                        removeList(listData, type);

                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShort(result);
                        if (type.equals("onRefresh")) {
                            mXRecyclerView.refreshComplete();
                        } else {
                            currentPager--;
                            mXRecyclerView.loadMoreComplete();
                        }
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        currentPager = 1;
        requestData(currentPager, "onRefresh");
    }

    @Override
    public void onLoadMore() {
        currentPager++;
        requestData(currentPager, "onLoadMore");
    }

    /**
     * Removes, in place, orders with status 0 and payStatus 0, orders with status 5, and orders
     * whose updateUser is "zhandao". Removed rows are gone from the accumulated list, so they do
     * not come back on later pages. A null list leaves the view unchanged.
     */
    private void removeList(List<OrderInfoEntity> retData, String type) {

        if (retData != null) {
            Iterator<OrderInfoEntity> iterator = retData.iterator();

            while (iterator.hasNext()) {
                OrderInfoEntity entityIt = iterator.next();

                if (entityIt.getStatus() == 0 && entityIt.getPayStatus() == 0) {
                    iterator.remove();
                } else if ((entityIt.getStatus() == 5) || ("zhandao".equals(entityIt.getUpdateUser()))) {
                    iterator.remove();
                }

            }
            // Refresh builds a new adapter. Load-more relies on the adapter created by an earlier
            // refresh.
            if (type.equals("onRefresh")) {
                adapter = new OrderAdapter(getActivity(), retData);
                mXRecyclerView.setAdapter(adapter);
                mXRecyclerView.refreshComplete();
            } else {
                adapter.setData(retData);  //It is necessary to remind the change of data set.If not called, it will lead to the inconsistency of data at all.
                adapter.notifyDataSetChanged();
                mXRecyclerView.loadMoreComplete();
            }

        }
    }

}
