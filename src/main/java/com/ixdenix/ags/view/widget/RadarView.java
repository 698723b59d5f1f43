/*
 * Draws two distance indicators as stroked concentric arcs around the view center. Arrow 1 uses
 * the 60°–120° arc, which is the bottom because Android arc angles run clockwise from three
 * o'clock, and arrow 2 uses the 240°–300° arc at the top. setValues stores a level and a distance
 * for each arrow and redraws only on change. onDraw colors the rings from those values and prints
 * each distance in meters, while onLayout sizes the four rings, the stroke and the text from the
 * view's smaller side.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {

    private final RectF outerRect = new RectF();
    private final RectF middleRect = new RectF();
    private final RectF innerRect = new RectF();
    private final RectF centerRect = new RectF();

    /**
     * Half of the smaller side, replaced by onLayout; the default 30 lasts only until the first
     * layout.
     */
    private float radius = 30;

    private float value2 = 18; // 箭头2距离值
    private float value1 = 18; // 箭头1距离值
    private int level2 = 0; // 箭头2响应级别
    private int level1 = 0; // 箭头1响应级别

    private Paint strokePaint; // 画笔
    private Paint textPaint;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Distances below 2 keep one decimal and larger ones are rounded to whole numbers, so 1.46
     * gives "1.5" and 7.6 gives "8"; String.format uses the default locale, so the decimal
     * separator follows it.
     */
    private String formatValue(Float v) {
        if (v.floatValue() < 2) {
            return String.format("%.1f", v);
        }
        return String.format("%d", Math.round(v));
    }


    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
    }

    public void setValues(
            int l2, float v2,
            int l1, float v1
    ) {
        // Redraws only when a value actually changed; a NaN distance always counts as changed
        // because NaN != NaN.
        if (l2 != level2 || v2 != value2 || l1 != level1 || v1 != value1) {
            value2 = v2;
            level2 = l2;
            value1 = v1;
            level1 = l1;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;

        // Levels other than 2 are colored by distance: above 16 all rings are green; from 12 up to
        // 16 the outer two rings are yellow and the inner one green; at 12 or below the outer two
        // are red and the inner one yellow. For example, level 1 with distance 14 gives yellow
        // outer rings with green inner and center arcs.
        if (level1 > 0) { // 0 不响应 1 响应 2 报警

            if (level1 == 2) { // 红
                strokePaint.setColor(Color.RED);
                c.drawArc(outerRect, 60, 60, false, strokePaint);
                c.drawArc(middleRect, 60, 60, false, strokePaint);
                c.drawArc(innerRect, 60, 60, false, strokePaint);
            } else if (value1 > 16) { // 绿
                strokePaint.setColor(Color.GREEN);
                c.drawArc(outerRect, 60, 60, false, strokePaint);
                c.drawArc(middleRect, 60, 60, false, strokePaint);
                c.drawArc(innerRect, 60, 60, false, strokePaint);
            } else {
                if (value1 > 12) {// 黄 绿
                    strokePaint.setColor(Color.YELLOW);
                    c.drawArc(outerRect, 60, 60, false, strokePaint);
                    c.drawArc(middleRect, 60, 60, false, strokePaint);
                    strokePaint.setColor(Color.GREEN);
                } else { // 红 黄
                    strokePaint.setColor(Color.RED);
                    c.drawArc(outerRect, 60, 60, false, strokePaint);
                    c.drawArc(middleRect, 60, 60, false, strokePaint);
                    strokePaint.setColor(Color.YELLOW);
                }

                // The inner ring uses the second color set in the branch just above.
                c.drawArc(innerRect, 60, 60, false, strokePaint);
            }

            // The center arc reuses whatever color the paint holds last, so it always matches the
            // inner ring.
            c.drawArc(centerRect, 60, 60, false, strokePaint);

            String text = formatValue(value1) + "m";
            float w = textPaint.measureText(text);
            // The text is centered horizontally by its measured width, and its baseline sits 3/5
            // of radius below center; with radius 100 that is 60 px down, inside the lower arcs.
            c.drawText(text, centerX - w / 2f, centerY + 3f * radius / 5f, textPaint);
        }

        // Arrow 2 follows the same color rules on the upper 240°–300° arc.
        if (level2 > 0) { // 0 不响应 1 响应 2 报警
            if (level2 == 2) { // 红
                strokePaint.setColor(Color.RED);
                c.drawArc(outerRect, 240, 60, false, strokePaint);
                c.drawArc(middleRect, 240, 60, false, strokePaint);
                c.drawArc(innerRect, 240, 60, false, strokePaint);
            } else if (value2 > 16) { // 绿
                strokePaint.setColor(Color.GREEN);

                c.drawArc(outerRect, 240, 60, false, strokePaint);
                c.drawArc(middleRect, 240, 60, false, strokePaint);
                c.drawArc(innerRect, 240, 60, false, strokePaint);
            } else {
                if (value2 > 12) { // 黄 绿
                    strokePaint.setColor(Color.YELLOW);
                    c.drawArc(outerRect, 240, 60, false, strokePaint);
                    c.drawArc(middleRect, 240, 60, false, strokePaint);
                    strokePaint.setColor(Color.GREEN);
                } else { // 红 黄
                    strokePaint.setColor(Color.RED);
                    c.drawArc(outerRect, 240, 60, false, strokePaint);
                    c.drawArc(middleRect, 240, 60, false, strokePaint);
                    strokePaint.setColor(Color.YELLOW);
                }

                c.drawArc(innerRect, 240, 60, false, strokePaint);
            }

            c.drawArc(centerRect, 240, 60, false, strokePaint);

            String text = formatValue(value2) + "m";
            float w = textPaint.measureText(text);
            // The baseline sits 2/5 of radius above center; since the text size is radius/5, this
            // label spans roughly 3/5 to 2/5 above center, mirroring the lower label.
            c.drawText(text, centerX - w / 2f, centerY - 2f * radius / 5f, textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // For a 200×300 layout, radius is 100 and the ring step is 20, giving ring half-widths of
        // 80, 60, 40 and 20, a stroke of 10 and a text size of 20.
        float r = (width > height ? height : width) / 2f;
        radius = r;

        r /= 5f;
        float cx = width / 2f;
        float cy = height / 2f;

        outerRect.left = cx - 4f * r;
        outerRect.top = cy - 4f * r;
        outerRect.right = cx + 4f * r;
        outerRect.bottom = cy + 4f * r;

        middleRect.left = cx - 3f * r;
        middleRect.top = cy - 3f * r;
        middleRect.right = cx + 3f * r;
        middleRect.bottom = cy + 3f * r;

        innerRect.left = cx - 2f * r;
        innerRect.top = cy - 2f * r;
        innerRect.right = cx + 2f * r;
        innerRect.bottom = cy + 2f * r;

        centerRect.left = cx - r;
        centerRect.top = cy - r;
        centerRect.right = cx + r;
        centerRect.bottom = cy + r;

        // A stroke of radius/10 is half the ring spacing, so neighbouring rings never overlap, and
        // the outer ring's edge (4/5 radius plus half a stroke) stays inside the view.
        strokePaint.setStrokeWidth(radius / 10f);

        textPaint.setTextSize(radius / 5f);
    }
}
