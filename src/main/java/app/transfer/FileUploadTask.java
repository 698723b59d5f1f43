/*
 * Uploads a local file to a device through an x6 UploadTask and reports progress as a
 * ProgressTask. execute opens the file, posts a starting message, registers progressCallback on
 * the device and starts the upload, and from then on the device drives the task by calling the
 * callback with percentages. A value of 100, or a call to cancelJobs, leads to finish, which ends
 * the upload, unregisters that same callback instance and posts the result.
 */
package app.transfer;

import com.ixdenix.ags.R;


import java.io.FileInputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import viewmodel.ProgressTask;

import x6.UploadTask;

public final class FileUploadTask extends ProgressTask {
    private final UploadTask device;
    private final String file;
    private final String name;
    /**
     * Receives integer percentages from the device. 100 ends the task as a success; any other
     * value, e.g. 42, posts the upgrade_progress text built from the task name and 42.
     */
    private final Function1<Integer, Unit> progressCallback = new Function1() {

        @Override
        public Object invoke(Object obj) {
            onProgress(((Number) obj).intValue());
            return Unit.INSTANCE;
        }

        public final void onProgress(int progress) {
            if (progress == 100) {
                FileUploadTask.this.finish(true);
                return;
            }
            FileUploadTask fileUploadTask = FileUploadTask.this;
            FileUploadTask.this.postProgress(fileUploadTask.getContext().getString(R.string.upgrade_progress, FileUploadTask.this.getName(), Integer.valueOf(progress)), true);
        }
    };

    public FileUploadTask(UploadTask device, String name, String file) {
        this.device = device;
        this.name = name;
        this.file = file;
    }

    public final String getName() {
        return this.name;
    }

    @Override // viewmodel.ProgressTask
    public void execute() {
        FileInputStream stream;
        try {
            // If the file cannot be opened the task fails at once, before any listener is added,
            // and finish is never reached.
            stream = new FileInputStream(this.file);
        } catch (IOException ex) {
            ex.printStackTrace();
            postResult(false, null);
            return;
        }
        postProgress(getContext().getString(R.string.ver_upgrading, this.name), true);
        // The callback is registered before upload is called so that progress reported once the
        // upload starts has a listener to reach.
        this.device.addProgressListener(this.progressCallback);
        this.device.upload(stream);
    }

    @Override // viewmodel.ProgressTask
    public void cancelJobs() {
        super.cancelJobs();
        finish(false);
    }

    private final void finish(boolean success) {
        // The upload is ended on both success and failure, before the listener is removed.
        this.device.cancelUpload();
        this.device.removeProgressListener(this.progressCallback);
        if (success) {
            postResult(true, null);
        } else {
            postResult(false, getContext().getString(R.string.upgrade_failed));
        }
    }
}
