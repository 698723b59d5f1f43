/*
 * List of flyers from which one is picked and returned to the caller. Pages are loaded through
 * TicketApi.DroneApi.fetchFlyers and shown by FlyerAdapter. Tapping a row stores its position and
 * item and refreshes the list so only that row is checked. The confirm button returns the chosen
 * user id and group id as result extras, with -1 standing for no group, and does nothing while no
 * flyer is chosen.
 */
package com.ixdenix.ags.view.activity.drones;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ixdenix.ags.model.DroneOper;
import com.ixdenix.ags.repo.remote.TicketApi;
import com.ixdenix.ags.view.activity.BaseActivity;
import com.ixdenix.ags.view.activity.RefreshListActivity;
import app.device.AgsExtKt;
import app.widget.BaseListAdapter;
import com.ixdenix.api.widget.CircleImageView;
import com.ixdenix.ags.R;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class FlyerListActivity extends RefreshListActivity {

    private DroneOper selectedFlyer;
    /**
     * -1 matches no row position, so no row is checked until one is selected.
     */
    private int selectedIndex = -1;
    private HashMap viewCache;

    public FlyerListActivity() {
        super(R.layout.activity_refresh_simple_list);
    }

    @Override
    public BaseAdapter createAdapter(List dataSet) {
        String emplyee = getString(R.string.assign_drone_emplyee);
        String teamMember = getString(R.string.assign_drone_team_member);
        return new FlyerAdapter(this, emplyee, teamMember, dataSet);
    }

    /**
     * The complete callback is passed into the API request, which is then handed to fetchFlyers.
     */
    @Override
    public void loadFlyers(int page, int limit, Function2 complete) {
        fetchFlyers(TicketApi.DroneApi.fetchFlyers(page, limit, complete));
    }

    public void selectFlyer(int index, DroneOper item) {
        this.selectedIndex = index;
        this.selectedFlyer = item;
        // Rebinds the rows so bindView moves the check mark to the new position.
        this.refreshList();
    }

    @Override
    public void selectFlyer(int index, Object item) {
        // Untyped entry point from the base list class; the item is cast to DroneOper, so an item
        // of any other type throws ClassCastException.
        selectFlyer(index, (DroneOper) item);
    }

    /**
     * Same per-id view cache as in DistributeFlyerActivity: the first lookup is stored and reused.
     */
    public View findChildView(int id) {
        if (this.viewCache==null) {
            this.viewCache = new HashMap();
        }
        View view;
        View cached = (View) this.viewCache.get(id);
        if (cached==null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        } else {
            view = cached;
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) this.findChildView(R.id.act_title)).setText(R.string.flyer_list_title);
        ((Button) this.findChildView(R.id.main_button)).setText(R.string.sure);
        ((Button) this.findChildView(R.id.main_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                DroneOper oper = FlyerListActivity.this.getSelectedFlyer();
                if (oper!=null) {
                    BaseActivity activity = FlyerListActivity.this;
                    Object[] extras = new Object[4];
                    extras[0] = "extra_user_id";
                    extras[1] = oper.getUserId();
                    extras[2] = "extra_group_id";
                    Long groupId = oper.getGroupId();
                    // A null group is sent as -1, the value DistributeFlyerActivity reads as no
                    // group.
                    extras[3] = groupId!=null ? groupId : Long.valueOf(-1L);
                    // -1 is the value of Activity.RESULT_OK; the extras array alternates keys and
                    // values.
                    activity.finishWithResult(-1, extras);
                }
            }
        });
    }

    public final DroneOper getSelectedFlyer() {
        return this.selectedFlyer;
    }

    /**
     * Holds the four child views of one item_flyer row, looked up once when the holder is created.
     */
    private static final class ViewHolder {

        private final CircleImageView header;
        private final TextView identify;
        private final TextView name;
        private final CheckedTextView select;

        public ViewHolder(View view) {
            this.header = (CircleImageView) view.findViewById(R.id.header);
            this.name = (TextView) view.findViewById(R.id.name);
            this.identify = (TextView) view.findViewById(R.id.identyfy);
            this.select = (CheckedTextView) view.findViewById(R.id.select);
        }

        public final CircleImageView getHeader() {
            return this.header;
        }

        public final TextView getIdentify() {
            return this.identify;
        }

        public final TextView getName() {
            return this.name;
        }

        public final CheckedTextView getSelect() {
            return this.select;
        }
    }

    /**
     * Binds each DroneOper to a row and reads the enclosing activity's selectedIndex to decide the
     * check mark.
     */
    private final class FlyerAdapter extends BaseListAdapter<DroneOper, ViewHolder> {

        private final String employeeLabel;
        private final String teamMemberLabel;

        public FlyerAdapter(Context context, String emplyee, String teamMember, List<DroneOper> data) {
            super(context, R.layout.item_flyer, data);
            this.employeeLabel = emplyee;
            this.teamMemberLabel = teamMember;
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void bindView(DroneOper data, int position, ViewHolder viewHolder) {
            CircleImageView header = viewHolder.getHeader();
            AgsExtKt.loadImage(header, data.getUserHeadUrl());
            TextView name = viewHolder.getName();
            name.setText(data.getUsername());
            TextView identify;
            String label;
            // The label depends on the group id: null or 0 gives the team member text, any other
            // value the employee text, e.g. group 5 shows the employee label.
            if (data.getGroupId()!=null) {
                Long groupId = data.getGroupId();
                if (groupId==null||groupId.longValue()!=0L) {
                    identify = viewHolder.getIdentify();
                    label = employeeLabel;
                } else {
                    identify = viewHolder.getIdentify();
                    label = teamMemberLabel;
                }
            } else {
                identify = viewHolder.getIdentify();
                label = teamMemberLabel;
            }
            identify.setText(label);
            CheckedTextView select = viewHolder.getSelect();
            // Only the row whose position equals selectedIndex is checked; with -1 none is.
            select.setChecked(selectedIndex==position);
        }
    }
}
