/*
 * Passes each fling's vertical velocity to the wheel's import_ method and returns true to consume
 * the fling; the horizontal velocity is ignored.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

/**
 * 滚轮视图的简单手势监听器
 * <p>
 * 处理滚轮视图的快速滑动手势
 */
public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    private final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.import_(velocityY);  // 根据Y轴速度滚动
        return true;
    }
}
