/*
 * Shows a pull-to-refresh, paged list of orders fetched with NetworkRequest.queryOrder. Creating
 * the view runs initView, which configures the RefreshRecyclerView and sends the first request as
 * a refresh for page 1. Each successful response is appended to listData, which a refresh clears
 * first. removeList then drops unpaid pending orders and either installs a new OrderAdapter
 * (refresh) or pushes the grown list to the existing one (load-more). The adapter, listData and
 * currentPager persist between callbacks, so every request builds on the state left by the
 * previous one.
 */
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

public class EndFragment extends Fragment implements RefreshRecyclerView.LoadingListener {

    private RefreshRecyclerView mXRecyclerView;
    private OrderAdapter adapter;

    /**
     * Page of the latest request. Refresh resets it to 1, and load-more increments it before the
     * request and takes it back when the request fails.
     */
    private int currentPager = 1;

    private View mView;

    /**
     * Holds every page received since the last refresh; removeList filters it in place, and it is
     * the list handed to the adapter.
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
        // The first load goes through the refresh path, so it is what creates the adapter that
        // later load-more calls update.
        requestData(currentPager, "onRefresh");
    }


    protected void requestData(final int pager, final String type) {
        Log.e("evrerix", "currentPager" + pager);
        NetworkRequest.queryOrder("all", pager,
                new EZCallback<List<OrderInfoEntity>>() {
                    @Override
                    public void onOk(List<OrderInfoEntity> retData) {

                        // A refresh clears earlier pages before appending, so page 1 replaces the
                        // list; load-more appends, so pages 1 and 2 together show both sets of
                        // rows.
                        if (type.equals("onRefresh")) if (listData != null) listData.clear();
                        listData.addAll(retData);
                        removeList(listData, type);

                    }

                    @Override
                    public void onError(String result) {
                        ToastUtils.showShort(result);
                        // Any type other than "onRefresh" takes the load-more branch; for example,
                        // if page 3 fails, currentPager drops back to 2 and the next scroll asks
                        // for page 3 again.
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
     * Filters the accumulated list in place, so removed rows stay removed across later pages. A
     * null list leaves the view unchanged.
     */
    private void removeList(List<OrderInfoEntity> retData, String type) {

        if (retData != null) {
            Iterator<OrderInfoEntity> iterator = retData.iterator();

            while (iterator.hasNext()) {
                OrderInfoEntity entity = iterator.next();

                // Only the pair status 0 with payStatus 0 is dropped: status 0 with payStatus 1
                // stays, and so does status 5.
                if (entity.getStatus() == 0 && entity.getPayStatus() == 0) {
                    iterator.remove();
                }
            }
            // A refresh builds a fresh OrderAdapter over listData; load-more reuses the adapter
            // from the last refresh, so it needs one successful refresh first.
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
