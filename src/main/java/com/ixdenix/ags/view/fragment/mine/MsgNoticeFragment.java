/*
 * Shows notice messages as a pull-to-refresh, paged list. The fragment hands its base class two
 * pieces. One is a view model, obtained from the hosting activity, whose fetchPage asks AgsNet for
 * one page of notices. The other is an adapter that inflates item_notice_msg, wraps each row in a
 * NoticeViewHolder and copies one message's fields into its text views.
 */
package com.ixdenix.ags.view.fragment.mine;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenix.ags.model.NoticeMsgPojo;
import com.ixdenix.ags.model.Page;
import com.ixdenix.ags.view.fragment.SimpleRefreshRecyclerFragment;

import kotlin.Pair;

import com.ixdenix.ags.R;

import kotlin.coroutines.Continuation;

import app.viewmodel.SimpleRefreshViewModel;

import app.repo.net.AgsNet;

import kotlin.jvm.internal.Intrinsics;

import app.widget.BaseRecyclerAdapter;

/**
 * Paged list of notice messages.
 */
public final class MsgNoticeFragment extends
        SimpleRefreshRecyclerFragment<NoticeMsgPojo, MsgNoticeFragment.NoticeViewHolder> {
    public MsgNoticeFragment() {
        super(R.layout.fragment_refresh_list);
    }

    @Override
    public SimpleRefreshViewModel<NoticeMsgPojo> createRefreshViewModel() {
        // Scoping the view model to the activity keeps loaded pages when this fragment is
        // recreated, and any other fragment of the same activity that asks for NoticeViewModel
        // gets the same instance. getActivity is null while the fragment is detached, and
        // checkNotNull then throws.
        final FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        return new ViewModelProvider(activity)
                .get(NoticeViewModel.class);
    }

    @Override
    public BaseRecyclerAdapter<NoticeMsgPojo, NoticeViewHolder> createAdapter() {
        return new NoticeAdapter();
    }


    //--------------- Notice view model & adapter ---------------

    public static final class NoticeViewModel
            extends SimpleRefreshViewModel<NoticeMsgPojo> {
        public NoticeViewModel() {
            super();
        }

        @Override
        public Object fetchPage(int pageIndex, int pageSize,
                Continuation<? super Pair<? extends Page<NoticeMsgPojo>, String>> continuation) {
            // Returns whatever the suspend call returns: either the finished pair of page and
            // string, or the coroutine suspension marker, which is why the return type is Object.
            return AgsNet.INSTANCE.getNoticeMessages(pageIndex, pageSize, 1, continuation);
        }
    }

    /**
     * Inner rather than static because bindItem calls the fragment's getString to format the
     * publisher line.
     */
    private final class NoticeAdapter extends BaseRecyclerAdapter<NoticeMsgPojo, NoticeViewHolder> {
        NoticeAdapter() {
            super(R.layout.item_notice_msg);
        }

        @Override
        public void bindItem(NoticeViewHolder holder, NoticeMsgPojo elem) {
            holder.getTimeText().setText(elem.getPublishTime());
            holder.getTitleText().setText(elem.getBulletinTitle());
            holder.getContentText().setText(elem.getBulletinContent());
            holder.getPublisherText().setText(getString(R.string.notice_publisher,
                    elem.getPublishUserName(), elem.getPublishAccountName()));
        }

        @Override
        public NoticeViewHolder createHolder(View v) {
            return new NoticeViewHolder(v);
        }
    }


    //-----------------------------------------------------------

    /**
     * View holder for one notice item.
     */
    public final static class NoticeViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeView;
        private final TextView titleView;
        private final TextView contentView;
        private final TextView publisherView;

        /**
         * The four text views are looked up once per row view, so binding a recycled row needs no
         * further lookups.
         */
        public NoticeViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            publisherView = view.findViewById(R.id.tv_publisher);
            TextView categoryView = view.findViewById(R.id.tv_category);
        }

        public TextView getTimeText() {
            return timeView;
        }

        public TextView getTitleText() {
            return titleView;
        }

        public TextView getContentText() {
            return contentView;
        }

        public TextView getPublisherText() {
            return publisherView;
        }
    }

}
