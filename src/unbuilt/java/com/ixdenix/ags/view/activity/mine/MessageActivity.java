package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixdenix.ags.view.fragment.mine.MsgNoticeFragment;
import com.ixdenix.ags.view.fragment.mine.MsgWarningFragment;

import java.util.List;

import adapter.FragmentTabAdapter;

import app.base.ToolbarBaseActivity;

import callback.BaseFragment;

import kotlin.collections.CollectionsKt;

import liang.lollipop.ltabview.LTabView;

import app.resources2.DrawableIds;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.R_color;
import app.resources2.StringRes;

import tabbuilder.TabBuilder;

import tabhelper.TabHelper;

public final class MessageActivity extends ToolbarBaseActivity {

    public MessageActivity() {
        super(LayoutRes.activity_message);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Tab index, defaulting to 0 (warnings). It is expected to be 0 or 1 to match the two tab
        // lists.
        int intExtra = getIntent().getIntExtra("extra_message_type", 0);

        // Titles, icons and fragments are matched by index.
        List titles = CollectionsKt.listOf(
            getResources().getString(StringRes.msg_warning),
            getResources().getString(StringRes.msg_notice));
        List iconList = CollectionsKt.listOf(
            DrawableIds.tab_msg_warning, DrawableIds.tab_msg_notice);
        List fragments = CollectionsKt.listOf(
            (BaseFragment) new MsgWarningFragment(),
            (BaseFragment) new MsgNoticeFragment()
        );

        ViewPager view_pager = (ViewPager) findViewById(IdRes.view_pager);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), titles, fragments);

        view_pager.setAdapter(adapter);

        int contentColor = ContextCompat.getColor(this, R_color.tab_normal);
        TabHelper tabHelper = TabHelper.INSTANCE;
        LTabView ltab = (LTabView) findViewById(IdRes.tab);

        TabBuilder helper = tabHelper.setupTabs(
            ltab, titles, iconList, contentColor, -1
        );
        helper.setStyle(LTabView.Style.Center);

        helper.setupWithViewPager((ViewPager) findViewById(IdRes.view_pager));

        ((ViewPager) findViewById(IdRes.view_pager))
            .setCurrentItem(intExtra, false);

        // Selected after setupWithViewPager so the tab highlight matches the page shown.
        helper.selectTab(intExtra);
    }
}
