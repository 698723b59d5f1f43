/*
 * Drop-down list for choosing at most one member, where each member is a Triple of image source,
 * display name and numeric id. The adapter keeps the selected id, starting from the select value
 * the caller passes in. A row tap toggles that id, reports the new id (or -1 for none) to
 * memberListener and dismisses the popup. Any touch that reaches the popup itself also dismisses
 * it without reporting.
 */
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

import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import com.ixdenix.ags.R;
import app.device.AgsExtKt;

public final class WorkReportMemberSelectPopup extends PartShadowPopupView {
    private final Activity activity;
    /**
     * Each Triple's first value is loaded into the row image, its second is the shown name, and
     * its third is the id used for selection.
     */
    private final ArrayList<Triple<String, String, Long>> member;
    private final Function1<Long, Unit> memberListener;
    /**
     * Assigned in onCreate; getMemberList throws if read before then.
     */
    public ListView memberList;
    private final long select;

    /**
     * Holds the three row views looked up once per inflated row, so bindView does not search the
     * row again.
     */
    private static final class ViewHolder {
        private final CheckedTextView checkBox;
        private final CircleImageView header;
        private final TextView name;

        public ViewHolder(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            this.header = (CircleImageView) view.findViewById(R.id.header);
            this.name = (TextView) view.findViewById(R.id.name);
            this.checkBox = (CheckedTextView) view.findViewById(R.id.check_box);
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

    public WorkReportMemberSelectPopup(Activity activity, ArrayList<Triple<String, String, Long>> member, long select, Function1<? super Long, Unit> memberListener) {
        super(activity);
        Intrinsics.checkNotNullParameter(member, "member");
        Intrinsics.checkNotNullParameter(memberListener, "memberListener");
        this.activity = activity;
        this.member = member;
        this.select = select;
        this.memberListener = (Function1<Long, Unit>) memberListener;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ArrayList<Triple<String, String, Long>> getMember() {
        return this.member;
    }

    public final long getSelect() {
        return this.select;
    }

    public final Function1<Long, Unit> getMemberListener() {
        return this.memberListener;
    }

    /**
     * Returns the list view, or raises the uninitialized-property exception when onCreate has not
     * yet run.
     */
    public final ListView getMemberList() {
        ListView listView = this.memberList;
        if (listView != null) {
            return listView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("memberList");
        return null;
    }

    public final void setMemberList(ListView memberList) {
        Intrinsics.checkNotNullParameter(memberList, "<set-?>");
        this.memberList = memberList;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.work_member_list;
    }

    @Override
    protected void onCreate() {
        View findViewById = findViewById(R.id.member_list);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.member_list)");
        setMemberList((ListView) findViewById);
        // The adapter gets its own copy of the initial selection, and later toggles change only
        // the adapter's value, never the select field.
        MemberAdapter memberAdapter = new MemberAdapter(this.activity, this.select);
        memberAdapter.setItems(this.member);
        getMemberList().setAdapter(memberAdapter);
        // The lambda forwards to the static handler with this popup so the handler can reach the
        // listener and dismiss.
        getMemberList().setOnItemClickListener((parent, view, position, id) -> onMemberClick(this, parent, view, position, id));
    }

    // Toggles the clicked member: clicking the selected member again clears the selection (-1).
    private static final void onMemberClick(WorkReportMemberSelectPopup this$0, AdapterView parent, View view, int position, long id) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Adapter adapter = parent.getAdapter();
        // Without a MemberAdapter behind the list, the click does nothing and the popup stays
        // open.
        MemberAdapter memberAdapter = adapter instanceof MemberAdapter ? (MemberAdapter) adapter : null;
        if (memberAdapter != null) {
            Triple item = (Triple) memberAdapter.getItems().get(position);
            // With 7 selected, tapping the row whose id is 7 stores -1, while tapping id 3 stores
            // 3.
            memberAdapter.setSelectedId(memberAdapter.getSelectedId() != ((Number) item.getThird()).longValue() ? ((Number) item.getThird()).longValue() : -1);
            memberAdapter.notifyDataSetChanged();
            Function1<Long, Unit> listener = this$0.getMemberListener();
            // The listener receives -1 when the tap cleared the selection, otherwise the tapped
            // member's id.
            listener.invoke(Long.valueOf(memberAdapter.getSelectedId()));
            this$0.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event delivered to the popup is consumed and closes it, with no selection
        // reported.
        dismiss();
        return true;
    }

    private static final class MemberAdapter extends BaseListAdapter<Triple<String, String, Long>, ViewHolder> {
        private long selectedId;

        public MemberAdapter(Activity context, long select) {
            // Starts with an empty list; onCreate supplies the members through setItems.
            super(context, R.layout.work_member_item, CollectionsKt.emptyList());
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
            Intrinsics.checkNotNullParameter(view, "view");
            return new ViewHolder(view);
        }

        @Override
        public void bindView(Triple<String, String, Long> data, int position, ViewHolder vh) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(vh, "vh");
            CircleImageView header = vh.getHeader();
            Intrinsics.checkNotNullExpressionValue(header, "vh.header");
            AgsExtKt.loadImage(header, data.getFirst());
            vh.getName().setText(data.getSecond());
            // A row is checked only when its id equals selectedId, so -1 checks no row unless a
            // member has id -1.
            vh.getCheckBox().setChecked(((Number) data.getThird()).longValue() == this.selectedId);
        }
    }
}
