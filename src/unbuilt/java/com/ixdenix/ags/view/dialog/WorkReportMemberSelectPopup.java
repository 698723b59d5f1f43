package com.ixdenix.ags.view.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.widget.BaseListAdapter;

import com.ixdenix.api.widget.CircleImageView;
import com.lxj.xpopup.impl.PartShadowPopupView;

import ja.h_2;
import java.util.ArrayList;
import ka.a_2;
import res.IdRes;
import res.LayoutRes;
import app.device.AgsExtKt;

/**
 * Single-choice popup over members given as triples of image, name and id; the chosen id, or -1
 * for none, goes to the listener and the popup closes.
 */
public final class WorkReportMemberSelectPopup extends PartShadowPopupView {
    private final Activity activity;
    private final ArrayList<h_2<String, String, Long>> member;
    private final ua.c_2<Long, ja.n_2> memberListener;
    public ListView memberList;
    private final long select;

    private static final class ViewHolder {
        private final CheckedTextView checkBox;
        private final CircleImageView header;
        private final TextView name;

        public ViewHolder(View view) {
            va.c_2.else_(view, "view");
            this.header = (CircleImageView) view.findViewById(IdRes.header);
            this.name = (TextView) view.findViewById(IdRes.name);
            this.checkBox = (CheckedTextView) view.findViewById(IdRes.check_box);
        }

        public final CircleImageView getHeader() {
            return this.header;
        }

        public final CheckedTextView getCheckBox() {
            return this.checkBox;
        }

        public final TextView getName() {
            return this.name;
        }
    }

    public WorkReportMemberSelectPopup(Activity activity, ArrayList<h_2<String, String, Long>> member, long select, ua.c_2<? super Long, ja.n_2> memberListener) {
        va.c_2.else_(activity, "activity");
        va.c_2.else_(member, "member");
        va.c_2.else_(memberListener, "memberListener");
        super(activity);
        this.activity = activity;
        this.member = member;
        this.select = select;
        this.memberListener = (ua.c_2<Long, ja.n_2>) memberListener;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ArrayList<h_2<String, String, Long>> getMember() {
        return this.member;
    }

    public final long getSelect() {
        return this.select;
    }

    public final ua.c_2<Long, ja.n_2> getMemberListener() {
        return this.memberListener;
    }

    /**
     * memberList is only assigned in onCreate; reading it earlier goes through the unset-property
     * failure path instead of returning a list.
     */
    public final ListView getMemberList() {
        ListView listView = this.memberList;
        if (listView != null) {
            return listView;
        }
        va.c_2.static_("memberList");
        return null;
    }

    public final void setMemberList(ListView memberList) {
        va.c_2.else_(memberList, "<set-?>");
        this.memberList = memberList;
    }

    @Override
    protected int getImplLayoutId() {
        return LayoutRes.work_member_list;
    }

    @Override
    protected void onCreate() {
        // The view is cast and stored before the adapter is attached, because getMemberList fails
        // until memberList is set.
        View findViewById = findViewById(IdRes.member_list);
        va.c_2.case_(findViewById, "findViewById(R.id.member_list)");
        setMemberList((ListView) findViewById);
        // The adapter starts from the preselected id, so that member shows as checked when the
        // list first appears.
        MemberAdapter memberAdapter = new MemberAdapter(this.activity, this.select);
        memberAdapter.setItems(this.member);
        getMemberList().setAdapter(memberAdapter);
        getMemberList().setOnItemClickListener((parent, view, position, id) -> onMemberClick(this, parent, view, position, id));
    }

    // Toggles the clicked member: clicking the selected member again clears the selection (-1).
    private static final void onMemberClick(WorkReportMemberSelectPopup this$0, AdapterView parent, View view, int position, long id) {
        va.c_2.else_(this$0, "this$0");
        Adapter adapter = parent.getAdapter();
        MemberAdapter memberAdapter = adapter instanceof MemberAdapter ? (MemberAdapter) adapter : null;
        if (memberAdapter != null) {
            h_2 item = (h_2) memberAdapter.getItems().get(position);
            // Picking the already selected id clears it to -1; any other pick selects that id. For
            // example, selected 7 and tapping 7 gives -1, tapping 9 gives 9.
            memberAdapter.setSelectedId(memberAdapter.getSelectedId() != ((Number) item.for_()).longValue() ? ((Number) item.for_()).longValue() : -1);
            // The list is refreshed before dismissal so the check marks match the id just sent to
            // the listener.
            memberAdapter.notifyDataSetChanged();
            ua.c_2<Long, ja.n_2> listener = this$0.getMemberListener();
            listener.invoke(Long.valueOf(memberAdapter.getSelectedId()));
            this$0.dismiss();
        }
    }

    /**
     * Any touch reaching the popup view itself closes it and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    private static final class MemberAdapter extends BaseListAdapter<h_2<String, String, Long>, ViewHolder> {
        private long selectedId;

        public MemberAdapter(Activity context, long select) {
            va.c_2.else_(context, "context");
            super(context, LayoutRes.work_member_item, a_2.new_());
            this.selectedId = select;
        }

        public final void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
        }

        public final long getSelectedId() {
            return this.selectedId;
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            va.c_2.else_(view, "view");
            return new ViewHolder(view);
        }

        @Override
        public void bindView(h_2<String, String, Long> data, int position, ViewHolder vh) {
            va.c_2.else_(data, "data");
            va.c_2.else_(vh, "vh");
            CircleImageView header = vh.getHeader();
            va.c_2.case_(header, "vh.header");
            AgsExtKt.loadImage$default(header, data.do_(), 0, 0, 6, null);
            vh.getName().setText(data.if_());
            // Only the row whose id equals selectedId is checked, so at most one mark shows unless
            // ids repeat.
            vh.getCheckBox().setChecked(((Number) data.for_()).longValue() == this.selectedId);
        }
    }
}
