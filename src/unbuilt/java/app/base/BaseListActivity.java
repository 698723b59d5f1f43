package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.resources2.IdRes;

import app.viewmodel.SimpleListViewModel;
import app.viewmodel.SimpleRefreshViewModel;

import s8.ne;

import va.c_2;

import y8.e_2;
import y8.o_2;

/**
 * Adds pull-to-refresh and paging to the list screen. initViews and createViewModel2 must both
 * have run before any refresh or paging callback, because every method reads refreshLayout and
 * viewModel.
 */
public abstract class BaseListActivity<T, VH extends RecyclerView.z_2> extends ListBaseActivity<T, VH> implements e_2, o_2 {

    private SmartRefreshLayout refreshLayout;

    private SimpleRefreshViewModel<T> viewModel;

    public BaseListActivity(int containerId) {
        super(containerId);
    }

    public abstract SimpleRefreshViewModel<T> createViewModel();

    /**
     * Requires createViewModel2 to have stored the view model first.
     */
    public final void refreshData() {
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            c_2.static_("vm");
            vm = null;
        }
        vm.refresh();
    }

    @Override
    public void onPageLoaded(int offset) {
        SmartRefreshLayout layout = this.refreshLayout;
        if (layout == null) {
            c_2.static_("refresh");
            layout = null;
        }
        layout.if_();
        SmartRefreshLayout layout1 = this.refreshLayout;
        if (layout1 == null) {
            c_2.static_("refresh");
            layout1 = null;
        }
        layout1.do_();
        SmartRefreshLayout layout2 = this.refreshLayout;
        if (layout2 == null) {
            c_2.static_("refresh");
            layout2 = null;
        }
        layout2.continue_(offset > getItemCount());
    }

    @Override
    public void public_(ne refresh) {
        c_2.else_(refresh, "refresh");
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            c_2.static_("vm");
            vm = null;
        }
        vm.refresh();
    }

    @Override
    public SimpleListViewModel<T> createViewModel2() {
        // Stored before observing, because the other methods read this field rather than the
        // return value.
        this.viewModel = createViewModel();
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            c_2.static_("vm");
            vm = null;
        }
        BaseListActivity<T, VH> activity = this;
        // Tied to this activity's lifecycle, so no events are delivered after it is destroyed.
        vm.getFinishEvent().observe(this, it -> refreshAndFinish(activity, it));
        SimpleRefreshViewModel<T> vm2 = this.viewModel;
        if (vm2 == null) {
            c_2.static_("vm");
            return null;
        }
        return vm2;
    }

    private static final void refreshAndFinish(BaseListActivity activity, String it) {
        c_2.else_(activity, "this$0");
        SmartRefreshLayout layout = activity.refreshLayout;
        if (layout == null) {
            c_2.static_("refresh");
            layout = null;
        }
        layout.do_();
        SmartRefreshLayout layout1 = activity.refreshLayout;
        if (layout1 == null) {
            c_2.static_("refresh");
            layout1 = null;
        }
        layout1.if_();
    }

    @Override
    public void initViews() {
        View findViewById = findViewById(IdRes.refresh);
        c_2.case_(findViewById, "findViewById(R.id.refresh)");
        this.refreshLayout = (SmartRefreshLayout) findViewById;
        SmartRefreshLayout smartRefreshLayout = this.refreshLayout;
        SmartRefreshLayout smartRefreshLayout2 = null;
        if (smartRefreshLayout == null) {
            c_2.static_("refresh");
            smartRefreshLayout = null;
        }
        smartRefreshLayout.implements_(new v8.o_2(this));
        SmartRefreshLayout smartRefreshLayout3 = this.refreshLayout;
        if (smartRefreshLayout3 == null) {
            c_2.static_("refresh");
            smartRefreshLayout3 = null;
        }
        smartRefreshLayout3.protected_(new u8.o_2(this));
        SmartRefreshLayout refreshListenerTarget = this.refreshLayout;
        if (refreshListenerTarget == null) {
            c_2.static_("refresh");
            refreshListenerTarget = null;
        }
        // This activity is registered with both listener setters, and receives public_ and while_
        // from the refresh layout.
        refreshListenerTarget.interface_(this);
        SmartRefreshLayout loadMoreListenerTarget = this.refreshLayout;
        if (loadMoreListenerTarget == null) {
            c_2.static_("refresh");
            loadMoreListenerTarget = null;
        }
        loadMoreListenerTarget.volatile_(this);
        SmartRefreshLayout loadMoreTarget = this.refreshLayout;
        if (loadMoreTarget == null) {
            c_2.static_("refresh");
        } else {
            smartRefreshLayout2 = loadMoreTarget;
        }
        // Starts with continue_(false), before any page has loaded.
        smartRefreshLayout2.continue_(false);
    }

    @Override
    public void while_(ne refresh) {
        c_2.else_(refresh, "refresh");
        SimpleRefreshViewModel<T> vm = this.viewModel;
        if (vm == null) {
            c_2.static_("vm");
            vm = null;
        }
        vm.loadNextPage();
    }
}
