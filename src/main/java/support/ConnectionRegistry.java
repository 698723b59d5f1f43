/*
 * Lazily created process-wide holder of two cached thread pools, one handed out as a task
 * ExecutorService and one as a serial Executor. getInstance uses double-checked locking on the
 * volatile field so concurrent first calls build one instance. destroy shuts both pools down and
 * clears the singleton, so the next getInstance builds fresh pools while references held by
 * earlier callers keep the stopped ones.
 */
package support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单例，持有两个线程池。
 * 由于构造函数为 private，只能通过 getInstance() 获取对象。
 */
public class ConnectionRegistry {

    private volatile static ConnectionRegistry instance;
    private ExecutorService taskExecutor;
    private ExecutorService serialExecutor;


    private ConnectionRegistry() {
        this(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool(),
                new MainThreadExecutor());
    }

    private ConnectionRegistry(ExecutorService taskExecutor,
                               ExecutorService serialExecutor,
                               Executor uiExecutor) {
        this.taskExecutor = taskExecutor;
        this.serialExecutor = serialExecutor;
    }

    public static ConnectionRegistry getInstance() {
        if (instance == null) {
            synchronized (ConnectionRegistry.class) {
                if (instance == null) {
                    instance = new ConnectionRegistry();
                }
            }
        }
        return instance;
    }

    private void clearInstance() {
        instance = null;
    }

    private void shutdownTaskExecutor() {
        if (taskExecutor != null) {
            taskExecutor.shutdownNow();
        }
        taskExecutor = null;
    }

    private void shutdownSerialExecutor() {
        if (serialExecutor != null) {
            serialExecutor.shutdownNow();
        }
        serialExecutor = null;
    }

    public void destroy() {
        shutdownTaskExecutor();
        shutdownSerialExecutor();
        // After this, the getters on this old object return null, so callers must call getInstance
        // again.
        clearInstance();
        instance = null;
    }

    public ExecutorService getTaskExecutor() {
        return taskExecutor;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Posts each command to the main looper's queue, so it runs later on the UI thread rather
         * than inline.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
