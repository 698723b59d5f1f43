package com.ixdenix.ags.wxapi;

import android.view.View;

/**
 * Shared singleton click listener whose onClick ignores every click.
 */
final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    final public void onClick(View view) {
    }
}
