/*
 * Base for order list screens: subclasses fetch a page in requestData and report back through
 * Callback, while this class owns the pull-to-refresh list and its OrderAdapter. onViewCreated
 * configures the RefreshRecyclerView and registers this fragment as its loading listener. Refresh
 * asks for the current page and load-more increments it first; both go through
 * requestAndHandleData, which routes success to updateUI and failure to hiding the list. The
 * list's refresh and load-more indicators are stopped as soon as requestAndHandleData returns, not
 * from the callback.
 */
package com.evrerix.android.zhandaotingche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evrerix.android.zhandaotingche.R;
import com.evrerix.android.zhandaotingche.adapter.OrderAdapter;
import com.evrerix.android.zhandaotingche.entity.OrderInfoEntity;
import com.evrerix.android.zhandaotingche.view.RefreshRecyclerView;

import java.util.List;

public abstract class OrderFragment extends BaseFragment implements RefreshRecyclerView.LoadingListener {

    private RefreshRecyclerView recyclerView;
    private OrderAdapter adapter;

    /**
     * Starts at 0, so the first load-more asks for page 1; refresh never resets it.
     */
    private int currentPager = 0;


    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_order;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(22); ;//设置刷新样式

        recyclerView.setLoadingMoreProgressStyle(25);//设置加载样式
        recyclerView.setNoMore(false);//设置底部没有更多数据
        recyclerView.setLoadingListener(this);//滑动更多,刷新回调

    }

    @Override
    public void onRefresh() {

        requestAndHandleData(currentPager);
        recyclerView.refreshComplete();//刷新结束
    }

    @Override
    public void onLoadMore() {
        ++currentPager;//滑到底部时请求数据的页数
        requestAndHandleData(currentPager);

        recyclerView.loadMoreComplete();//加载完成
    }

    private void requestAndHandleData(int pager) {
        requestData(pager, new Callback() {
            @Override
            public void loadSuccess(List<OrderInfoEntity> infoEntity) {
                recyclerView.setVisibility(View.VISIBLE);
                updateUI(infoEntity);
            }

            @Override
            public void loadFail(String msg) {
                // A failure hides the whole list; the next success makes it visible again.
                recyclerView.setVisibility(View.GONE);

            }
        });
    }


    /**
     * The first success creates and attaches the adapter; later ones hand the new list to it and
     * call notifyDataSetChanged so the view redraws.
     */
    private void updateUI(List<OrderInfoEntity> infoEntity) {

        if (adapter == null) {
            adapter = new OrderAdapter(getActivity(), infoEntity);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(infoEntity);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses fetch the given page and report the outcome through the callback's loadSuccess or
     * loadFail.
     */
    protected abstract void requestData(int pager, Callback callback);


    interface Callback {
        void loadSuccess(List<OrderInfoEntity> infoEntity);

        void loadFail(String errorNo);
    }
}
