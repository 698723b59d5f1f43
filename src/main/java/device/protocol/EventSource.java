/*
 * Keeps two listener lists, one for data objects and one for a boolean state, and subclasses fire
 * them through notifyData and notifyState. Each list is guarded by its own lock. createUploadTask
 * returns a per-task adapter that, once a progress listener is added, registers a handler on the
 * data list and turns Dimension events into a percentage. Starting or cancelling an upload is
 * forwarded to the subclass's abstract logEvent and logMessage with the tag "upload_firmware",
 * passing the task's type and stream.
 */
package device.protocol;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class EventSource {

    public abstract void logMessage(String taskNames);

    public abstract void logEvent(String singletonJsonRawDownloadData, Object... args);

    private final List<Function1<Object, Unit>> dataListeners = new ArrayList<>();
    private final List<Function1<Boolean, Unit>> stateListeners = new ArrayList<>();

    public final void removeStateListener(Function1<? super Boolean, Unit> stateListener) {
        Intrinsics.checkNotNullParameter(stateListener, "listener");
        synchronized (stateListeners) {
            stateListeners.remove(stateListener);
        }
    }

    public final void addStateListener(Function1<? super Boolean, Unit> stateListener) {
        Intrinsics.checkNotNullParameter(stateListener, "listener");
        synchronized (stateListeners) {
            // The cast only changes the generic type and the same object is stored, so a later
            // remove finds it with equals.
            stateListeners.add((Function1<Boolean, Unit>) (Function1) stateListener);
        }
    }

    /**
     * Listeners are called from a copy of the list, so one may remove itself when it is called.
     */
    protected final void notifyState(boolean bool) {
        // Listeners run while this list's lock is held. Add and remove calls from other threads
        // wait until notification ends, and a listener added during notification is first called
        // on the next notification.
        synchronized (stateListeners) {
            Iterator<Function1<Boolean, Unit>> iterator = new ArrayList<>(stateListeners).iterator();
            while (iterator.hasNext()) {
                iterator.next().invoke(bool);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void removeDataListener(Function1<Object, Unit> dataListener) {
        Intrinsics.checkNotNullParameter(dataListener, "listener");
        synchronized (dataListeners) {
            dataListeners.remove(dataListener);
        }
    }

    protected final void notifyData(Object data) {
        // A null data value throws before any listener is called.
        Intrinsics.checkNotNullParameter(data, "data");
        synchronized (dataListeners) {
            Iterator<Function1<Object, Unit>> iterator = new ArrayList<>(dataListeners).iterator();
            while (iterator.hasNext()) {
                iterator.next().invoke(data);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void addDataListener(Function1<Object, Unit> dataListener) {
        Intrinsics.checkNotNullParameter(dataListener, "listener");
        synchronized (dataListeners) {
            dataListeners.add(dataListener);
        }
    }

    public final x6.UploadTask createUploadTask(int serviceType) {
        return new UploadTaskImpl(serviceType);
    }

    private final class UploadTaskImpl implements x6.UploadTask {
        /**
         * Only one progress listener is held at a time; adding another replaces it.
         */
        private Function1<? super Integer, Unit> progressListener;
        private final int type;
        private final Function1<Object, Unit> progressHandler;

        public UploadTaskImpl(int type) {
            this.type = type;
            class ProgressHandler extends Lambda<Unit> implements Function1<Object, Unit> {
                ProgressHandler() {
                    super(1);
                }

                public final void handleProgress(Object obj) {
                    Intrinsics.checkNotNullParameter(obj, "p");
                    if (obj instanceof Dimension) {
                        // Events that are not Dimension are ignored, and nothing is reported while
                        // no progress listener is set.
                        Function1 progressListener = UploadTaskImpl.this.progressListener;
                        if (progressListener != null) {
                            Dimension dimension = (Dimension) obj;
                            // e.g. 30 of 120 gives 25; a total of 0 would throw.
                            progressListener.invoke((dimension.progress * 100) / dimension.total);
                        }
                    }
                }

                @Override // kotlin.jvm.functions.Function1
                public Unit invoke(Object obj) {
                    handleProgress(obj);
                    return Unit.INSTANCE;
                }
            }
            this.progressHandler = new ProgressHandler();
        }

        @Override // x6.UploadTask
        public void removeProgressListener(Function1<? super Integer, Unit> function1) {
            Intrinsics.checkNotNullParameter(function1, "l");
            // The argument is only null-checked; whichever listener is currently set is dropped.
            removeDataListener(this.progressHandler);
            this.progressListener = null;
        }

        @Override // x6.UploadTask
        public void addProgressListener(Function1<? super Integer, Unit> function1) {
            Intrinsics.checkNotNullParameter(function1, "l");
            this.progressListener = function1;
            // Each call appends the handler again, because ArrayList keeps duplicates. After two
            // adds and one remove, the handler stays registered but reports nothing, because
            // progressListener is null.
            addDataListener(this.progressHandler);
        }

        @Override // x6.UploadTask
        public void cancelUpload() {
            EventSource.this.logMessage("upload_firmware");
        }

        @Override // x6.UploadTask
        public void upload(InputStream inputStream) {
            Intrinsics.checkNotNullParameter(inputStream, "input");
            EventSource.this.logEvent("upload_firmware", Integer.valueOf(this.type), inputStream);
        }
    }
}
