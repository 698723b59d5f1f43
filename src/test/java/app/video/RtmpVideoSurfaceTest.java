package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.CameraStandIn;

/**
 * The serial camera's surface: H.264 in pieces as the port reads them, a photo on request, and
 * the recording from surface to surface's end.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpVideoSurfaceTest {

    /** The surface as the serial camera's: reads come in pieces of the port's size. */
    static class SerialFeed extends RtmpVideoSurface {
        SerialFeed() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Both surface hooks are left empty, because the test needs no reaction to the surface
         * coming or going.
         */
        @Override
        public void onSurfaceReady() {
        }

        @Override
        public void onSurfaceGone() {
        }

        void read(byte[] h264) {
            // Splits the stream into 700-byte reads as the port gives them; a 1500-byte stream
            // goes in as 700, 700 and 100.
            for (int off = 0; off < h264.length; off += 700) {
                sendH264(h264, off, Math.min(700, h264.length - off));
            }
        }
    }

    @Test
    public void takesAPhotoAndRecordsWhileTheSurfaceLives() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // All frames are joined into one stream, the same bytes later expected in the recording.
        for (byte[] frame : new CameraStandIn("127.0.0").getFrames()) stream.write(frame);
        byte[] h264 = stream.toByteArray();
        SerialFeed view = new SerialFeed();
        File dir = Files.createTempDirectory("photo").toFile();
        AtomicReference<String> photo = new AtomicReference<>();
        long started = System.currentTimeMillis();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Requested before any data, so the photo comes from frames that arrive later; the
        // callback only stores the path it gets.
        view.takePhoto(dir.getPath(), "snap.png", path -> {
            photo.set(path);
            return null;
        });
        view.read(h264);
        // There is no wait here: the photo path must already be set by the time read returns.
        assertEquals(new File(dir, "snap.png").getPath(), photo.get());
        Bitmap picture = BitmapFactory.decodeFile(photo.get());
        assertEquals(CameraStandIn.WIDTH, picture.getWidth());
        assertEquals(CameraStandIn.HEIGHT, picture.getHeight());
        assertEquals(true, view.getHasVideo());

        view.onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Idling runs what the destruction posted, so the recording is finished before the file is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        File recording = null;
        for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
            // A file named video- that was modified no earlier than one second before the test
            // began counts; if several match, the last one listed wins.
            if (f.getName().startsWith("video-") && f.lastModified() >= started - 1000) recording = f;
        }
        assertNotNull(recording);
        assertArrayEquals(h264, Files.readAllBytes(recording.toPath()));
    }
}
