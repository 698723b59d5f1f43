/*
 * Shows warning messages as a pull-to-refresh, paged list, built the same way as the notice list.
 * An activity-scoped view model's fetchPage asks AgsNet for one page of warnings. An adapter
 * inflates item_warning_msg and fills one WarningViewHolder per row. Each bound row shows ten
 * fields of one warning, one per text view, with the bulletin id turned into text.
 */
package com.ixdenix.ags.view.fragment.mine;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdenix.ags.model.Page;
import com.ixdenix.ags.model.WarningMsgPojo;
import com.ixdenix.ags.view.fragment.SimpleRefreshRecyclerFragment;

import kotlin.Pair;

import com.ixdenix.ags.R;

import kotlin.coroutines.Continuation;

import app.viewmodel.SimpleRefreshViewModel;

import app.repo.net.AgsNet;

import kotlin.jvm.internal.Intrinsics;

import app.widget.BaseRecyclerAdapter;

public final class MsgWarningFragment extends SimpleRefreshRecyclerFragment<WarningMsgPojo, MsgWarningFragment.WarningViewHolder> {
    public MsgWarningFragment() {
        super(R.layout.fragment_refresh_list);
    }

    @Override
    public SimpleRefreshViewModel<WarningMsgPojo> createRefreshViewModel() {
        // Scoping to the activity lets the loaded pages outlive this fragment and shares one
        // WarningViewModel with other fragments of the same activity; checkNotNull throws if the
        // fragment is not attached.
        final FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        return new ViewModelProvider(activity)
                .get(WarningViewModel.class);
    }

    @Override
    public BaseRecyclerAdapter<WarningMsgPojo, WarningViewHolder> createAdapter() {
        return new WarningAdapter();
    }


    //--------------- Warning view model & adapter ---------------

    public static final class WarningViewModel extends SimpleRefreshViewModel<WarningMsgPojo> {
        public WarningViewModel() {
            super();
        }

        @Override
        public Object fetchPage(int pageIndex, int pageSize,
                Continuation<? super Pair<? extends Page<WarningMsgPojo>, String>> continuation) {
            // The suspend call returns either the finished pair of page and string or the
            // coroutine suspension marker, hence the Object return type.
            return AgsNet.INSTANCE.getWarningMessages(pageIndex, pageSize, 1, continuation);
        }
    }


    /**
     * Static, unlike the notice adapter, because binding reads only the message and the holder and
     * needs no fragment state.
     */
    private static final class WarningAdapter extends BaseRecyclerAdapter<WarningMsgPojo, WarningViewHolder> {
        WarningAdapter() {
            super(R.layout.item_warning_msg);
        }

        @Override
        public void bindItem(WarningViewHolder holder, WarningMsgPojo elem) {
            // Every field is set on each bind, so a recycled row never keeps text from the warning
            // it showed before.
            holder.getTimeText().setText(elem.getCreateTime());
            holder.getDroneIdText().setText(elem.getDroneId());
            holder.getDroneNameText().setText(elem.getDroneName());
            holder.getZzAccountText().setText(elem.getZzAccountName());
            holder.getYyAccountText().setText(elem.getYyAccountName());
            holder.getOddTypeText().setText(elem.getOddType());
            holder.getOddPlaceText().setText(elem.getOddPlace());
            holder.getOddDesText().setText(elem.getOddDes());
            holder.getOprUserText().setText(elem.getOprUserName());
            // String.valueOf gives setText a string; handing TextView.setText an int would make it
            // look the number up as a string resource id.
            holder.getBulletinIdText().setText(String.valueOf(elem.getOddBulletinId()));
        }

        @Override
        public WarningViewHolder createHolder(View v) {
            return new WarningViewHolder(v);
        }
    }


    //-----------------------------------------------------------

    public final static class WarningViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeView;
        private final TextView droneIdView;
        private final TextView droneNameView;
        private final TextView zzAccountView;
        private final TextView yyAccountView;
        private final TextView oddTypeView;
        private final TextView oddPlaceView;
        private final TextView oddDesView;
        private final TextView oprUserView;
        private final TextView bulletinIdView;

        /**
         * All ten text views are found once, when the row view is created; an id missing from the
         * layout leaves its getter returning null, and binding then throws on setText.
         */
        public WarningViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.tv_time);
            droneIdView = view.findViewById(R.id.tv_drone_id);
            droneNameView = view.findViewById(R.id.tv_drone_name);
            zzAccountView = view.findViewById(R.id.tv_zz_account);
            yyAccountView = view.findViewById(R.id.tv_yy_account);
            oddTypeView = view.findViewById(R.id.tv_odd_type);
            oddPlaceView = view.findViewById(R.id.tv_odd_place);
            oddDesView = view.findViewById(R.id.tv_odd_des);
            oprUserView = view.findViewById(R.id.tv_opr_user);
            bulletinIdView = view.findViewById(R.id.tv_bulletin_id);
        }

        public TextView getBulletinIdText() {
            return bulletinIdView;
        }

        public TextView getTimeText() {
            return timeView;
        }

        public TextView getOprUserText() {
            return oprUserView;
        }

        public TextView getZzAccountText() {
            return zzAccountView;
        }

        public TextView getDroneIdText() {
            return droneIdView;
        }

        public TextView getDroneNameText() {
            return droneNameView;
        }

        public TextView getOddDesText() {
            return oddDesView;
        }

        public TextView getOddPlaceText() {
            return oddPlaceView;
        }

        public TextView getOddTypeText() {
            return oddTypeView;
        }

        public TextView getYyAccountText() {
            return yyAccountView;
        }
    }
}
