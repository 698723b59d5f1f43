/*
 * Base RecyclerView adapter with a single row layout: onCreateViewHolder inflates it and lets the
 * subclass wrap it, and onBindViewHolder passes the item at each position to bindItem. The list
 * starts empty, so nothing is shown until setItems is called.
 */
package app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final int layoutId;
    private List<? extends T> items;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
        items = CollectionsKt.emptyList();
    }

    public abstract VH createHolder(View view);

    public abstract void bindItem(VH holder, T item);

    public final List<T> getItems() {
        return (List<T>) items;
    }

    public final void setItems(List<? extends T> v) {
        // Any swap redraws every row through notifyDataSetChanged, with no per-item change
        // tracking.
        items = v;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder, items.get(position));
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false
                );
        return createHolder(v);
    }
}
