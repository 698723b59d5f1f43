/*
 * Base ListView adapter that reuses row views through a holder kept in each view's tag. Subclasses
 * build the holder from a freshly inflated row and fill it in for each item.
 */
package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T, H> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    /**
     * Must be non-null, since getCount and getItem call into it directly; setItems replaces the
     * reference rather than copying it.
     */
    private List<? extends T> items;

    public BaseListAdapter(Context ctx, int layoutId, List<? extends T> items) {
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(ctx);
        this.items = items;
    }

    public abstract H createViewHolder(View v);

    public abstract void bindView(T item, int pos, H holder);

    public final List<T> getItems() {
        // Returns the same list the adapter reads, not a copy.
        return (List<T>) items;
    }

    public final void setItems(List<? extends T> v) {
        items = v;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // A recycled row already carries its holder, so createViewHolder runs once per inflated
        // row while bindView runs on every call.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            convertView.setTag(createViewHolder(convertView));
        }
        bindView(item, position, (H) convertView.getTag());
        return convertView;
    }
}
