/*
 * Fills a translucent yellow isosceles triangle with its apex at the top center and its base along
 * the bottom edge, rebuilding the path on every layout.
 */
package app.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class TriangleView extends View {
    private Path path = new Path();
    private Paint paint;

    /**
     * 注意：这里只有一个参数，当你在XML中使用时会导致报错！
     */
    public TriangleView(Context context) {
        super(context);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.FILL); // 绘制实心
        paint.setColor(Color.argb(100, 255, 255, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }

    /**
     * Rebuilds the path from the new bounds. Example: 200×100 gives (0,100) → (100,0) → (200,100).
     * The path is in local coordinates, so left and top only serve to compute the size.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int w = right - left;
        int h = bottom - top;

        float middleX = w / 2F;
        int middleY = 0;

        int leftX = 0;
        int leftY = h;

        int rightX = w;
        int rightY = h;

        path.reset();
        path.moveTo(leftX, leftY); // 将Path对象移动到 等腰三角形的左下角
        // 进行路径描绘
        path.lineTo(middleX, middleY);
        path.lineTo(rightX, rightY);
        path.close(); // 封闭绘制区域（会将绘制区域的首尾连接）

    }
}
