/*
 * Reads the device log and saves it to the app's external "log" directory. execute sends a
 * read_log event and registers one data listener. The device then pushes Dimension objects, which
 * carry progress against total, and RecordBuffer objects, whose chunks are written as one file.
 * Progress equal to total ends the task as a success. cancelJobs ends it as a failure, which also
 * sends a read_log message before the listener is removed.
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

import ui.FormatUtils;

import viewmodel.ProgressTask;

public final class LogDownloadTask extends ProgressTask {
    private final EventSource device;
    private final boolean isUpload;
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
                    LogDownloadTask.this.finish(true);
                    return;
                } else {
                    // Float division gives the percentage, which the int cast truncates: progress
                    // 3 of total 8 gives 37. Progress 0 of total 0 takes the finish branch above
                    // instead of reaching this line.
                    LogDownloadTask.this.postProgress(LogDownloadTask.this.getContext().getString(R.string.download_progress, new Object[]{Integer.valueOf((int) (((float) value.progress / value.total) * 100))}), true);
                    return;
                }
            }
            if (p instanceof RecordBuffer) {
                RecordBuffer payload = (RecordBuffer) p;
                // Names the file after the record and its timestamp to the minute, in the form
                // name-yyyyMMddHHmm.dat.
                String fileName = payload.name + "-" + FormatUtils.formatDate(payload.timestamp, "yyyyMMddHHmm") + ".dat";
                try {
                    // The name is built from the record's own name, so resolveInside rejects one
                    // that resolves outside the log directory. That IOException, like a write
                    // error, is caught below and posts a failed result.
                    File file = resolveInside(LogDownloadTask.this.getContext().getExternalFilesDir("log"), fileName);
                    FileOutputStream stream = new FileOutputStream(file);
                    for (byte[] chunk : ((RecordBuffer) p).chunks) {
                        stream.write(chunk);
                    }
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LogDownloadTask.this.postResult(false, null);
                }
            }
        }
    };

    public LogDownloadTask(EventSource device, boolean isUpload) {
        this.device = device;
        this.isUpload = isUpload;
    }

    /**
     * Canonicalizes the base, using the current directory when base is null, and requires the
     * canonical target to start with that path plus a separator. With base /d/log, "../x" resolves
     * to /d/x and is rejected, and the added separator keeps /d/logs from passing. The returned
     * File is built from the uncanonicalized base.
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
        this.device.logEvent("read_log", Boolean.valueOf(!this.isUpload));
        this.device.addDataListener(this.listener);
    }

    @Override // viewmodel.ProgressTask
    public void cancelJobs() {
        finish(false);
        super.cancelJobs();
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
