package com.ixdenix.ags.view.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import res.ViewIds;

import app.viewmodel.SimpleListViewModel;
import app.viewmodel.SimpleRefreshViewModel;

import y8.e_2;
import y8.o_2;

/**
 * 具备刷新功能的列表Fragment
 */
public abstract class SimpleRefreshRecyclerFragment<T, VH extends RecyclerView.ViewHolder>
        extends SimpleRecyclerFragment<T, VH>
        implements e_2, o_2 {

    private SmartRefreshLayout refreshLayout;

    private SimpleRefreshViewModel<T> refreshViewModel;

    public SimpleRefreshRecyclerFragment(int createLayout) {
        super(createLayout);
    }

    @Override
    public void public_(s8.ne refresh) {
        refreshViewModel.refresh();
    }

    public abstract SimpleRefreshViewModel<T> createRefreshViewModel();

    @Override
    public void while_(s8.ne refresh) {
        refreshViewModel.loadNextPage();
    }

    /**
     * Ends both refresh and load-more indicators; load-more stays enabled only while totalPage
     * exceeds the current item count.
     */
    @Override
    public void onDataLoaded(int totalPage) {
        refreshLayout.if_();
        refreshLayout.do_();
        refreshLayout.continue_(totalPage > getItemCount());
    }

    public final void reload() {
        refreshViewModel.refresh();
    }

    /**
     * Called from super.initViews, after refreshLayout is assigned, so the message observer can
     * use it. Any message stops both indicators, so failures do not leave them spinning.
     */
    @Override
    public SimpleListViewModel<T> createViewModel() {
        refreshViewModel = createRefreshViewModel();
        observe(refreshViewModel.getMessage(), message -> {
            refreshLayout.if_();
            refreshLayout.do_();
        });
        return refreshViewModel;
    }

    /**
     * refreshLayout must be set before super.initViews, which calls createViewModel. Load-more
     * starts disabled until the first page arrives.
     */
    @Override
    public void initViews() {
        refreshLayout = requireView().findViewById(ViewIds.refresh);
        refreshLayout.implements_(new v8.o_2(requireContext()));
        refreshLayout.protected_(new u8.o_2(requireContext()));
        refreshLayout.interface_(this);
        refreshLayout.volatile_(this);
        refreshLayout.continue_(false);
        super.initViews();
    }
}
