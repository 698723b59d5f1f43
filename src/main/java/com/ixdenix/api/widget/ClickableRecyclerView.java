/*
 * Adds AdapterView-style item click and long-click callbacks to a RecyclerView. As each child is
 * attached, a child without a click listener gets this view as its click and long-click handler,
 * and a child without a background gets the theme's selectable item background. The handlers find
 * the child's adapter position and pass it to whichever listener is set.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ClickableRecyclerView extends RecyclerView implements View.OnClickListener, View.OnLongClickListener {
    private AdapterView.OnItemClickListener   onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public ClickableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves selectableItemBackground through the theme, reads the drawable at index 0 of the
     * resulting styled attributes, and sets it as the background.
     */
    private void setDefaultBackground(@NonNull View view) {
        TypedValue value = new TypedValue();
        Context context = getContext();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        int[] attrs = new int[] {android.R.attr.selectableItemBackground};
        TypedArray ta = context.getTheme().obtainStyledAttributes(value.resourceId, attrs);
        Drawable drawable = ta.getDrawable(0);
        view.setBackground(drawable);
        ta.recycle();
    }

    // gives each child view the item click handling and a default selectable background
    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        // A child whose adapter already set a click listener keeps it, and this view gives it no
        // long-click handling either.
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(this);
            child.setOnLongClickListener(this);
        }
        if (child.getBackground() == null) {
            setDefaultBackground(child);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        if (onItemClickListener != null) {
            // A negative position means the view has no adapter position, so the click is dropped.
            // AdapterView listeners normally get a parent and an item id; here the parent is
            // always null and the id is always 0.
            int position = getChildAdapterPosition(v);
            if (position >= 0) {
                onItemClickListener.onItemClick(null, v, position, 0L);
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View v) {
        if (onItemLongClickListener != null) {
            int position = getChildAdapterPosition(v);
            if (position >= 0) {
                // The listener's result decides whether the long press is consumed; with no
                // listener or no position, false lets it go unhandled.
                return onItemLongClickListener.onItemLongClick(null, v, position, 0L);
            }
        }
        return false;
    }

    /**
     * May be changed or set to null at any time. Children that are already hooked still count as
     * clickable but do nothing while no listener is set.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
