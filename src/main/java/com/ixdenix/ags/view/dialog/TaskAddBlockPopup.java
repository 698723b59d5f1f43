/*
 * Lists task blocks in a bottom sheet so the user can remove entries before finishing. The
 * constructor copies the passed list into blocks. Delete clicks remove from blocks, invalidate the
 * adapter and update the count label, while the caller's list, kept as block, is not changed by
 * these deletions. Closing the sheet, including through the complete button, runs the onComplete
 * callback, which can read the edited result from getBlocks.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.device.AgsExtKt;
import com.ixdenix.ags.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.widget.BaseListAdapter;
import com.ixdenix.ags.model.TaskBlock;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public final class TaskAddBlockPopup extends BottomPopupView {

    private BlockAdapter adapter;
    private List<TaskBlock> block;
    /**
     * Working copy that delete clicks edit; block keeps the caller's original list.
     */
    private final List<TaskBlock> blocks;
    private final Function0<Unit> onComplete;

    public TaskAddBlockPopup(Context context, List<TaskBlock> block, Function0<Unit> complete) {
        super(context);

        this.block = block;
        this.onComplete = complete;
        this.blocks = new ArrayList<>();
        blocks.addAll(block);
    }

    public List<TaskBlock> getBlock() {
        return this.block;
    }

    public List<TaskBlock> getBlocks() {
        return this.blocks;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_task_list;
    }

    @Override
    protected void onCreate() {
        adapter = new BlockAdapter(getContext());

        ListView listView = (ListView) findViewById(R.id.lvList);
        listView.setEmptyView(findViewById(R.id.ivEmpty));

        ((ListView) findViewById(R.id.lvList)).setAdapter(adapter);
        // The adapter is created empty and receives the working list here. The count label shows
        // the size, or nothing when the list is empty, in which case the empty view is shown
        // instead.
        adapter.setItems(blocks);

        setNumText(blocks.size());

        ((LinearLayout) findViewById(R.id.btnComplete)).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onDismiss() {
        // Runs on every dismissal, so the callback sees the list after all deletions.
        onComplete.invoke();
    }

    public void setBlock(List<TaskBlock> block) {
        this.block = block;
    }

    private final class BlockAdapter extends BaseListAdapter<TaskBlock, BlockViewHolder> {

        public BlockAdapter(Context context) {
            super(context, R.layout.item_task_block, new ArrayList<>());
        }

        @Override
        public BlockViewHolder createViewHolder(View view) {
            return new BlockViewHolder(view);
        }

        @Override
        public void bindView(TaskBlock data, int position, BlockViewHolder vh) {
            vh.blockNameView.setText(data.getBlocks().getBlockName());
            vh.regionNameView.setText(data.getBlocks().getRegionName());
            vh.blockNumView.setText(data.getBlocks().getBlockNum());
            vh.areaView.setText(AgsExtKt.formatEstimate(TaskAddBlockPopup.this.getContext(), data.getBlocks().getArea()));
            vh.createTimeView.setText(AgsExtKt.formatDate(data.getBlocks().getCreateTime()));

            // Stores the row index on every bind, so the delete click removes the entry this row
            // currently shows.
            vh.setPosition(position);
        }
    }

    private final class BlockViewHolder {

        private final TextView blockNameView;
        private final TextView regionNameView;
        private final TextView blockNumView;
        private final TextView areaView;
        private final TextView createTimeView;

        /**
         * Stays -1 until the first bind sets the row index.
         */
        private int position = -1;

        public BlockViewHolder(View view) {
            blockNameView = view.findViewById(R.id.tvBlockName);
            regionNameView = view.findViewById(R.id.tvRegionName);
            blockNumView = view.findViewById(R.id.tvBlockNum);
            areaView = view.findViewById(R.id.tvArea);
            createTimeView = view.findViewById(R.id.tvCreateTime);

            view.findViewById(R.id.ivDelete).setOnClickListener(this::onDeleteClick);
        }

        private void onDeleteClick(View v) {
            // Removes by index, so deleting row 0 of three turns the former rows 1 and 2 into 0
            // and 1. The adapter is then invalidated so the list redraws with the shifted indices.
            getBlocks().remove(this.position);
            adapter.notifyDataSetInvalidated();

            setNumText(getBlocks().size());
        }

        public TextView getBlockNameView() {
            return blockNameView;
        }

        public TextView getBlockNumView() {
            return blockNumView;
        }

        public TextView getAreaView() {
            return areaView;
        }

        public TextView getCreateTimeView() {
            return createTimeView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public TextView getRegionNameView() {
            return regionNameView;
        }
    }

    /**
     * Shows a blank label rather than 0 when nothing is left.
     */
    private void setNumText(int num) {
        if (num > 0) {
            ((TextView) findViewById(R.id.tvNum)).setText(String.valueOf(num));
        } else {
            ((TextView) findViewById(R.id.tvNum)).setText("");
        }
    }
}
