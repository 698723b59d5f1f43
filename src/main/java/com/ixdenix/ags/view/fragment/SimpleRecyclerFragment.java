/*
 * Base for list screens without pull-to-refresh. initViews builds the RecyclerView, the adapter
 * and the view model from the subclass factories, then observes the view model's page and message
 * streams. Each page event toggles the empty view, swaps the adapter list and calls the
 * onDataLoaded hook, while click and long-click events go to the overridable item hooks. Every
 * field is set in initViews, so getItems, getItemCount and refreshAdapter need it to have run
 * first.
 */
package com.ixdenix.ags.view.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenix.api.widget.ClickableRecyclerView;

import callback.BaseFragment;

import java.util.List;

import com.ixdenix.ags.R;

import app.viewmodel.SimpleListViewModel;

import ui.ContextUtilsKt;

import app.widget.BaseRecyclerAdapter;

/**
 * 无刷新的列表Fragment
 */
public abstract class SimpleRecyclerFragment<T, VH extends RecyclerView.ViewHolder>
        extends BaseFragment {

    private ClickableRecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private View emptyView;

    private BaseRecyclerAdapter<T, VH> adapter;

    private SimpleListViewModel<T> viewModel;

    public SimpleRecyclerFragment(int createLayout) {
        super(createLayout);
    }

    /**
     * Exactly one of the empty placeholder and the list is visible at a time.
     */
    private void updateEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public final List<T> getItems() {
        return adapter.getItems();
    }

    public void onItemClick(int index, T item) {
    }

    public void onItemLongClick(int index, T item) {
    }

    public void onDataLoaded(int totalPage) {
    }

    public abstract BaseRecyclerAdapter<T, VH> createAdapter();

    public abstract SimpleListViewModel<T> createViewModel();

    public final int getItemCount() {
        return adapter.getItemCount();
    }

    public final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        // Runs on every start, so after a rotation the column count follows the new orientation;
        // it relies on initViews having created layoutManager.
        super.onStart();
        // two columns in landscape, one otherwise
        layoutManager.setSpanCount(ContextUtilsKt.isLandscape(requireContext()) ? 2 : 1);
    }

    @Override
    public void initViews() {
        View v = requireView();
        recyclerView = v.findViewById(R.id.list);
        // Starts with one column, and onStart then sets the real span count.
        layoutManager = new GridLayoutManager(requireContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = v.findViewById(R.id.empty);
        adapter = createAdapter();
        // The item is looked up in the adapter's current list at click time, so the position
        // matches whatever page was last set.
        recyclerView.setOnItemClickListener((p, v1, pos, id) -> onItemClick(pos, adapter.getItems().get(pos)));
        recyclerView.setOnItemLongClickListener((p, v1, pos, id) -> {
            onItemLongClick(pos, adapter.getItems().get(pos));
            return true;
        });
        recyclerView.setAdapter(adapter);
        viewModel = createViewModel();
        // Each page event carries (total item count, items); onDataLoaded runs after the adapter
        // has the new list, so it compares the total with the items now shown.
        observe(viewModel.getPageLive(), data -> {
            int totalPage = data.getFirst();
            List<T> listData = data.getSecond();
            boolean isEmpty = listData.isEmpty();
            updateEmptyState(isEmpty);
            adapter.setItems(listData);
            onDataLoaded(totalPage);
        });
        // The null check skips the cleared value, and clearing the message right after the toast
        // keeps the same text from being shown twice.
        observe(viewModel.getMessage(), message -> {
            if(message != null) {
                ContextUtilsKt.showToast(requireContext(), message);
                viewModel.clearMessage();
            }
        });
        viewModel.release();
    }
}
