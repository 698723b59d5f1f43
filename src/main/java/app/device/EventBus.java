/*
 * Wraps LiveEventBus channels keyed by string. postEvent and postVoiceEvent publish a value.
 * observeForever2 and removeObserver2 attach and detach an observer that is not tied to any
 * lifecycle, so callers must remove it themselves. observeEvent binds a typed observer to a
 * LifecycleOwner so that it stops with that owner.
 */
package app.device;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EventBus {
    public static final EventBus instance = new EventBus();

    private EventBus() {
    }

    public final void observeForever2(final String key, final Observer<Object> observer) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(observer, "observer");
        LiveEventBus.get(key).observeForever(observer);
    }

    public final void removeObserver2(String key, Observer<Object> observer) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(observer, "observer");
        LiveEventBus.get(key).removeObserver(observer);
    }

    /**
     * Fixed key "voice"; LogCenter publishes its warning announcements here.
     */
    public final void postVoiceEvent(Object value) {
        Intrinsics.checkNotNullParameter(value, "value");
        LiveEventBus.get("voice").post(value);
    }

    public final void postEvent(String key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        LiveEventBus.get(key).post(value);
    }

    public final <T> void observeEvent(LifecycleOwner owner, String key, Class<T> type, final Function1<? super T, Unit> block) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(block, "block");
        // The lambda forwards each event to the Kotlin function block; LiveEventBus drops this
        // observer when owner is destroyed.
        LiveEventBus.get(key, type).observe(owner, event -> invokeBlock(block, event));
    }

    private static final void invokeBlock(Function1 tmp0, Object obj) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(obj);
    }
}
