/*
 * Hosts the flight screen: one map canvas, a drone overlay and two video frames, arranged in four
 * layouts. onCreate builds the map from the saved map type and adds the map button and the overlay
 * to the map box. It then sets up the video frames and starts in the map-only layout. onReady
 * watches the shared AppModel list of drone ids and gives each new id one CanvasObservers set,
 * which draws that drone's position, home, no-fly zone, aux markers and track. The activity-wide
 * IMU stream drives automatic switching of the video 1 source. Every lifecycle callback is passed
 * on to the canvas.
 */
package com.ixdenix.ags.view.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.widget.VideoFrame;

import app.device.PathCodec;
import app.link.AppConfig;
import app.geo.CoordTransform;
import app.geo.CoordTransform.LatLng2;
import app.map.MapCanvas;
import app.video.DroneMapOverlay;
import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import device.protocol.DoubleArrayHolder;
import device.protocol.DoubleRecord;
import device.protocol.ImuData;
import device.protocol.PosRecord;
import device.protocol.ShortPair;
import device.protocol.Vector3;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.ixdenix.ags.R;

import settings.AppSettings;

import geom.primitive.ScreenPoint;

import ui.ContextUtilsKt;

public abstract class MapVideoActivity extends BaseActivity implements MapCanvas.MapCanvasListener {
    static {
        new Companion(null);
    }

    /**
     * Given unchanged to every MapCanvas factory call in onCreate.
     */
    private final boolean reverseMode;
    public MapCanvas canvas;
    public DroneMapOverlay droneCanvas;
    // Default video aspect ratio (16:9) and the default size of the small video window in dp
    private float aspectRatio = 1.7777778f;
    private float landscapeWidth = 192.0f;
    private final float landscapeHeight = 108.0f;
    private float portraitWidth = ((float) 160);
    /**
     * Works out to 160 * 9 / 16 = 90 dp, so the portrait window keeps the same 16:9 shape as the
     * 192 by 108 dp landscape one.
     */
    private final float portraitHeight = ((float) 160) * ((float) 9) / ((float) 16);
    /**
     * Starts at 1, so the setLayoutMode(0) made from onCreate through resetLayoutMode takes the 1
     * to 0 branch and opens in map-only mode.
     */
    private int layoutMode = 1;
    /**
     * Bounds of video 1, captured the first time setLayoutMode runs and never refreshed after
     * that; the small windows in modes 1 to 3 are sized from it.
     */
    private Rect videoRect;
    private ImageView mapButton;
    /**
     * Ids that already have observers attached; insertion order is kept, and ids are never removed
     * here.
     */
    private final Set<Integer> subscribedIds = new LinkedHashSet();
    /**
     * Time in ms of the last automatic pan to the drone; 0 means the next qualifying update pans
     * at once.
     */
    private long lastReportTime;
    /**
     * True while a warning dialog is open, so warnings that arrive in the meantime are dropped,
     * not queued.
     */
    private boolean dialogShown;
    /**
     * Number of "_center2_" markers drawn at present, so updateCenters and clearCenters know which
     * keys exist.
     */
    private int centerCount;
    /**
     * Read again from settings in every onStart; it enables auto-panning in onDroneChanged.
     */
    private boolean mapEnabled;
    /**
     * Read in onStart; when false, handleDronePosition never switches the video source.
     */
    private boolean nearbyWarning;
    /**
     * Source of video 1: 0 is "fpv" and 1 is "camera2", set by handleDronePosition and
     * toggleCamera.
     */
    private int currentSource;
    /**
     * Converts between degrees and a pixel plane so that drawExtensionLine can offset a point by a
     * fixed pixel distance.
     */
    private final CoordTransform.PixelProjector projection = new CoordTransform.PixelProjector();
    /**
     * Number of consecutive updates whose side differs from currentSource, checked against 3 in
     * handleDronePosition.
     */
    private int switchCounter;
    /**
     * Created in onCreate; updateVideoVisibility reads it, so it must not run before onCreate.
     */
    private AppSettings config;
    /**
     * Last drone position that had a fix, or null once the fix is lost; used by drawExtensionLine
     * and refreshHome.
     */
    private LatLng2 homePoint;

    /**
     * layoutId goes to BaseActivity; reverseMode is only kept for creating the map.
     */
    public MapVideoActivity(int layoutId, boolean reverseMode) {
        super(layoutId);
        this.reverseMode = reverseMode;
    }

    /**
     * Gives the overlay its canvas before any drone observers are attached. It then follows the
     * drone id list to subscribe new drones, and the IMU stream to pick the video source.
     * onSetupExtra runs last, so subclasses can rely on all of this being in place.
     */
    @Override
    public void onReady() {
        MapVideoActivity agsService = this;
        getDroneCanvasView().setMapCanvas(getCanvas());
        AppModel appModel = AppModel.INSTANCE;
        appModel.getDroneIdsLive().observe(agsService, (v0) -> onCentersChanged(agsService, v0));
        appModel.getImuLive().observe(agsService, (v0) -> onLocationUpdate(agsService, v0));
        onSetupExtra();
    }

    /**
     * Portrait only: onCreate clears the fullscreen flag there, so the map container is pushed
     * down by the status bar height.
     */
    public final void applyStatusBarPadding() {
        if (!ContextUtilsKt.isLandscape(this)) {
            ((FrameLayout) findViewById(R.id.mapContainer)).setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Empty hook that subclasses can override; it is called at the end of onReady.
     */
    public void onSetupExtra() {
    }

    /**
     * updateVideoVisibility passes its show flag here, and by default that flag goes to
     * setLightStatusBar.
     */
    public void onVideoVisibilityChanged(boolean isFullscreen) {
        setLightStatusBar(isFullscreen);
    }

    /**
     * Attaches five observers to each drone id the first time that id appears; ids already in
     * subscribedIds are skipped, so repeated list updates add nothing. An id that getDroneById
     * cannot resolve throws at checkNotNull. The observers are bound to this activity's lifecycle.
     */
    private final void subscribeIds(List<Integer> ids) {
        for (Number intValue : ids) {
            int id = intValue.intValue();
            if (!this.subscribedIds.contains(Integer.valueOf(id))) {
                DroneObject drone = AppModel.INSTANCE.getDroneById(id);
                Intrinsics.checkNotNull(drone);
                MapVideoActivity agsService = this;
                CanvasObservers obs = new CanvasObservers(id);
                drone.getImuLiveData().observe(agsService, obs.getDroneObserver());
                drone.getAckData().observe(agsService, obs.getHomeObserver());
                drone.getEventData().observe(agsService, obs.getAuxObserver());
                drone.getLogData().observe(agsService, obs.getNoFlyObserver());
                drone.getRouteUpdateData().observe(agsService, obs.getTrackObserver());
                // Recorded only after all five observe calls have been made.
                this.subscribedIds.add(Integer.valueOf(id));
            }
        }
    }

    /**
     * Receives the full id list on each change; subscribeIds filters out ids it has already seen.
     */
    private static final void onCentersChanged(MapVideoActivity this$0, List it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        this$0.subscribeIds(it);
    }

    /**
     * Each IMU sample goes to handleDronePosition for the source-switching decision.
     */
    private static final void onLocationUpdate(MapVideoActivity this$0, ImuData it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        this$0.handleDronePosition(it);
    }

    protected final void setVideoEnabled(boolean show) {
        ((VideoFrame) findViewById(R.id.video1)).setLineVisible(show);
    }

    /**
     * Video 2 is shown only if show is true, the app is in dual-video mode and the setting
     * getVideoNum() equals 1; otherwise it is GONE together with video 1 or on its own.
     */
    public final void updateVideoVisibility(boolean show) {
        ((VideoFrame) findViewById(R.id.video1)).setVisibility(show ? 0 : 8);
        boolean showVideoTwo = show && AppConfig.INSTANCE.isDualVideo() && this.config.getVideoNum() == 1;
        ((VideoFrame) findViewById(R.id.video2)).setVisibility(showVideoTwo ? 0 : 8);
        onVideoVisibilityChanged(show);
    }

    public final void useLightSource() {
        ((VideoFrame) findViewById(R.id.video1)).switchMode("light");
    }

    /**
     * Draws a line from homePoint in the direction of course, measured in degrees. With no
     * homePoint nothing is drawn, and a line drawn earlier under "extension_line" is left as it
     * is.
     */
    public final void drawExtensionLine(float course) {
        ArrayList line = new ArrayList();
        LatLng2 home = this.homePoint;
        if (home != null) {
            ScreenPoint homePx = this.projection.toPixelFromDegrees(home.lat, home.lng);
            // Converts a compass-style course into a math angle: course 0 gives 90° (sin 1, cos 0,
            // so the point is homePx.y + 1000), and course 90 gives 0° (homePx.x + 1000).
            double azimuth = Math.toRadians(90.0 - ((double) course));
            double s = Math.sin(azimuth);
            double c = Math.cos(azimuth);
            double k = (double) 1000;
            // Point 1000 units away from the drone along the course
            LatLng2 p = this.projection.toLatLng((c * k) + homePx.x, (s * k) + homePx.y);
            line.add(home);
            Intrinsics.checkNotNullExpressionValue(p, "p");
            line.add(p);
        }
        if (!line.isEmpty()) {
            // -256 is the ARGB int 0xFFFFFF00, opaque yellow; the key "extension_line" lets a
            // later call redraw the same line.
            MapCanvas.drawLineWithDefaults(getCanvas(), "extension_line", line, -256, 0.0f, 8, null);
        }
    }

    // Mode 0 shows only the map, 1 the map with small videos, 2 and 3 make video 1 or video 2 the main view
    private final void setLayoutMode(int mode) {
        ImageView imageView;
        // Transition table: from any mode, 0, 2 and 3 switch to that mode. Asking for the current
        // full-video mode again (2 while in 2, 3 while in 3) returns to 1. A request for 1 only
        // takes effect from mode 0; in modes 2 and 3 it leaves the mode unchanged.
        switch (this.layoutMode) {
            case 0:
                if (mode == 1) {
                    this.layoutMode = 1;
                    break;
                } else if (mode == 2) {
                    this.layoutMode = 2;
                    break;
                } else if (mode == 3) {
                    this.layoutMode = 3;
                    break;
                }
                break;
            case 1:
                if (mode == 0) {
                    this.layoutMode = 0;
                    break;
                } else if (mode == 2) {
                    this.layoutMode = 2;
                    break;
                } else if (mode == 3) {
                    this.layoutMode = 3;
                    break;
                }
                break;
            case 2:
                if (mode == 0) {
                    this.layoutMode = 0;
                    break;
                } else if (mode == 2) {
                    this.layoutMode = 1;
                    break;
                } else if (mode == 3) {
                    this.layoutMode = 3;
                    break;
                }
                break;
            case 3:
                if (mode == 0) {
                    this.layoutMode = 0;
                    break;
                } else if (mode == 2) {
                    this.layoutMode = 2;
                    break;
                } else if (mode == 3) {
                    this.layoutMode = 1;
                    break;
                }
                break;
        }
        // If video 1 has not been laid out yet, this caches a zero-size rect, and the dp fallback
        // below is used from then on.
        if (this.videoRect == null) {
            this.videoRect = new Rect(((VideoFrame) findViewById(R.id.video1)).getLeft(), ((VideoFrame) findViewById(R.id.video1)).getTop(), ((VideoFrame) findViewById(R.id.video1)).getRight(), ((VideoFrame) findViewById(R.id.video1)).getBottom());
        }
        // Full-size params placed below the map container (rule 3 is RelativeLayout.BELOW).
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-1, -1);
        params1.addRule(3, R.id.mapContainer);
        // Full-width video strip at the video aspect ratio; for example, a width of 1080 px /
        // 1.7777778 gives a height of 607 px.
        int height = (int) (ContextUtilsKt.getScreenWidth(this) / this.aspectRatio);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, height);
        params2.addRule(3, R.id.mapContainer);
        Rect rect = this.videoRect;
        // An empty or missing rect is replaced by the default small window in dp for the current
        // orientation, for example 192 by 108 dp in landscape.
        if ((rect != null && rect.width() == 0) || (rect != null && rect.height() == 0) || rect == null) {
            rect = new Rect(0, 0, ContextUtilsKt.dpToPx(this, ContextUtilsKt.isLandscape(this) ? this.landscapeWidth : this.portraitWidth), ContextUtilsKt.dpToPx(this, ContextUtilsKt.isLandscape(this) ? this.landscapeHeight : this.portraitHeight));
        }
        switch (this.layoutMode) {
            // Map only: both videos and the map container are GONE, and the map box fills the
            // screen.
            case 0:
                ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params1);
                ((VideoFrame) findViewById(R.id.video1)).setVisibility(8);
                ((VideoFrame) findViewById(R.id.video2)).setVisibility(8);
                ((FrameLayout) findViewById(R.id.mapContainer)).setVisibility(8);
                ImageView imageView2 = this.mapButton;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
                    imageView = null;
                } else {
                    imageView = imageView2;
                }
                imageView.setVisibility(8);
                ((FrameLayout) findViewById(R.id.mapBox)).setVisibility(0);
                return;
            // The map fills the screen and both videos become small windows stacked below the map
            // container, video 2 under video 1. bringChildToFront puts them above the map.
            case 1:
                ((FrameLayout) findViewById(R.id.mapContainer)).setVisibility(0);
                ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params1);
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                params3.addRule(3, R.id.mapContainer);
                ((VideoFrame) findViewById(R.id.video1)).setLayoutParams(params3);
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                params4.addRule(3, R.id.video1);
                ((VideoFrame) findViewById(R.id.video2)).setLayoutParams(params4);
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video1));
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video2));
                ImageView imageView3 = this.mapButton;
                if (imageView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
                    imageView = null;
                } else {
                    imageView = imageView3;
                }
                imageView.setVisibility(8);
                ((FrameLayout) findViewById(R.id.mapBox)).setVisibility(0);
                return;
            // Video 1 becomes the main view; in landscape it fills the screen, with the map as a
            // small window and video 2 under it.
            case 2:
                ((FrameLayout) findViewById(R.id.mapContainer)).setVisibility(0);
                // Only in this landscape branch (and the matching one in mode 3) is the map button
                // shown; pressing it hides the small map box.
                if (ContextUtilsKt.isLandscape(this)) {
                    ((VideoFrame) findViewById(R.id.video1)).setLayoutParams(params1);
                    RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                    params5.addRule(3, R.id.mapContainer);
                    ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params5);
                    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                    params6.addRule(3, R.id.mapBox);
                    ((VideoFrame) findViewById(R.id.video2)).setLayoutParams(params6);
                    ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((FrameLayout) findViewById(R.id.mapBox));
                    ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video2));
                    ImageView imageView4 = this.mapButton;
                    if (imageView4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
                        imageView = null;
                    } else {
                        imageView = imageView4;
                    }
                    imageView.setVisibility(0);
                    ((FrameLayout) findViewById(R.id.mapBox)).setVisibility(0);
                    return;
                }
                ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params1);
                ((VideoFrame) findViewById(R.id.video1)).setLayoutParams(params2);
                RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                params7.addRule(3, R.id.video1);
                ((VideoFrame) findViewById(R.id.video2)).setLayoutParams(params7);
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video1));
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video2));
                return;
            // Same as mode 2 with the roles of video 1 and video 2 swapped.
            case 3:
                ((FrameLayout) findViewById(R.id.mapContainer)).setVisibility(0);
                if (ContextUtilsKt.isLandscape(this)) {
                    ((VideoFrame) findViewById(R.id.video2)).setLayoutParams(params1);
                    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                    params8.addRule(3, R.id.mapContainer);
                    ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params8);
                    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                    params9.addRule(3, R.id.mapBox);
                    ((VideoFrame) findViewById(R.id.video1)).setLayoutParams(params9);
                    ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((FrameLayout) findViewById(R.id.mapBox));
                    ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video1));
                    ImageView imageView5 = this.mapButton;
                    if (imageView5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
                        imageView = null;
                    } else {
                        imageView = imageView5;
                    }
                    imageView.setVisibility(0);
                    ((FrameLayout) findViewById(R.id.mapBox)).setVisibility(0);
                    return;
                }
                ((FrameLayout) findViewById(R.id.mapBox)).setLayoutParams(params1);
                ((VideoFrame) findViewById(R.id.video2)).setLayoutParams(params2);
                RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(rect.width(), rect.height());
                params10.addRule(3, R.id.video2);
                ((VideoFrame) findViewById(R.id.video1)).setLayoutParams(params10);
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video2));
                ((RelativeLayout) findViewById(R.id.rootLayout)).bringChildToFront((VideoFrame) findViewById(R.id.video1));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flag 128 keeps the screen on. Flag 1024 (fullscreen) is set only in landscape, and both
        // are applied before super.onCreate inflates the layout.
        getWindow().addFlags(128);
        if (ContextUtilsKt.isLandscape(this)) {
            getWindow().addFlags(1024);
        } else {
            getWindow().clearFlags(1024);
        }
        super.onCreate(savedInstanceState);
        this.config = new AppSettings(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mapBox);
        String mapSource = this.config.getMapType();
        // Picks the map from the saved map type: "google" uses createRaster, "h-res" uses
        // createForStyle with 1, "google.cn" uses create with 1, and any other value uses create
        // with 0. The saved state is passed in each case so the map can restore itself.
        switch (mapSource.hashCode()) {
            case -1240244679:
                if (mapSource.equals("google")) {
                    Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                    setCanvas(MapCanvas.FACTORY.createRaster(frameLayout, savedInstanceState, this.reverseMode, this));
                    break;
                }
                Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                setCanvas(MapCanvas.FACTORY.create(frameLayout, savedInstanceState, this.reverseMode, 0, this));
                break;
            case 97499579:
                if (mapSource.equals("h-res")) {
                    Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                    setCanvas(MapCanvas.FACTORY.createForStyle(frameLayout, savedInstanceState, this.reverseMode, 1, this));
                    break;
                }
                Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                setCanvas(MapCanvas.FACTORY.create(frameLayout, savedInstanceState, this.reverseMode, 0, this));
                break;
            case 1474462784:
                if (mapSource.equals("google.cn")) {
                    Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                    setCanvas(MapCanvas.FACTORY.create(frameLayout, savedInstanceState, this.reverseMode, 1, this));
                    break;
                }
                Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                setCanvas(MapCanvas.FACTORY.create(frameLayout, savedInstanceState, this.reverseMode, 0, this));
                break;
            default:
                Intrinsics.checkNotNullExpressionValue(frameLayout, "box");
                setCanvas(MapCanvas.FACTORY.create(frameLayout, savedInstanceState, this.reverseMode, 0, this));
                break;
        }
        // The map button is added to the map box at the bottom right (gravity 85 is BOTTOM|RIGHT)
        // and starts hidden; setLayoutMode shows it only in the landscape full-video modes.
        this.mapButton = new ImageView(this);
        ImageView imageView = this.mapButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
            imageView = null;
        }
        imageView.setImageResource(R.drawable.map_button_icon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = 85;
        ImageView imageView2 = this.mapButton;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
            imageView2 = null;
        }
        imageView2.setLayoutParams(lp);
        ImageView imageView3 = this.mapButton;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
            imageView3 = null;
        }
        frameLayout.addView(imageView3);
        ImageView imageView4 = this.mapButton;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
            imageView4 = null;
        }
        imageView4.setVisibility(8);
        ImageView imageView5 = this.mapButton;
        if (imageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mapbtn");
            imageView5 = null;
        }
        imageView5.setOnClickListener((v) -> onMapButtonClick(this, v));
        // The overlay fills the map box and is added after the button, so it is drawn above it.
        setDroneCanvas(new DroneMapOverlay(this));
        getDroneCanvasView().setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        frameLayout.addView(getDroneCanvasView());
        ((VideoFrame) findViewById(R.id.video1)).setOnClickListener((v) -> onVideoOneClick(this, v));
        ((VideoFrame) findViewById(R.id.video2)).setOnClickListener((v) -> onVideoTwoClick(this, v));
        // Single-video mode adds a snapshot button to video 1. Dual mode labels and numbers both
        // frames and may show video 2. Any other mode hides video 2.
        if (AppConfig.INSTANCE.isSingleVideo()) {
            ((VideoFrame) findViewById(R.id.video1)).addSnapshotButton();
        } else if (AppConfig.INSTANCE.isDualVideo()) {
            ((VideoFrame) findViewById(R.id.video1)).setLabel("Video1");
            ((VideoFrame) findViewById(R.id.video2)).setLabel("Video2");
            ((VideoFrame) findViewById(R.id.video1)).setVideoNumber(1);
            ((VideoFrame) findViewById(R.id.video2)).setVideoNumber(2);
            if (this.config.getVideoNum() == 1) {
                ((VideoFrame) findViewById(R.id.video2)).setVisibility(0);
            }
        } else {
            ((VideoFrame) findViewById(R.id.video2)).setVisibility(8);
        }
        // Enters mode 0, which hides both videos again, so the visibility set above matters only
        // once a later mode shows them.
        resetLayoutMode();
        AppModel appModel = AppModel.INSTANCE;
        // Clearing the value before observing means the observer first receives null, which is
        // ignored, so an old notice does not open a dialog on entry.
        appModel.getShortPairLive().setValue(null);
        appModel.getShortPairLive().observe(this, (v0) -> onNoticeChanged(this, v0));
    }

    /**
     * A tap on video 1 makes it the main view; a second tap returns to mode 1 through the
     * transition table.
     */
    private static final void onVideoOneClick(MapVideoActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.setLayoutMode(2);
    }

    private static final void onVideoTwoClick(MapVideoActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.setLayoutMode(3);
    }

    /**
     * Only codes 2, 3 and 4 in first map to a GPS warning text; any other code, or a null value,
     * shows nothing.
     */
    private static final void onNoticeChanged(MapVideoActivity this$0, ShortPair it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (it != null) {
            String gpsText = null;
            switch (it.first) {
                case 2:
                    String string = this$0.getString(R.string.warnGpsLocate);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.warn_gps_locate)");
                    gpsText = string;
                    break;
                case 3:
                    String string2 = this$0.getString(R.string.warnRtkNotLock);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.warn_rtk_not_lock)");
                    gpsText = string2;
                    break;
                case 4:
                    String string3 = this$0.getString(R.string.warnDualNotLock);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.warn_dual_not_lock)");
                    gpsText = string3;
                    break;
            }
            if (gpsText == null) {
                return;
            }
            // The code is passed on so that the OK action of the dialog knows which warning it
            // answers.
            this$0.showWarningDialog(gpsText, it.first);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCanvas().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getCanvas().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCanvas().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // The map writes its state into the bundle that onCreate gives back to the map factory.
        getCanvas().saveState(outState);
    }

    /**
     * The two flags are read again on every start, so setting changes made while the activity was
     * stopped take effect when it returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getCanvas().onEnter();
        AppSettings appSettings = new AppSettings(this);
        this.mapEnabled = appSettings.getDrone() == 1;
        this.nearbyWarning = appSettings.getVideoSwitch() == 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        getCanvas().onExit();
    }

    /**
     * Hides only the map box; it becomes visible again the next time setLayoutMode reaches a mode
     * that shows it.
     */
    private static final void onMapButtonClick(MapVideoActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((FrameLayout) this$0.findViewById(R.id.mapBox)).setVisibility(8);
    }

    /**
     * Has an effect from mode 0 only; in modes 2 and 3 the transition table ignores a request for
     * 1.
     */
    public final void setMapFullscreen() {
        setLayoutMode(1);
    }

    public final void resetLayoutMode() {
        setLayoutMode(0);
    }

    // 0 when the (gyroZ, magX) vector points ahead of the heading, 1 when it points behind
    private final int getDroneSide(ImuData it) {
        // Heading unit vector from accelX: for accelX 0 it is (cos 90°, sin 90°) ≈ (0, 1), so the
        // dot product is magX, and magX ≥ 0 gives 0. A dot product of exactly 0 also gives 0.
        double azimuth = Math.toRadians(((double) 90) - ((double) it.accelX));
        return new ScreenPoint(Math.cos(azimuth), Math.sin(azimuth)).dot(new ScreenPoint((double) it.gyroZ, (double) it.magX)) >= 0.0d ? 0 : 1;
    }

    // Switches video 1 between the fpv and camera2 sources once the side has changed for more than 3 updates
    private final void handleDronePosition(ImuData it) {
        // When nearby warning is off, or gyroY is below 1, the count is reset and the current
        // source is left untouched.
        if (!this.nearbyWarning || it.gyroY < 1.0f) {
            this.switchCounter = 0;
            return;
        }
        int newSource = getDroneSide(it);
        // Example: with currentSource 0, four updates in a row on side 1 raise the count to 1, 2,
        // 3 and 4, and the source changes on the fourth. One update back on side 0 resets the
        // count to 0.
        if (newSource != this.currentSource) {
            this.switchCounter++;
            if (this.switchCounter > 3) {
                this.currentSource = newSource;
                this.switchCounter = 0;
            }
        } else {
            this.switchCounter = 0;
        }
        ((VideoFrame) findViewById(R.id.video1)).switchMode(this.currentSource == 0 ? "fpv" : "camera2");
    }

    /** Hides the status and navigation bars while the flight screen is shown. */
    public final void enableImmersive(boolean on) {
        // Passing false sets the flags to 0, which brings the system bars back.
        getWindow().getDecorView().setSystemUiVisibility(on ? 0x1706 : 0);
    }

    /** Moves the map to the drone's last position. */
    public final void centerOnDrone() {
        // Uses the latest IMU value held by AppModel at zoom 18; if none has arrived yet, nothing
        // moves.
        ImuData imu = AppModel.INSTANCE.getImuLive().getValue();
        if (imu != null) {
            getCanvas().moveCamera(imu.latitude, imu.longitude, 18.0f);
        }
    }

    /** Switches video 1 between the FPV camera and camera 2. */
    public final void toggleCamera() {
        // Flips 0 and 1. While nearby warning is on, handleDronePosition can switch back after
        // four updates that disagree with the new value.
        this.currentSource = 1 - this.currentSource;
        ((VideoFrame) findViewById(R.id.video1)).switchMode(this.currentSource == 0 ? "fpv" : "camera2");
    }

    public final int getStatusBarHeight() {
        // getIdentifier returns 0 if the platform has no such dimen, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Throws UninitializedPropertyAccessException until onCreate has set the canvas, so lifecycle
     * forwarding relies on onCreate having completed.
     */
    public final MapCanvas getCanvas() {
        MapCanvas mapCanvas = this.canvas;
        if (mapCanvas != null) {
            return mapCanvas;
        }
        Intrinsics.throwUninitializedPropertyAccessException("canvas");
        return null;
    }

    /**
     * Same rule as getCanvas; the overlay is created in onCreate.
     */
    public final DroneMapOverlay getDroneCanvasView() {
        DroneMapOverlay droneMapOverlay = this.droneCanvas;
        if (droneMapOverlay != null) {
            return droneMapOverlay;
        }
        Intrinsics.throwUninitializedPropertyAccessException("droneCanvas");
        return null;
    }

    public final void setCanvas(MapCanvas mapCanvas) {
        Intrinsics.checkNotNullParameter(mapCanvas, "<set-?>");
        this.canvas = mapCanvas;
    }

    public final void setDroneCanvas(DroneMapOverlay droneMapOverlay) {
        Intrinsics.checkNotNullParameter(droneMapOverlay, "<set-?>");
        this.droneCanvas = droneMapOverlay;
    }

    /**
     * Only one warning dialog at a time: while dialogShown is true, further calls return without
     * queuing the message.
     */
    private final void showWarningDialog(String message, int warningType) {
        if (!this.dialogShown) {
            // Lets the next warning show again once this dialog is closed
            final class DialogClosed extends Lambda<Unit> implements Function0<Unit> {
                DialogClosed() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    dialogShown = false;
                    return Unit.INSTANCE;
                }
            }
            // The dialog cannot be dismissed by back or by tapping outside, so only OK or cancel
            // closes it. OK runs ApplyStateAction with the warning code, and cancel resets
            // dialogShown.
            new TextDialog(this, message, false).setCancelable(false).setOnOk(new ApplyStateAction(warningType, this)).setOnCancel(new DialogClosed()).show();
            // Set after show, so a second notice in the same call chain is blocked.
            this.dialogShown = true;
        }
    }

    /**
     * Static, package-visible setter for the flag that showWarningDialog checks, so code outside
     * this class that holds the activity can set or clear it.
     */
    static void setDialogShown(MapVideoActivity activity, boolean shown) {
        activity.dialogShown = shown;
    }

    public final void setSnapshotListener(Function1<? super String, Unit> complete) {
        Intrinsics.checkNotNullParameter(complete, "complete");
        ((VideoFrame) findViewById(R.id.video1)).captureSnapshot(complete);
    }

    /**
     * A record with quality 15 gets the fixed-marker icon on layer 199; every other quality gets
     * the plain icon on layer 198. The key is "_center2_" plus the index, which is the key that
     * updateCenters and clearCenters remove.
     */
    private final void drawCenter(PosRecord rec, int index) {
        Integer iconRes;
        int layer;
        if (rec.quality == 15) {
            iconRes = R.drawable.center_marker_fixed;
            layer = 199;
        } else {
            iconRes = R.drawable.center_marker;
            layer = 198;
        }
        Pair<Integer, Integer> marker = TuplesKt.to(iconRes, Integer.valueOf(layer));
        getCanvas().drawCircle(Intrinsics.stringPlus("_center2_", Integer.valueOf(index)), rec.latitude, rec.longitude, marker.component1().intValue(), marker.component2().intValue());
    }

    /**
     * Redraws markers incrementally and then sets centerCount to the new size. An empty list after
     * a non-empty one takes the shrink branch, draws nothing and removes every old key.
     */
    public final void updateCenters(List<? extends PosRecord> records) {
        Intrinsics.checkNotNullParameter(records, "records");
        if (records.size() >= this.centerCount) {
            // When the list grows or stays the same size, the last marker drawn before is redrawn
            // because its record may have changed. Example: centerCount 3 and 5 records draw
            // indices 2, 3 and 4; centerCount 0 starts at 0.
            int start = this.centerCount > 0 ? this.centerCount - 1 : 0;
            int end = records.size();
            if (start < end) {
                int index = start;
                while (true) {
                    int i = start + 1;
                    drawCenter(records.get(index), index);
                    if (i >= end) {
                        break;
                    }
                    index = i;
                    start = i;
                }
            }
        } else {
            // When the list shrinks, every record is redrawn and the extra keys are removed.
            // Example: centerCount 5 and 2 records draw 0 and 1, then remove 2, 3 and 4.
            int index2 = 0;
            for (PosRecord rec : records) {
                drawCenter(rec, index2);
                index2++;
            }
            int start2 = records.size();
            int end2 = this.centerCount;
            if (start2 < end2) {
                int index3 = start2;
                while (true) {
                    int i2 = start2 + 1;
                    getCanvas().removeLabel(Intrinsics.stringPlus("_center2_", Integer.valueOf(index3)));
                    if (i2 >= end2) {
                        break;
                    }
                    index3 = i2;
                    start2 = i2;
                }
            }
        }
        this.centerCount = records.size();
    }

    /**
     * Removes keys 0 to centerCount - 1; with a count of 0 the do-while is skipped and nothing is
     * removed.
     */
    public final void clearCenters() {
        if (this.centerCount > 0) {
            int index = 0;
            do {
                int index2 = index + 1;
                getCanvas().removeLabel(Intrinsics.stringPlus("_center2_", Integer.valueOf(index)));
                index = index2;
            } while (index < this.centerCount);
        }
        this.centerCount = 0;
    }

    /**
     * Pans without changing the zoom; does nothing while homePoint is null.
     */
    public final void refreshHome() {
        LatLng2 home = this.homePoint;
        if (home != null) {
            getCanvas().panTo(home.lat, home.lng);
        }
    }

    /**
     * One set per drone id, each created by subscribeIds. All sets write the same activity fields
     * (homePoint, lastReportTime) and draw under the same canvas keys, so with several drones the
     * most recent update from any of them wins.
     */
    private final class CanvasObservers {
        private final Observer<ImuData> dronePositionObserver;
        private final Observer<Vector3> homeObserver;
        private final Observer<DoubleArrayHolder> noFlyObserver;
        private final Observer<DoubleRecord> auxObserver;
        private final Observer<List<LatLng2>> trackObserver;

        public CanvasObservers(int sessionId) {
            Intrinsics.checkNotNullParameter(MapVideoActivity.this, "this$0");
            this.dronePositionObserver = (drone) -> onDroneChanged(MapVideoActivity.this, drone);
            this.homeObserver = (home) -> onHomeChanged(MapVideoActivity.this, home);
            this.noFlyObserver = (zone) -> onNoFlyZoneChanged(MapVideoActivity.this, zone);
            this.auxObserver = (record) -> onAuxChanged(MapVideoActivity.this, record);
            this.trackObserver = (track) -> onTrackChanged(MapVideoActivity.this, track);
        }

        private static final void onDroneChanged(MapVideoActivity this$0, ImuData drone) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            // Only a gnssFixStatus above 1 counts as a usable position; anything else clears
            // homePoint and removes the drone from the overlay.
            if (drone.gnssFixStatus > 1) {
                this$0.homePoint = new LatLng2(drone.latitude, drone.longitude);
                // Auto-pan needs privateCode 2 and the map setting on; otherwise the timer is
                // reset so that panning starts at once when both become true.
                if (drone.privateCode != 2 || !this$0.mapEnabled) {
                    this$0.lastReportTime = 0;
                } else {
                    long now = System.currentTimeMillis();
                    // Re-center the map on the drone at most every 3 seconds
                    if (now - this$0.lastReportTime > 3000) {
                        this$0.lastReportTime = now;
                        this$0.getCanvas().panTo(drone.latitude, drone.longitude);
                    }
                }
                // The overlay always takes the position just stored in homePoint, along with the
                // heading from accelX and the fix status for the arrow style.
                DroneMapOverlay overlay = this$0.getDroneCanvasView();
                LatLng2 position = this$0.homePoint;
                Intrinsics.checkNotNull(position);
                overlay.setDronePosition(position);
                this$0.getDroneCanvasView().setArrowStyle(drone.accelX, drone.gnssFixStatus);
                this$0.getDroneCanvasView().setSectorFlags(drone.protectedMode, drone.transientMode, drone.implementsValue, drone.instanceofValue);
                return;
            }
            this$0.homePoint = null;
            this$0.getDroneCanvasView().clearDrone();
        }

        /**
         * Draws the label "H" in dark green rgb(0, 96, 0), passing valueZ and then valueX as its
         * coordinates; the fixed key "home" keeps a single home marker.
         */
        private static final void onHomeChanged(MapVideoActivity this$0, Vector3 it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            this$0.getCanvas().drawLabel("home", it.valueZ, it.valueX, "H", Color.rgb(0, 96, 0));
        }

        /**
         * The flat double array is turned into points by PathCodec.toPoints2D and drawn as a
         * barrier under the fixed key "!nofly".
         */
        private static final void onNoFlyZoneChanged(MapVideoActivity this$0, DoubleArrayHolder it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            double[] dArr = it.values;
            Intrinsics.checkNotNullExpressionValue(dArr, "it.values");
            List<LatLng2> noFlyPoints = PathCodec.toPoints2D(dArr);
            this$0.getCanvas().drawBarrier("!nofly", noFlyPoints, true);
        }

        /**
         * Each count has its own key ("aux1", "aux2", and so on). A disabled record removes its
         * marker; an enabled one draws it at (offset, value) on layer 1000.
         */
        private static final void onAuxChanged(MapVideoActivity this$0, DoubleRecord it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            String id = Intrinsics.stringPlus("aux", Integer.valueOf(it.count));
            if (!it.enabled) {
                this$0.getCanvas().removeLabel(id);
                return;
            }
            // Count 1 gets icon 1; any other count gets icon 2.
            int iconRes = it.count == 1 ? R.drawable.aux_icon1 : R.drawable.aux_icon2;
            this$0.getCanvas().drawCircle(id, it.offset, it.value, iconRes, 1000);
        }

        /**
         * A null or empty route removes the "track" drawing; any other list redraws it under the
         * same key.
         */
        private static final void onTrackChanged(MapVideoActivity this$0, List it) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            if (it == null || it.isEmpty()) {
                this$0.getCanvas().removeLabel("track");
            } else {
                this$0.getCanvas().drawTrack("track", it);
            }
        }

        public final Observer<ImuData> getDroneObserver() {
            return this.dronePositionObserver;
        }

        public final Observer<Vector3> getHomeObserver() {
            return this.homeObserver;
        }

        public final Observer<DoubleArrayHolder> getNoFlyObserver() {
            return this.noFlyObserver;
        }

        public final Observer<DoubleRecord> getAuxObserver() {
            return this.auxObserver;
        }

        public final Observer<List<LatLng2>> getTrackObserver() {
            return this.trackObserver;
        }
    }

    /**
     * Has no members; the static block of the outer class creates one instance through the marker
     * constructor and does not keep it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
