package x6;

import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An upload to the drone (firmware), reporting its progress in percent. */
public interface UploadTask {

    /**
     * Listeners receive the progress in percent.
     */
    void addProgressListener(Function1<? super Integer, Unit> listener);

    void removeProgressListener(Function1<? super Integer, Unit> listener);

    void cancelUpload();

    /**
     * The firmware is read from input.
     */
    void upload(InputStream input);
}
