/*
 * Lays out its children left to right in rows, starting a new row when the next child would pass
 * the right padding, unless single-line mode is on. onMeasure walks the children with the same
 * wrapping rule to find the widest row and the bottom of the last child, then clamps both through
 * do_. onLayout repeats the walk with real bounds, mirrors positions for right-to-left layouts,
 * counts rows into this_ and tags each child with its zero-based row index, which if_ reads back.
 * Item and line spacing come from XML attributes in the constructor or from the protected setters,
 * and each pass reads the current values.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.ixdenix.ags.R;

public class v_2 extends ViewGroup {
    /**
     * Row count from the most recent onLayout: 0 with no children, otherwise 1 plus one for each
     * wrap.
     */
    private int this_;
    /**
     * Vertical gap in pixels added between rows; 0 when the attribute is absent.
     */
    private int case_; 
    /**
     * Horizontal gap in pixels added after every visible child, including the last one in a row.
     */
    private int else_; 
    /**
     * When true, measure and layout never wrap, so all visible children share one row even past
     * the available width.
     */
    private boolean goto_ = false; 

    public v_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0); 
    }

    public v_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new_(context, attrs);
    }

    // Resolves the measured size against the size and mode of the measure spec.
    private static int do_(int spec, int mode, int measuredSize) {
        // For example, a measured 420 gives 300 under AT_MOST 300, 300 under EXACTLY 300, and 420
        // under UNSPECIFIED.
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(measuredSize, spec);
            case MeasureSpec.EXACTLY:
                return spec;
            default:
                return measuredSize;
        }
    }

    private void new_(Context context, AttributeSet attrs) {
        // Both spacings are read as pixel sizes with a default of 0, and the pooled TypedArray is
        // recycled once both are read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        case_ = a.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        else_ = a.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
        a.recycle();
    }

    /**
     * onMeasure checks single-line mode through this method, while onLayout reads the field
     * directly.
     */
    public boolean for_() {
        return goto_;
    }

    protected int getItemSpacing() {
        return else_;
    }

    protected int getLineSpacing() {
        return case_;
    }

    /**
     * Only meaningful after a layout pass; before the first one it is 0.
     */
    protected int getRowCount() {
        return this_;
    }

    /**
     * Returns the row stored by onLayout, or -1 when the tag is missing or not an Integer, as
     * before the first layout; GONE children are tagged -1 too.
     */
    public int if_(View child) {
        Object rowIndex = child.getTag(R.id.row_index_key);
        if (!(rowIndex instanceof Integer)) {
            return -1;
        }

        return (Integer) rowIndex;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children nothing is placed and the row count resets to 0.
        if (getChildCount() == 0) {
            this_ = 0;
            return;
        }

        this_ = 1;

        final boolean isRtl = ViewCompat.getLayoutDirection(this)
                == ViewCompat.LAYOUT_DIRECTION_RTL;
        // Padding is resolved to start and end so the walk runs in start-relative coordinates and
        // is mirrored afterwards for RTL.
        final int paddingStart = isRtl ? getPaddingRight() : getPaddingLeft();
        final int paddingEnd = isRtl ? getPaddingLeft() : getPaddingRight();
        final int width = right - left;
        // Right limit of a row in start-relative coordinates.
        final int widthBeforePadding = width - paddingEnd;
        int startPosition = paddingStart;
        int top2 = getPaddingTop();
        // Bottom edge of the last laid out child; the next row starts below it.
        int bottom2 = top2;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // GONE children take no space and get row -1, so if_ reports them as unplaced.
            if (child.getVisibility() == View.GONE) {
                child.setTag(R.id.row_index_key,  -1);
                continue;
            }

            int startMargin = 0;
            int endMargin = 0;
            LayoutParams childLayoutParams = child.getLayoutParams();
            if (childLayoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
                startMargin = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                endMargin = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
            }

            int childStartPosition = startPosition + startMargin;
            int childEndPosition = childStartPosition + child.getMeasuredWidth();
            // Example with zero padding and margins, width 300, item spacing 8 and children 100
            // wide: the first two sit at 0-100 and 108-208, the third would end at 316 > 300, so
            // it moves to a new row at the last child's bottom plus line spacing and the count
            // becomes 2.
            if (!goto_ && childEndPosition > widthBeforePadding) {
                top2 = bottom2 + case_; 
                startPosition = paddingStart;
                this_ += 1;
            }

            // Stored zero-based, so the first row is 0.
            child.setTag(R.id.row_index_key, this_ - 1);

            final int left2 = startPosition + startMargin;
            final int right2 = left2 + child.getMeasuredWidth();
            bottom2 = top2 + child.getMeasuredHeight();

            // Mirrors the start-relative span against the end limit; with a limit of 300 a child
            // spanning 0-100 is laid out at 200-300.
            if (isRtl) {
                child.layout(widthBeforePadding - right2, top2, widthBeforePadding - left2, bottom2);
            } else {
                child.layout(left2, top2, right2, bottom2);
            }

            // Advances the cursor past both margins, the width and the item spacing; the next
            // child's start margin is added on top of this.
            startPosition =
                    startMargin + endMargin + startPosition + child.getMeasuredWidth() + else_;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An UNSPECIFIED width gives no limit, so no child wraps in that mode.
        final int sizeBeforePadding = widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST
                ? widthSize : Integer.MAX_VALUE;

        int rowStart = getPaddingLeft();
        int rowTop = getPaddingTop();

        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int sizeAfterPadding = sizeBeforePadding - paddingRight;
        // Bottom edge of the last measured child.
        int maxChildHeight = rowTop;
        int measuredWidth = 0;
        int measuredHeight;
        ViewGroup.LayoutParams childLayoutParams;
        boolean newLine;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Children are measured with this view's own specs so their widths are known before
            // the wrap check.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childLayoutParams = child.getLayoutParams();
            int startMargin = 0;
            int endMargin = 0;
            if (childLayoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childLayoutParams;
                startMargin = marginLayoutParams.leftMargin;
                endMargin = marginLayoutParams.rightMargin;
            }

            int rowStartWithMargin = rowStart + startMargin;
            int childEndPosition = rowStartWithMargin + child.getMeasuredWidth();
            newLine = childEndPosition > sizeAfterPadding;
            // The wrapped child's end is recomputed from the left padding so measuredWidth counts
            // it at its position in the new row.
            if (newLine && !for_()) {
                rowStart = getPaddingLeft();
                rowTop = maxChildHeight + case_;
                childEndPosition = rowStart + startMargin + child.getMeasuredWidth();
            }

            rowStart += startMargin + endMargin + child.getMeasuredWidth() + else_;
            // measuredWidth keeps the largest child end seen, which is the right edge of the
            // widest row.
            if (childEndPosition > measuredWidth) {
                measuredWidth = childEndPosition;
            }
            maxChildHeight = rowTop + child.getMeasuredHeight();
            // Only the last child's end margin is added to the width.
            if (i == getChildCount() - 1) {
                measuredWidth += endMargin;
            }
        }

        // Right and bottom padding close the content box before do_ clamps each axis to its spec.
        measuredWidth += paddingRight;
        measuredHeight = maxChildHeight + paddingBottom;

        setMeasuredDimension(
                do_(widthSize, widthMode, measuredWidth),
                do_(heightSize, heightMode, measuredHeight));
    }

    /**
     * Like the other setters, this only stores the value; the next onMeasure and onLayout pick it
     * up.
     */
    protected void setItemSpacing(int itemSpacing) {
        this.else_ = itemSpacing;
    }

    protected void setLineSpacing(int lineSpacing) {
        this.case_ = lineSpacing;
    }

    public void setSingleLine(boolean singleLine) {
        this.goto_ = singleLine;
    }
}
