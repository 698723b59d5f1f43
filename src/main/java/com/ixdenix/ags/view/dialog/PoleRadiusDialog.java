/*
 * Edits the pole radius through a one-item parameter dialog backed by AgricultureConfig.
 * createParams builds a fresh config from the dialog's context and offers its current pole radius
 * as a single number parameter. applyParams writes the edited value back through that same config
 * instance. createParams therefore has to run before applyParams, because the config field is only
 * assigned there and reading it earlier raises the uninitialized-property exception.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;

import config.AgricultureConfig;
import app.video.ParamAdapter;
import com.ixdenix.ags.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PoleRadiusDialog extends ParamDialog {
    private AgricultureConfig config;

    static {
        new Companion(null);
    }

    public PoleRadiusDialog(Context ctx) {
        super(ctx);
    }

    @Override
    public ParamAdapter.ParamItem[] createParams() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // A new config object is built on every createParams call, and applyParams writes to
        // whichever one was built last.
        this.config = new AgricultureConfig(context);
        ParamAdapter.ParamItem[] paramItemArr = new ParamAdapter.ParamItem[1];
        String string = getContext().getString(R.string.param_pole_radius);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.param_pole_radius)");
        AgricultureConfig agricultureConfig = this.config;
        if (agricultureConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig = null;
        }
        // The current stored radius becomes the starting value; the remaining numeric arguments
        // are passed to NumberParam as written.
        paramItemArr[0] = new ParamAdapter.NumberParam(0, string, agricultureConfig.getPoleRadius(), 1.0f, 10.0f, 0.5f, 1, true, null);
        return paramItemArr;
    }

    @Override
    public void applyParams() {
        AgricultureConfig agricultureConfig = this.config;
        if (agricultureConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig = null;
        }
        // Index 0 is the only item, matching the one-element array returned by createParams.
        agricultureConfig.setPoleRadius(getParams()[0].getValue());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
