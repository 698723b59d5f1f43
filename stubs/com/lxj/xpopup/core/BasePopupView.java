// Stand-in for XPopup (com.lxj.xpopup, not served here): a popup drawn over the activity's content.
// show() adds it to the window's content, inflating getImplLayoutId() and calling onCreate() the
// first time; dismiss() removes it and calls onDismiss(), then onDestroy() (the popups' callers
// reload their screen there), once; or onDestroy() runs when the host activity is destroyed. A tap outside the content dismisses it unless the builder turned that off.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private View content;
    private boolean created;
    private boolean showing;
    private boolean destroyed;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the window. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public View getPopupImplView() {
        return content;
    }

    public boolean isShow() {
        return showing;
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /** Top offset of the content in the window (PartShadowPopupView opens below its anchor). */
    protected int getContentTop() {
        return 0;
    }

    public BasePopupView show() {
        if (showing) return this;
        Activity activity = activity();
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                LayoutParams lp = new LayoutParams(content.getLayoutParams());
                lp.gravity = getContentGravity();
                if (popupInfo.maxHeight > 0 && (lp.height < 0 || lp.height > popupInfo.maxHeight)) lp.height = popupInfo.maxHeight;
                addView(content, lp);
            }
            onCreate();
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        if (!destroyed) BasePopupView.this.onDestroy();
                    }
                });
            }
        }
        setPadding(0, getContentTop(), 0, 0);
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Added at once with no enter animation, unlike XPopup, so onShow runs within this call.
        root.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (!destroyed) {
            destroyed = true;
            onDestroy();
        }
    }

    /**
     * Unlike XPopup, which by default dismisses on the back key, this stub handles no back key.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.isDismissOnTouchOutside) {
            boolean inside = content != null && event.getX() >= content.getLeft() && event.getX() <= content.getRight()
                    && event.getY() >= content.getTop() && event.getY() <= content.getBottom();
            if (!inside) dismiss();
        }
        return true;
    }
}
