/*
 * View model exposing one on/off status as LiveData: setOn stores 1 and setOff stores 0, and the
 * value is null until either runs.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import viewmodel.BaseViewModel;

public final class StateHolder extends BaseViewModel {

    static {
        new Defaults(null);
    }

    private final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();

    public final void setOn() {
        // setValue must run on the main thread and delivers to active observers at once, unlike
        // postValue.
        statusLiveData.setValue(1);
    }

    public final void setOff() {
        statusLiveData.setValue(0);
    }

    public final MutableLiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }

    @Override
    public void onRelease() {

    }

    /**
     * Holds no state; the marker constructor only delegates to the private one.
     */
    public static final class Defaults {
        private Defaults() {
        }

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }

}
