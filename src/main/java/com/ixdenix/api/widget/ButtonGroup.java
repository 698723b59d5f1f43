/*
 * Segmented selector that draws one equal-width cell per entry in ids and titles and tracks the
 * selected id. onLayout divides the width among the cells and onDraw paints them from left to
 * right. Taps go through a GestureDetector to handleTap, which selects the cell under the x
 * coordinate and notifies the listener. setChoice and setItems change the selection without
 * calling the listener.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixdenix.ags.R;

public final class ButtonGroup extends View {
	private GestureDetector detector;

	private float textBaseline;

	/**
	 * Holds an id from ids, not an index; the cell whose id matches it is drawn highlighted.
	 */
	private int selected;

	/**
	 * Zero means outline mode, where the whole group gets one rounded outline and lines separate
	 * the unselected cells; any other color fills each unselected cell.
	 */
	private int fillColor;

	/**
	 * Stays -1 until the first layout; setItems checks this to skip measuring before the view has
	 * a width.
	 */
	private float itemWidth;

	private int[] ids;

	private String[] titles;

	private final Paint strokePaint;

	private final Paint textPaint;

	private int textColor;

	private int selectedTextColor;

	private int strokeColor;

	private float textSize;

	private final RectF rect;

	private OnSelectListener listener;

	public interface OnSelectListener {
		void onSelect(ButtonGroup v, int choice);
	}

	public ButtonGroup(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.selected = 1;
		this.itemWidth = -1.0f;
		this.ids = new int[]{1, 2, 3};
		this.titles = new String[]{"P1", "P2", "P3"};
		this.strokePaint = new Paint();
		this.textPaint = new Paint();
		this.textColor = -16777216;
		this.selectedTextColor = -1;
		this.strokeColor = -16777216;
		this.textSize = 40.0f;
		this.rect = new RectF();
		initAttrs(ctx, attrs);
	}

	public final void setChoice(int choice) {
		this.selected = choice;
		invalidate();
	}

	public final void setOnSelectListener(OnSelectListener l) {
		this.listener = l;
	}

	private final void handleTap(float x, float y) {
		if (this.ids != null) {
			// Cell index from x: with width 300 and three ids, itemWidth is 100, so a tap at x 250
			// gives index 2 and selects ids[2]. Tapping the cell that is already selected does
			// nothing.
			int j = (int) (x / this.itemWidth);
			if (j >= 0 && j < this.ids.length && this.selected != this.ids[j]) {
				int i = this.ids[j];
				this.selected = i;
				OnSelectListener lis = this.listener;
				if (lis != null) {
					lis.onSelect(this , i);
				}
				invalidate();
			}
		}
	}

	private final void computeItemWidth(int width) {
		if (this.ids != null) {
			this.itemWidth = ((float) width) / ((float) this.ids.length);
			Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
			// Baseline that centers the text vertically from the paint's font metrics; it is
			// computed here because it depends on the view height.
			this.textBaseline = (getHeight() / 2) - fontMetrics.descent + ((fontMetrics.bottom - fontMetrics.top) / 2);
		}
	}

	// border < 0: first segment (left corners rounded), > 0: last segment (right corners rounded), 0: middle segment
	private final void drawSegment(Canvas canvas , RectF rect , float r , int border) {
		// Draws a rounded rectangle, then covers the inner side of an end cell with a square
		// rectangle r wide, so only its outer corners stay rounded. A middle cell is a plain
		// rectangle. Every side is inset by 1 pixel.
		if (border != 0) {
			Paint paint = this.strokePaint;
			float left = rect.left;
			float pad = 1;
			canvas.drawRoundRect(left + pad , rect.top , rect.right - pad , rect.bottom , r , r , paint);
			if (border < 0) {
				canvas.drawRect(((rect.right - r) - pad) , rect.top , rect.right - pad , rect.bottom , this.strokePaint);
				return;
			}
			canvas.drawRect(rect.left + pad , rect.top , rect.left + r + pad , rect.bottom , this.strokePaint);
			return;
		}
		Paint paint = this.strokePaint;
		float left = rect.left;
		float pad = 1;
		canvas.drawRect(left + pad , rect.top , rect.right - pad , rect.bottom , paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] ids;
		super.onDraw(canvas);
		String[] titles = this.titles;
		if (titles == null || (ids = this.ids) == null) {
			return;
		}
		// The corner radius is one third of the height.
		float r = ((float) getHeight()) / (float) 3;
		if (this.fillColor == 0) {
			this.rect.set((float) 0, (float) 0, (float) getWidth(), (float) getHeight());
			this.rect.inset(2, 2);
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setColor(this.strokeColor);
			canvas.drawRoundRect(this.rect, r, r, this.strokePaint);
			// Switching to FILL here makes drawSegment paint solid cells instead of outlines.
			this.strokePaint.setStyle(Paint.Style.FILL);
		}
		this.rect.set((float) 0, (float) 0, (float) getWidth(), (float) getHeight());
		int index = 0;
		for (String title : titles) {
			int next = index + 1;
			this.rect.right = this.rect.left + this.itemWidth;
			this.textPaint.setColor(this.textColor);
			int border = 0;
			// A single cell counts as the first, so only its left corners are rounded.
			if (index == 0) {
				border = -1;
			} else if (index == ids.length - 1) {
				border = 1;
			}
			if (ids[index] == this.selected) {
				this.strokePaint.setColor(this.strokeColor);
				drawSegment(canvas, this.rect, r, border);
				this.textPaint.setColor(this.selectedTextColor);
			} else {
				int fill = this.fillColor;
				if (fill != 0) {
					this.strokePaint.setColor(fill);
					drawSegment(canvas, this.rect, r, border);
				} else if (border != 1) {
					// In outline mode the separator goes on the right edge of each unselected cell
					// except the last.
					canvas.drawLine(this.rect.right, this.rect.top, this.rect.right, this.rect.bottom, this.strokePaint);
				}
			}
			float textWidth = this.textPaint.measureText(title);
			// Centers the title horizontally in its cell; rect.left then moves one cell width to
			// the right for the next title.
			canvas.drawText(title, ((this.itemWidth - textWidth) / 2) + this.rect.left, this.rect.top + this.textBaseline, this.textPaint);
			this.rect.left = this.rect.right;
			index = next;
		}
	}

	@Override
	protected void onLayout(boolean changed , int l , int t , int r , int b) {
		super.onLayout(changed, l, t, r, b);
		computeItemWidth(r - l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GestureDetector detector = this.detector;
		detector.onTouchEvent(event);
		// Returning true for every event keeps the whole gesture coming to this view, so the
		// detector can recognize the tap.
		return true;
	}

	public final void setItems(int current , int[] ids , String[] titles) {
		// Arrays of different lengths are ignored, which leaves the previous items and selection
		// in place.
		if (ids.length != titles.length) {
			return;
		}
		this.ids = ids;
		this.titles = titles;
		this.selected = current;
		if (this.itemWidth < 0.0f) {
			return;
		}
		computeItemWidth(getMeasuredWidth());
		invalidate();
	}

	private final void initAttrs(Context ctx , AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs , R.styleable.ButtonGroup , 0 , 0);
			this.selectedTextColor = ta.getColor(R.styleable.ButtonGroup_selectedTextColor , -1);
			this.strokeColor = ta.getColor(R.styleable.ButtonGroup_strokeColor , -16777216);
			this.fillColor = ta.getColor(R.styleable.ButtonGroup_fillColor , 0);
			this.textColor = ta.getColor(R.styleable.ButtonGroup_textColor , -16777216);
			this.textSize = ta.getDimension(R.styleable.ButtonGroup_textSize , 30.0f);
			ta.recycle();
		}
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setStrokeWidth(3.0f);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextSize(this.textSize);
		this.detector = new GestureDetector(ctx , new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				dispatchTap(ButtonGroup.this , e.getX() , e.getY());
				return super.onSingleTapUp(e);
			}
		});
	}

	public static final void dispatchTap(ButtonGroup group, float x, float y) {
		group.handleTap(x, y);
	}
}
