/*
 * Ties a SmartRefreshLayout to a SimpleRefreshViewModel for a paged list screen. initViews finds
 * the layout, installs a header and footer, registers this activity as the refresh and load-more
 * listener, and starts with load-more off. createViewModel2 builds the model through the subclass
 * hook and observes its finish event. Pull-to-refresh calls refresh, pulling up at the end calls
 * loadNextPage, and onPageLoaded or the finish event closes both indicators. Both fields must be
 * set before any callback runs, or the callback fails with UninitializedPropertyAccessException.
 */
package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.ixdenix.ags.R;

import app.viewmodel.SimpleListViewModel;
import app.viewmodel.SimpleRefreshViewModel;


import kotlin.jvm.internal.Intrinsics;


/**
 * The layout must contain a SmartRefreshLayout with id refresh, and subclasses supply the model
 * through createViewModel.
 */
public abstract class BaseListActivity<T, VH extends RecyclerView.ViewHolder> extends ListBaseActivity<T, VH> implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;

    private SimpleRefreshViewModel<T> viewModel;

    public BaseListActivity(int containerId) {
        super(containerId);
    }

    /**
     * Called on each createViewModel2 call. The model it returns is stored in viewModel and is
     * also what createViewModel2 returns.
     */
    public abstract SimpleRefreshViewModel<T> createViewModel();

    /**
     * Reloads from code through the same model call that onRefresh makes, without going through
     * the refresh layout.
     */
    public final void refreshData() {
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            vm = null;
        }
        vm.refresh();
    }

    @Override
    public void onPageLoaded(int offset) {
        // Closes both the refresh and the load-more indicator, whichever one is running, before
        // deciding whether more pages may be requested.
        SmartRefreshLayout layout = this.refreshLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            layout = null;
        }
        layout.finishRefresh();
        SmartRefreshLayout layout1 = this.refreshLayout;
        if (layout1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            layout1 = null;
        }
        layout1.finishLoadMore();
        SmartRefreshLayout layout2 = this.refreshLayout;
        if (layout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            layout2 = null;
        }
        // Load-more stays on only while offset exceeds the current item count. Offset 40 with 20
        // items turns it on; offset 20 with 20 items turns it off.
        layout2.setEnableLoadMore(offset > getItemCount());
    }

    @Override
    public void onRefresh(RefreshLayout refresh) {
        Intrinsics.checkNotNullParameter(refresh, "refresh");
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            vm = null;
        }
        vm.refresh();
    }

    @Override
    public SimpleListViewModel<T> createViewModel2() {
        // Stored before observing, so the finish callback and later refresh calls use the same
        // instance. A second call replaces the field with a new model.
        this.viewModel = createViewModel();
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            vm = null;
        }
        BaseListActivity<T, VH> activity = this;
        // The event's string is ignored. Each emission only closes both indicators and, unlike
        // onPageLoaded, leaves load-more enabled or disabled as it was.
        vm.getFinishEvent().observe(this, it -> refreshAndFinish(activity, it));
        SimpleRefreshViewModel<T> vm2 = this.viewModel;
        if (vm2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            return null;
        }
        return vm2;
    }

    private static final void refreshAndFinish(BaseListActivity activity, String it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        SmartRefreshLayout layout = activity.refreshLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            layout = null;
        }
        layout.finishLoadMore();
        SmartRefreshLayout layout1 = activity.refreshLayout;
        if (layout1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            layout1 = null;
        }
        layout1.finishRefresh();
    }

    @Override
    public void initViews() {
        // A missing view fails the not-null check with NullPointerException, and a view of another
        // type fails the cast with ClassCastException.
        View findViewById = findViewById(R.id.refresh);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.refresh)");
        this.refreshLayout = (SmartRefreshLayout) findViewById;
        SmartRefreshLayout smartRefreshLayout = this.refreshLayout;
        SmartRefreshLayout smartRefreshLayout2 = null;
        if (smartRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            smartRefreshLayout = null;
        }
        // These provide the pull-down and pull-up indicators that finishRefresh and finishLoadMore
        // later close.
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        SmartRefreshLayout smartRefreshLayout3 = this.refreshLayout;
        if (smartRefreshLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            smartRefreshLayout3 = null;
        }
        smartRefreshLayout3.setRefreshFooter(new ClassicsFooter(this));
        SmartRefreshLayout refreshListenerTarget = this.refreshLayout;
        if (refreshListenerTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            refreshListenerTarget = null;
        }
        // This activity is registered with both listener setters, and receives onRefresh and
        // onLoadMore from the refresh layout.
        refreshListenerTarget.setOnRefreshListener(this);
        SmartRefreshLayout loadMoreListenerTarget = this.refreshLayout;
        if (loadMoreListenerTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
            loadMoreListenerTarget = null;
        }
        loadMoreListenerTarget.setOnLoadMoreListener(this);
        SmartRefreshLayout loadMoreTarget = this.refreshLayout;
        if (loadMoreTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refresh");
        } else {
            smartRefreshLayout2 = loadMoreTarget;
        }
        // Starts with load-more disabled, before any page has loaded.
        smartRefreshLayout2.setEnableLoadMore(false);
    }

    @Override
    public void onLoadMore(RefreshLayout refresh) {
        Intrinsics.checkNotNullParameter(refresh, "refresh");
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vm");
            vm = null;
        }
        // The load-more indicator keeps running until onPageLoaded or the finish event calls
        // finishLoadMore.
        vm.loadNextPage();
    }
}
