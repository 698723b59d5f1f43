/*
 * Draws a separator line between adjacent RecyclerView items, using the drawable from the theme's
 * listDivider attribute or one passed to setDivider. getItemOffsets adds a gap below each item in
 * a vertical list, or to its right in a horizontal one, sized to the drawable's intrinsic height
 * or width. onDraw then paints the drawable inside that gap. The orientation given to the
 * constructor chooses which pair of behaviours applies. With no drawable, no space is added and
 * nothing is drawn.
 */
package divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * Reused for every child's bounds in each draw pass, so no Rect is allocated per item.
     */
    private final Rect bounds = new Rect();

    private int orientation;

    public DividerItemDecoration(Context context, int orientation)
    {
        TypedArray a = context.obtainStyledAttributes(ATTRS);

        divider = a.getDrawable(0);

        if (divider == null)
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");

        a.recycle();
        setOrientation(orientation);
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent)
    {
        // The save/restore pair keeps the padding clip set below from affecting later drawing on
        // the same canvas.
        canvas.save();
        int top, bottom;

        if (parent.getClipToPadding())
        {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        }
        else
        {
            top = 0; bottom = parent.getHeight();
        }

        int childCount = parent.getChildCount();

        // The second condition stops the loop before the last attached child, so no line follows
        // the final visible item.
        for (int i = 0; i < childCount && i != childCount - 1; i++)
        {
            var child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            int right = bounds.right + Math.round(child.getTranslationX());
            // The line sits at the item's right edge, inside the space getItemOffsets added there;
            // adding translationX keeps it following items while they animate.
            int left = right - divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent)
    {
        canvas.save();
        int left, right;

        if (parent.getClipToPadding())
        {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        }
        else
        {
            left = 0; right = parent.getWidth();
        }

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount && i != childCount - 1; i++)
        {
            var child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Example: a decorated bottom of 200, a translationY of 0 and a drawable height of 2
            // give a line from y 198 to 200, which is exactly the gap added below this item.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            int top = bottom - divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }

    public void setDivider(Drawable divider)
    {
        if (divider == null)
            throw new IllegalArgumentException("Drawable cannot be null.");

        this.divider = divider;
    }

    public void setOrientation(int orientation)
    {
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }

        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // Drawing needs both a layout manager and a drawable; the constructor leaves the drawable
        // null when the theme lacks listDivider.
        if (parent.getLayoutManager() == null || divider == null)
            return;

        // A vertical list stacks its items, so the separators run horizontally, and a horizontal
        // list gets vertical ones.
        if (orientation == RecyclerView.VERTICAL)
            drawHorizontalDividers(c, parent);
        else
            drawVerticalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (divider == null)
        {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // The gap is added to every item, including the last, while lines are drawn only between
        // items.
        if (orientation == RecyclerView.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
}
