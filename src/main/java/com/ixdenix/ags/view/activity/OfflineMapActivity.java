/*
 * Shows a map screen for saving tiles of the visible region for offline use. On each zoom change,
 * and once the map is ready, it counts the tiles in the visible bounds and switches between a zoom
 * hint and the download panel. Tapping the download button runs a RegionDownloadTask for the
 * current bounds, but only when the stored map type is "google". The task drives an
 * OfflineTileDownloader and turns its string callbacks into progress text or a final result.
 * Cancelling the task also cancels the downloader.
 */
package com.ixdenix.ags.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.MapBaseActivity;

import com.ixdenix.ags.R;
import app.map.MapCanvas;
import app.map.OfflineTileDownloader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import settings.AppSettings;

import viewmodel.ProgressTask;

public final class OfflineMapActivity extends MapBaseActivity implements MapCanvas.ZoomListener {

    public OfflineMapActivity() {
        super(R.layout.activity_offline_map, true);
    }

    /**
     * In range, the zoom hint is gone (8) and the download panel is visible (0); out of range it
     * is the reverse, so exactly one of the two shows.
     */
    private final void updateOfflineViews() {
        if (isMapDownloaded()) {
            ((TextView) findViewById(R.id.zoom_hint)).setVisibility(8);
            ((FrameLayout) findViewById(R.id.download_panel)).setVisibility(0);
        } else {
            ((TextView) findViewById(R.id.zoom_hint)).setVisibility(0);
            ((FrameLayout) findViewById(R.id.download_panel)).setVisibility(8);
        }

    }

    // Offline download is only offered when the visible region covers between 1 and 6000 tiles
    private final boolean isMapDownloaded() {
        // Example: a region of 5000 tiles passes. A region of 0 or 6001 tiles fails, which leaves
        // only the zoom hint showing.
        long tileCount = OfflineTileDownloader.companion.countTiles(getCanvas().getVisibleBounds());
        return 1L <= tileCount && tileCount <= 6000L;
    }

    private final void startDownload() {
        MapCanvas.VisibleBounds region = getCanvas().getVisibleBounds();
        // For any other map type the click does nothing.
        if (Intrinsics.areEqual(new AppSettings(this).getMapType(), "google")) {
            runTask(new RegionDownloadTask(region));
        }
    }

    private static final void onDownloadButtonClicked(OfflineMapActivity this0, View view) {
        Intrinsics.checkNotNullParameter(this0, "this$0");
        this0.startDownload();
    }

    @Override
    public void onZoom(float zoom) {
        updateOfflineViews();
    }

    @Override
    public void onReady() {
        super.onReady();
        getCanvas().onResume();

        // Checked here as well as on zoom, so the panel shows the right state before the user
        // first zooms.
        updateOfflineViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy, so the canvas stops calling back into a destroyed
        // activity.
        getCanvas().addZoomListener(this);

        ((TextView) findViewById(R.id.download_button)).setOnClickListener(view -> onDownloadButtonClicked(this, view));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCanvas().removeZoomListener(this);
    }

    private static final class RegionDownloadTask extends ProgressTask {

        public RegionDownloadTask(MapCanvas.VisibleBounds region) {
            super();
            Intrinsics.checkNotNullParameter(region, "region");
            this.region = region;
        }

        private final MapCanvas.VisibleBounds region;
        /**
         * Created only in execute and null until then, so cancelJobs before execute skips the
         * cancel and only runs the base cleanup.
         */
        private OfflineTileDownloader downloader;

        @Override
        public void execute() {
            downloader = new OfflineTileDownloader(getContext());
            String customTitle = getContext().getString(R.string.offline_map_downloading);
            Intrinsics.checkNotNullExpressionValue(customTitle, "context.getString(R.stri\u2026.offline_map_downloading)");
            // The title is posted before the download starts, so progress shows while the
            // downloader begins its work.
            postProgress(customTitle, false);
            OfflineTileDownloader offlineTileDownloader = downloader;
            if (offlineTileDownloader != null) {
                // The callback is an inner class so it can reach this task's context, postProgress
                // and postResult.
                offlineTileDownloader.startDownload(region, new DownloadResultCallback());
            }

        }

        @Override
        public void cancelJobs() {
            OfflineTileDownloader offlineTileDownloader = downloader;
            if (offlineTileDownloader != null) {
                offlineTileDownloader.cancel();
            }

            // The downloader is cancelled first, then the base task's own jobs.
            super.cancelJobs();
        }

        // An empty result means the download finished; anything else is a progress message
        final class DownloadResultCallback extends Lambda implements Function1 {

            DownloadResultCallback() {
                super(1);
            }

            public final void onDownloadResult(String msg) {
                Intrinsics.checkNotNullParameter(msg, "it");
                if (Intrinsics.areEqual(msg, "")) {
                    postResult(true, null);
                } else {
                    // The callback's message is inserted into the offline_map_downloading2 format
                    // as its argument.
                    String string = RegionDownloadTask.this.getContext().getString(R.string.offline_map_downloading2, msg);
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…ine_map_downloading2, it)");
                    postProgress(string, true);
                }
            }

            @Override
            public Object invoke(Object object) {
                // Bridges the untyped Function1 call to onDownloadResult. A non-String argument
                // would fail the cast.
                onDownloadResult((String) object);
                return Unit.INSTANCE;
            }
        }
    }
}
