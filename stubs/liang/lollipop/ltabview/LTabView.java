// Stand-in for LTabView (liang.lollipop.ltabview, not served here): the row that holds a screen's
// tabs. TabHelper puts one view in it per tab and TabBuilder marks the selected one; the style
// places the row's tabs (Center: in the middle of the row).
package liang.lollipop.ltabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class LTabView extends LinearLayout {

    public enum Style { Center }

    public LTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStyle(Style style) {
        setGravity(style == Style.Center ? Gravity.CENTER : Gravity.START);
    }
}
