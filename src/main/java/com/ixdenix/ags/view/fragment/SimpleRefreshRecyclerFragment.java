/*
 * Adds pull-to-refresh and load-more to the list base through a SmartRefreshLayout. initViews
 * wires the layout before calling the base initViews, which calls createViewModel here, so
 * refreshLayout exists before any observer can touch it. Pull and load-more gestures go to the
 * refresh view model, and each loaded page or message stops both spinners.
 */
package com.ixdenix.ags.view.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.ixdenix.ags.R;

import app.viewmodel.SimpleListViewModel;
import app.viewmodel.SimpleRefreshViewModel;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 具备刷新功能的列表Fragment
 */
public abstract class SimpleRefreshRecyclerFragment<T, VH extends RecyclerView.ViewHolder>
        extends SimpleRecyclerFragment<T, VH>
        implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;

    private SimpleRefreshViewModel<T> refreshViewModel;

    public SimpleRefreshRecyclerFragment(int createLayout) {
        super(createLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refresh) {
        refreshViewModel.refresh();
    }

    public abstract SimpleRefreshViewModel<T> createRefreshViewModel();

    @Override
    public void onLoadMore(RefreshLayout refresh) {
        refreshViewModel.loadNextPage();
    }

    @Override
    public void onDataLoaded(int totalPage) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Load-more stays on only while the reported total exceeds the items shown: a total of 45
        // with 20 shown keeps it on, and 45 with 45 shown turns it off.
        refreshLayout.setEnableLoadMore(totalPage > getItemCount());
    }

    public final void reload() {
        refreshViewModel.refresh();
    }

    @Override
    public SimpleListViewModel<T> createViewModel() {
        refreshViewModel = createRefreshViewModel();
        // Runs for any message, including a cleared null one, so a request that ends with a
        // message instead of a page does not leave the header or footer spinning.
        observe(refreshViewModel.getMessage(), message -> {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        });
        return refreshViewModel;
    }

    @Override
    public void initViews() {
        refreshLayout = requireView().findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Stays off until the first page shows that there is more to load.
        refreshLayout.setEnableLoadMore(false);
        super.initViews();
    }
}
