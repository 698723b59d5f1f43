/*
 * Downloads map tiles for a lat/lng box at zoom levels 10 through 20 and stores them under the
 * app's external "offline" directory as zoom/x/y.webp files. startDownload starts two threads that
 * share a ConcurrentLinkedQueue. A download thread walks every tile index in the box, fetches the
 * missing ones over HTTP and enqueues their bytes, while a save thread drains the queue,
 * re-encodes each tile as WEBP and writes it. The volatile downloadDone and cancelled flags
 * coordinate them: cancel stops both loops, and the save thread reports completion with an empty
 * string once the queue is empty after downloading ends. TileCounter computes the total that
 * progress messages are measured against.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.geo.CoordTransform;
import app.geo.CoordTransform.LatLng2;
import app.geo.CoordTransform.TileIndex;

import kotlin.Unit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OfflineTileDownloader {
    private final OkHttpClient client;
    private final Context context;
    private final File cacheDir;
    /**
     * Hand-off between the two threads: the download thread adds and the save thread polls. The
     * download thread pauses while the queue holds more than 10 entries.
     */
    private final ConcurrentLinkedQueue<TileData> tileQueue;
    /**
     * Receives progress strings of the form "done/total" after each fetch attempt and an empty
     * string when saving finishes. It is assigned in startDownload before either thread starts, so
     * both threads see it set.
     */
    private Function1<? super String, Unit> listener;

    /**
     * Flags shared between threads; volatile so a flag change is seen promptly by the other
     * thread.
     */
    private volatile boolean downloadDone;
    private volatile boolean cancelled;

    /**
     * Static holder for countTiles, which needs no downloader instance.
     */
    @NotNull
    public static final TileCounter companion = new TileCounter((DefaultConstructorMarker)null);

    public OfflineTileDownloader(@NotNull Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.client = new OkHttpClient();
        this.context = context;
        this.cacheDir = context.getExternalFilesDir("offline");
        this.tileQueue = new ConcurrentLinkedQueue();
    }

    // Accessors used by the worker threads.
    public static final File getCacheDir(OfflineTileDownloader downloader) {
        return downloader.cacheDir;
    }

    public static final OkHttpClient getClient(OfflineTileDownloader downloader) {
        return downloader.client;
    }

    /**
     * Gives the existence check in the download thread and the writer in the save thread the same
     * path layout.
     */
    public static final File getTileFile(OfflineTileDownloader downloader, int zoom, int tileX, int tileY) {
        return downloader.buildTilePath(zoom, tileX, tileY);
    }

    public static final Function1 getListener(OfflineTileDownloader downloader) {
        return downloader.listener;
    }

    public static final void setDownloadDone(OfflineTileDownloader downloader, boolean downloadDone) {
        downloader.downloadDone = downloadDone;
    }

    public static final boolean isDownloadDone(OfflineTileDownloader downloader) {
        return downloader.downloadDone;
    }

    public static final ConcurrentLinkedQueue getTileQueue(OfflineTileDownloader downloader) {
        return downloader.tileQueue;
    }

    public static final boolean isCancelled(OfflineTileDownloader downloader) {
        return downloader.cancelled;
    }

    private final File buildTilePath(int zoom, int tileX, int tileY) {
        // Example: zoom 12, x 3370, y 1552 maps to <cacheDir>/12/3370/1552.webp.
        return new File(this.cacheDir, zoom + "/" + tileX + "/" + tileY + ".webp");
    }

    public final void startDownload(@NotNull MapCanvas.VisibleBounds box, @NotNull Function1<? super String, Unit> l) {
        Intrinsics.checkNotNullParameter(box, "box");
        Intrinsics.checkNotNullParameter(l, "l");
        // Both flags are reset before the threads start, so an earlier cancel or a finished run
        // does not end the new run at once.
        this.cancelled = false;
        this.downloadDone = false;
        this.listener = l;
        (new TileDownloadThread(box)).start();
        (new TileSaveThread()).start();
    }

    public final void cancel() {
        // Only sets the flag. The download thread sees it while throttling or at the end of a tile
        // row, and the save thread at its next loop check, so a fetch or write already under way
        // still completes.
        this.cancelled = true;
    }

    // Rethrows a checked exception from run() without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets callers write throw rethrow(e) with T inferred as
        // RuntimeException, so a checked InterruptedException leaves run() without a throws
        // clause. The method never returns normally.
        throw (T) thrown;
    }

    public static final class TileCounter {
        private TileCounter() {
        }

        public final long countTiles(@NotNull MapCanvas.VisibleBounds box) {
            Intrinsics.checkNotNullParameter(box, "box");
            // Tile rows count from the north, so the lowest tile x and y lie at the north-west corner.
            LatLng2 llb = new LatLng2(box.getMaxLat(), box.getMinLng());
            LatLng2 ltr = new LatLng2(box.getMinLat(), box.getMaxLng());
            long total = 0L;

            // Uses the same zoom range, 10 to 20, as the download loop, so the total matches the
            // number of tiles that loop visits.
            for (int zoom = 10; zoom <= 20; ++zoom) {
                TileIndex min = CoordTransform.tileIndexOf(llb, zoom);
                TileIndex max = CoordTransform.tileIndexOf(ltr, zoom);
                // Both ends are inclusive. Example: x from 5 to 7 and y from 3 to 4 gives 3 * 2 =
                // 6 tiles at that zoom.
                int count = (max.x - min.x + 1) * (max.y - min.y + 1);
                total += count;
            }

            return total;
        }

        public TileCounter(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final class TileDownloadThread extends Thread {
        @NotNull
        private final MapCanvas.VisibleBounds box;
        /**
         * Computed once at construction and used as the denominator of progress messages.
         */
        private final long tileCount;
        @NotNull
        private final String urlTemplate;
        private int progress;

        public TileDownloadThread(@NotNull MapCanvas.VisibleBounds box) {
            super();
            Intrinsics.checkNotNullParameter(box, "box");
            this.box = box;
            this.tileCount = OfflineTileDownloader.companion.countTiles(this.box);
            Locale locale = Locale.getDefault();
            // Fills language and country from the default locale, e.g. hl=en-US and gl=us. The
            // three %d slots take x, y, then zoom, in that order.
            urlTemplate = "http://mt2.google.cn/vt/lyrs=y@198&hl=" +
                    String.valueOf(locale.getLanguage()) + "-" + String.valueOf(locale.getCountry()) +
                    "&gl=" + (locale.getCountry().toLowerCase()) + "&src=app&x=%d&y=%d&z=%d";
        }

        @Nullable
        private final byte[] fetchTile(int zoom, int tileX, int tileY) {
            try {
                // Locale.ROOT keeps the formatted numbers in ASCII digits whatever the device
                // locale is.
                String url = TileServer.resolve(context, String.format(Locale.ROOT, this.urlTemplate, tileX, tileY, zoom)); // 构造URL
                Request request = (new Request.Builder()).url(url).build();
                // try-with-resources closes the response on every path, including the early return
                // of the bytes.
                try (Response response = (OfflineTileDownloader.this.client.newCall(request)).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // 获取响应体
                        BufferedInputStream inputStream = new BufferedInputStream(body.byteStream());
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int bytesRead;
                        // Reads the whole body into memory in 8 KB chunks, because the save thread
                        // needs the complete image to decode it.
                        while ((bytesRead = inputStream.read(chunk)) != -1) {
                            buffer.write(chunk, 0, bytesRead);
                        }
                        inputStream.close();
                        byte[] bytes = buffer.toByteArray();
                        final int length = bytes.length;
                        Log.d("jdoe", "downloaded " + length + " (" + zoom + ", " + tileX + ", "+ tileY + ")");
                        return bytes;
                    }
                }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Reached on a non-success status, a missing body or any thrown error. The caller
            // treats all of these as a skipped tile.
            return null;
        }

        @Override
        public void run() {
            try {
                LatLng2 llb = new LatLng2(box.getMaxLat(), box.getMinLng());
                LatLng2 ltr = new LatLng2(box.getMinLat(), box.getMaxLng());
                progress = 0;
                for (int zoom = 10; zoom <= 20; zoom++) {
                    TileIndex min = CoordTransform.tileIndexOf(llb, zoom);
                    TileIndex max = CoordTransform.tileIndexOf(ltr, zoom);
                    for (int y = min.y; y <= max.y; y++) {
                        for (int x = min.x; x <= max.x; x++) {
                            // Counts every tile in the box, including ones already on disk, so the
                            // numerator also advances for cached tiles. Messages are only sent for
                            // missing tiles.
                            progress++;
                            final File tile = getTileFile(OfflineTileDownloader.this, zoom, x, y);
                            if (!tile.exists()) {
                                // Back-pressure: waits in 50 ms steps while more than 10 tiles are
                                // waiting to be saved. This limits how much downloaded data sits
                                // in memory.
                                while (getTileQueue(OfflineTileDownloader.this).size() > 10 && !isCancelled(OfflineTileDownloader.this)) {
                                    Thread.sleep(50);
                                }
                                // Leaves only the x loop. The checks after the row and after the
                                // zoom level carry the cancel outward.
                                if (isCancelled(OfflineTileDownloader.this)) break;
                                byte[] data = fetchTile(zoom, x, y);
                                // A failed fetch enqueues nothing, so no file is written and the
                                // tile is tried again on a later run.
                                if (data != null) {
                                    getTileQueue(OfflineTileDownloader.this).add(new TileData(zoom, x, y, data));
                                }
                                // Reported after every fetch attempt, successful or not, e.g.
                                // "37/120".
                                Function1 l = listener;
                                if (l == null) {
                                    // Throws if no listener was set, so the null assignment after
                                    // it is never reached.
                                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                                    l = null;
                                }
                                l.invoke(progress + "/" + tileCount);
                            }
                        }
                        if (isCancelled(OfflineTileDownloader.this)) {
                            break;
                        }
                    }
                    if (isCancelled(OfflineTileDownloader.this)) {
                        break;
                    }
                }
                // Also runs after a cancel. The save thread reads this flag to decide when an
                // empty queue means the end.
                setDownloadDone(OfflineTileDownloader.this, true);
            } catch (InterruptedException e) {
                throw rethrow(e);
            }
        }
    }

    private final class TileSaveThread extends Thread {
        private final void saveTile(@NotNull TileData tile) {
            try {
                // mkdir creates only the last path element, so the zoom directory must be made
                // before the x directory inside it, and cacheDir itself must already exist.
                File zoomDir = new File(getCacheDir(OfflineTileDownloader.this), String.valueOf(tile.getZoom()));
                if (!zoomDir.exists()) {
                    zoomDir.mkdir();
                }

                File xDir = new File(getCacheDir(OfflineTileDownloader.this), tile.getZoom() + "/" + tile.getTileX());
                if (!xDir.exists()) {
                    xDir.mkdir();
                }

                // Decoding checks that the bytes form an image. Data that cannot be decoded is
                // dropped without writing a file or logging.
                final Bitmap bm = BitmapFactory.decodeByteArray(tile.getBytes(), 0, tile.getBytes().length);
                if (bm == null) {
                    return;
                }
                File yFile = getTileFile(OfflineTileDownloader.this, tile.getZoom(), tile.getTileX(), tile.getTileY());
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(yFile));
                // Re-encodes as WEBP at quality 80, so the stored file matches its .webp name
                // whatever format was downloaded.
                bm.compress(Bitmap.CompressFormat.WEBP, 80, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Log.d("jdoe", String.valueOf(ioe));
            }
        }

        @Override
        public void run() {
            try {
                // Polls rather than blocks. An empty queue means either more tiles are coming, so
                // it sleeps 100 ms and retries, or, once downloadDone is set, that saving is
                // finished.
                while (!isCancelled(OfflineTileDownloader.this)) {
                    TileData tile = (TileData) getTileQueue(OfflineTileDownloader.this).poll();
                    if (tile != null) {
                        Log.d("jdoe", "save " + tile.getZoom() + ", " + tile.getTileX() + ", " + tile.getTileY());
                        saveTile(tile);
                    } else if (!isDownloadDone(OfflineTileDownloader.this)) {
                        Thread.sleep(100);
                    } else {
                        Function1 l = listener;
                        if (l == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("listener");
                            l = null;
                        }
                        // The empty string tells the listener the whole run has ended. It is not
                        // sent when the loop stops because of a cancel.
                        l.invoke("");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                throw rethrow(e);
            }
        }
    }

    /**
     * Immutable record of one downloaded tile's coordinates and raw bytes, passed from the
     * download thread to the save thread.
     */
    private static final class TileData {
        private final int zoom;
        private final int tileX;
        private final int tileY;
        @NotNull
        private final byte[] bytes;

        public TileData(int zoom, int tileX, int tileY, @NotNull byte[] data) {
            super();
            Intrinsics.checkNotNullParameter(data, "data");
            this.zoom = zoom;
            this.tileX = tileX;
            this.tileY = tileY;
            this.bytes = data;
        }

        public final byte[] getBytes() {
            return this.bytes;
        }

        public final int getTileY() {
            return this.tileY;
        }

        public final int getTileX() {
            return this.tileX;
        }

        public final int getZoom() {
            return this.zoom;
        }
    }
}
