/*
 * Downloads the log for routeId from the device into a file named by the caller under the app's
 * external "log" directory. execute sends a read_log_v9 event with routeId and registers a data
 * listener. Dimension objects report progress, and a RecordBuffer's chunks are written in order to
 * the file, replacing any existing file of that name. Progress equal to total finishes with
 * success. cancelJobs finishes with failure, which sends a read_log message and removes the
 * listener.
 */
package app.transfer;

import com.ixdenix.ags.R;

import device.protocol.Dimension;
import device.protocol.EventSource;
import device.protocol.RecordBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import viewmodel.ProgressTask;

public final class LogFileDownloadTask extends ProgressTask {
    private final EventSource device;
    private final String fileName;
    private final Function1<Object, Unit> listener = new Function1() {

        @Override
        public Object invoke(Object obj) {
            onData(obj);
            return Unit.INSTANCE;
        }

        public final void onData(Object p) {
            Intrinsics.checkNotNullParameter(p, "p");
            if (p instanceof Dimension) {
                Dimension value = (Dimension) p;
                if (value.progress == value.total) {
                    LogFileDownloadTask.this.finish(true);
                    return;
                } else {
                    // The percentage comes from float division and is truncated: progress 1 of
                    // total 3 gives 33.
                    LogFileDownloadTask.this.postProgress(LogFileDownloadTask.this.getContext().getString(R.string.download_progress, new Object[]{Integer.valueOf((int) (((float) value.progress / value.total) * 100))}), true);
                    return;
                }
            }
            if (p instanceof RecordBuffer) {
                try {
                    // The caller's fileName passes through resolveInside, so a name such as ../x
                    // throws an IOException that is caught below and posts a failed result.
                    File file = resolveInside(LogFileDownloadTask.this.getContext().getExternalFilesDir("log"), fileName);
                    FileOutputStream stream = new FileOutputStream(file);
                    for (byte[] chunk : ((RecordBuffer) p).chunks) {
                        stream.write(chunk);
                    }
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LogFileDownloadTask.this.postResult(false, null);
                }
            }
        }
    };
    private final int routeId;

    public LogFileDownloadTask(EventSource device, int routeId, String fileName) {
        this.device = device;
        this.routeId = routeId;
        this.fileName = fileName;
    }

    /**
     * Builds base/name and throws unless its canonical path lies under the canonical base followed
     * by a separator. A null base is compared as the current directory.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File dir = (base != null ? base : new File("")).getCanonicalFile();
        File file = new File(base, name);
        String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File name outside log directory: " + name);
        }
        return file;
    }

    @Override // viewmodel.ProgressTask
    public void execute() {
        postProgress(getContext().getString(R.string.log_downloading), true);
        this.device.logEvent("read_log_v9", Integer.valueOf(this.routeId));
        this.device.addDataListener(this.listener);
    }

    @Override // viewmodel.ProgressTask
    public void cancelJobs() {
        super.cancelJobs();
        finish(false);
    }

    private final void finish(boolean success) {
        if (!success) {
            this.device.logMessage("read_log");
        }
        this.device.removeDataListener(this.listener);
        if (!success) {
            postResult(false, getContext().getString(R.string.log_download_failed));
        } else {
            postResult(true, null);
        }
    }
}
