/*
 * Adapts the shared controller settings screen to an RC controller. createTask supplies an
 * RcController. initViews hides the task background, the controller list and the message after the
 * base setup runs. setActive always hides the USB row and shows the RC row only while active.
 * initViews is wrapped in an AspectJ join point that is built once when the class loads.
 */
package com.ixdenix.ags.view.fragment.settings;

import android.view.View;

import app.vendor.VendorAction;

import com.ixdenix.ags.R;

import app.link.RcController;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class RcControllerFragment extends IControllerFragment {
    /**
     * Assigned once by initJoinPoints from the static block and read by every initViews call.
     */
    private static JoinPoint.StaticPart initViewJoinPoint = null;

    static {
        initJoinPoints();
    }

    // Static join point for the advice woven around initView()
    private static void initJoinPoints() {
        Factory factory;
        initViewJoinPoint = (factory = new Factory("RcControllerFragment.kt", RcControllerFragment.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "initView", "com.ixdenix.ags.view.fragment.settings.RcControllerFragment", "", "", "",
                "void"), 10);
    }

    @Override
    public void initViews() {
        // The finally block passes this join point to VendorAction.afterOnResume even when the
        // base setup or a view lookup throws.
        JoinPoint joinPoint = Factory.makeJP(initViewJoinPoint, this, this);
        try {
            super.initViews();
            getView().findViewById(R.id.bg_task).setVisibility(View.GONE);
            getView().findViewById(R.id.controller_list).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_msg).setVisibility(View.GONE);
        } finally {
            VendorAction.getInstance().afterOnResume(joinPoint);
        }
    }

    @Override
    public void setActive(boolean isActive) {
        View view = getView();
        view.findViewById(R.id.ll_usb).setVisibility(View.GONE);
        View view2 = getView();
        view2.findViewById(R.id.ll_rc).setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public RcController createTask() {
        return new RcController();
    }

    public RcControllerFragment() {
        super();
    }
}
