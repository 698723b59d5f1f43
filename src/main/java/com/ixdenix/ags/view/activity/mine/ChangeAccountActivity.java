/*
 * Runs a two-step account-change flow driven by a status value in a shared StateHolder view model.
 * The activity observes the status LiveData and swaps in the first or second step fragment when
 * the value is 0 or 1. Any other value, or null, leaves the current fragment as it is. setOff is
 * called right after the observer is registered.
 */
package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.ixdenix.ags.view.activity.BaseActivity;
import com.ixdenix.ags.view.fragment.mine.ChAccountFirstFragment;
import com.ixdenix.ags.view.fragment.mine.ChAccountSecondFragment;

import callback.BaseFragment;

import com.ixdenix.ags.R;

import app.viewmodel.StateHolder;

public final class ChangeAccountActivity extends BaseActivity {

    public StateHolder viewModel;

    public ChangeAccountActivity() {
        super(R.layout.activity_change_account);
    }

    /**
     * For example, status 0 shows the first step, status 1 shows the second, and status 2 or null
     * shows nothing new.
     */
    private static final void onStepChanged(ChangeAccountActivity activity, Integer integer) {
        BaseFragment fragment = null;
        if (integer == null || integer.intValue() != 0) {
            if (integer != null && integer.intValue() == 1) {
                fragment = new ChAccountSecondFragment();
            }
        } else {
            fragment = new ChAccountFirstFragment();
        }
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        }
    }

    public final StateHolder getViewModel() {
        return this.viewModel;
    }

    public final void setViewModel(StateHolder viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLightStatusBar(true);

        // The view model is scoped to the activity, so it survives recreation. On recreation the
        // new observer receives the last status again and restores the matching step.
        setViewModel(new ViewModelProvider(this).get(StateHolder.class));

        getViewModel().getStatusLiveData().observe(this, integer -> onStepChanged(ChangeAccountActivity.this, integer));
        getViewModel().setOff();
    }
}
