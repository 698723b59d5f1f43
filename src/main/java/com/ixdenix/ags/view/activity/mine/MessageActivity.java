/*
 * Shows warning and notice messages in two tabs. The pager, its adapter and the tab strip are
 * built from three lists that share one order: index 0 is warnings, 1 is notices. The
 * "extra_message_type" extra gives the starting index and defaults to 0. That index is applied to
 * both the pager and the tab strip so the two start in step.
 */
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

import com.ixdenix.ags.R;

import tabbuilder.TabBuilder;

import tabhelper.TabHelper;

public final class MessageActivity extends ToolbarBaseActivity {

    public MessageActivity() {
        super(R.layout.activity_message);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        int intExtra = getIntent().getIntExtra("extra_message_type", 0);

        List titles = CollectionsKt.listOf(
            getResources().getString(R.string.msg_warning),
            getResources().getString(R.string.msg_notice));
        List iconList = CollectionsKt.listOf(
            R.drawable.tab_msg_warning, R.drawable.tab_msg_notice);
        List fragments = CollectionsKt.listOf(
            (BaseFragment) new MsgWarningFragment(),
            (BaseFragment) new MsgNoticeFragment()
        );

        ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), titles, fragments);

        // The adapter is attached before the tabs are linked to the pager, so the tab helper sees
        // a pager that already has its pages.
        view_pager.setAdapter(adapter);

        int contentColor = ContextCompat.getColor(this, R.color.tab_normal);
        TabHelper tabHelper = TabHelper.INSTANCE;
        LTabView ltab = (LTabView) findViewById(R.id.tab);

        TabBuilder helper = tabHelper.setupTabs(
            ltab, titles, iconList, contentColor, -1
        );
        helper.setStyle(LTabView.Style.Center);

        helper.setupWithViewPager((ViewPager) findViewById(R.id.view_pager));

        ((ViewPager) findViewById(R.id.view_pager))
            .setCurrentItem(intExtra, false);

        // The tab strip is selected explicitly in addition to moving the pager, so its highlight
        // matches the page that opens without animation.
        helper.selectTab(intExtra);
    }
}
