/*
 * Draws a horizontal battery icon with an outlined body, a solid tip on the left and a fill bar
 * whose length follows a percentage level. onLayout computes all three rectangles from the view
 * size and onDraw paints them. setBattery redraws only when the level actually changes.
 */
package com.ixdenix.api.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.ixdenix.ags.R;

public final class BatteryView extends View {
	private final Paint paint;

	/**
	 * Percentage that starts at 100; it scales the fill bar, and a value of 30 or below turns the
	 * bar red.
	 */
	private int level;

	private final Rect outlineRect;

	private final Rect fillRect;

	private final Rect tipRect;

	private int batteryColor;

	private int batteryWidth;

	public BatteryView(Context context , AttributeSet attrs) {
		super(context , attrs);
		this.paint = new Paint();
		this.level = 100;
		this.outlineRect = new Rect();
		this.fillRect = new Rect();
		this.tipRect = new Rect();
		initAttrs(attrs , 0);
	}

	private final void initAttrs(AttributeSet attrs , int defStyleAttr) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs , R.styleable.BatteryView , defStyleAttr , 0);
			this.batteryColor = ta.getColor(R.styleable.BatteryView_batteryColor , 0);
			ta.recycle();
		}
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(4.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(this.batteryColor);
		canvas.drawRect(this.outlineRect , this.paint);
		this.paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(this.tipRect , this.paint);
		// -65536 is opaque red as an Android color int; it is used for levels of 30 and below.
		this.paint.setColor(this.level > 30 ? this.batteryColor : -65536);
		float percent = ((float) this.level) / 100.0f;
		if (percent > 0.0f) {
			Rect fill = this.fillRect;
			// The fill grows leftward from its fixed right edge, so a lower level leaves its gap
			// next to the tip.
			fill.left = (int) (((float) fill.right) - (((float) this.batteryWidth) * percent));
			canvas.drawRect(fill , this.paint);
		}
	}

	@Override
	protected void onLayout(boolean changed , int l , int t , int r , int b) {
		super.onLayout(changed , l , t , r , b);
		int width = r - l;
		int height = b - t;
		// Worked example for a 60×30 view: tipHeight is 10 and tipWidth 3 is raised to the minimum
		// of 4. The outline then spans 6..58 by 2..28 and the tip 0..5 by 10..20. fill.right is 53
		// and batteryWidth is 53-3-4-4 = 42, so a full level puts fill.left at 11.
		int tipHeight = height / 3;
		int tipWidth = tipHeight / 3;
		if (tipWidth < 4) {
			tipWidth = 4;
		}
		Rect outline = this.outlineRect;
		outline.top = 2;
		outline.bottom = height - 2;
		outline.right = width - 2;
		outline.left = tipWidth + 2;
		Rect tip = this.tipRect;
		int i = (height - tipHeight) / 2;
		tip.top = i;
		tip.bottom = i + tipHeight;
		tip.left = 0;
		tip.right = tipWidth + 1;
		Rect fill = this.fillRect;
		fill.top = 7;
		fill.bottom = (height - 3) - 4;
		fill.right = (width - 4) - 3;
		this.batteryWidth = fill.right - 3;
		this.batteryWidth -= 4;
		this.batteryWidth -= tipWidth;
	}

	public final void setBattery(int percent) {
		if (this.level != percent) {
			this.level = percent;
			invalidate();
		}
	}

	static {
		new Companion(null);
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
