package app.device;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;

/**
 * Thin wrapper over LiveEventBus in which string keys name the channels.
 */
public final class EventBus {
    public static final EventBus instance = new EventBus();

    private EventBus() {
    }

    /**
     * Observers registered here outlive any lifecycle, so they must be removed with
     * removeObserver2.
     */
    public final void observeForever2(final String key, final Observer<Object> observer) {
        va.c_2.else_(key, "key");
        va.c_2.else_(observer, "observer");
        LiveEventBus.get(key).observeForever(observer);
    }

    public final void removeObserver2(String key, Observer<Object> observer) {
        va.c_2.else_(key, "key");
        va.c_2.else_(observer, "observer");
        LiveEventBus.get(key).removeObserver(observer);
    }

    public final void postVoiceEvent(Object value) {
        va.c_2.else_(value, "value");
        LiveEventBus.get("voice").post(value);
    }

    public final void postEvent(String key, Object value) {
        va.c_2.else_(key, "key");
        va.c_2.else_(value, "value");
        LiveEventBus.get(key).post(value);
    }

    /**
     * The block is called only while the owner is active, and the observer is detached
     * automatically.
     */
    public final <T> void observeEvent(LifecycleOwner owner, String key, Class<T> type, final ua.c_2<? super T, ja.n_2> block) {
        va.c_2.else_(owner, "owner");
        va.c_2.else_(key, "key");
        va.c_2.else_(type, "type");
        va.c_2.else_(block, "block");
        LiveEventBus.get(key, type).observe(owner, event -> invokeBlock(block, event));
    }

    private static final void invokeBlock(ua.c_2 tmp0, Object obj) {
        va.c_2.else_(tmp0, "$tmp0");
        tmp0.invoke(obj);
    }
}
