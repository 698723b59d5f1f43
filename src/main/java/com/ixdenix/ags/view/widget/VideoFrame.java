/*
 * Black frame that holds one video view, chosen from AppConfig's video type and camera vendor,
 * plus a bottom-left label, a hidden TriangleView and an optional snapshot button. switchMode and
 * the button's toggle move between "fpv" and "camera2", calling switchCamera(0 or 1) on serial or
 * Galbedex views and updating the label. onLayout fits the video view to aspectRatio and sizes the
 * line view. captureSnapshot asks the video view to save a timestamped PNG in the app's external
 * "photo" directory. switchMode and captureSnapshot reach the video view as child 0, which holds
 * because setupViews adds it first.
 */
package com.ixdenix.ags.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.link.AppConfig;

import app.video.H16VideoView;
import app.video.SerialVideoSurface;
import app.video.SiYiVideoView;
import app.video.GalbedexVideoView;
import app.video.TriangleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;

import com.ixdenix.ags.R;

import ui.ContextUtilsKt;
import ui.FormatUtils;

public final class VideoFrame extends FrameLayout {

    private View videoView;
    private TextView label;

    /**
     * Null when getExternalFilesDir returns null; it is still passed as-is to takePhoto.
     */
    private String photoPath;

    private TriangleView lineView;

    private int videoNumber = 1;
    /**
     * Width divided by height; a new ratio set through setAspectRatio applies only when onLayout
     * next runs with changed bounds.
     */
    private float aspectRatio = 16f / 9f;
    /**
     * Starts as "fpv" without any switchCamera call, so the first switch to "fpv" does nothing.
     */
    private String currentMode = "fpv";

    public VideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViews(context);
    }

    private void setupViews(Context ctx) {
        videoView = createVideoView(ctx);

        addView(videoView);

        setBackgroundColor(Color.BLACK);

        label = new TextView(ctx);

        FrameLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        lp.setMargins(ContextUtilsKt.dpToPx(ctx, 30), 0, 0, ContextUtilsKt.dpToPx(ctx, 3));
        label.setLayoutParams(lp);

        addView(label);

        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setTextColor(Color.WHITE);

        File dir = ctx.getExternalFilesDir("photo");
        // getExternalFilesDir can return null, for example when shared storage is unavailable,
        // hence the guard; mkdir creates only the last directory level.
        if (dir != null && !dir.exists()) {
            dir.mkdir();
        }
        photoPath = dir != null ? dir.getPath() : null;

        // Added last so it draws above the video and label; it stays GONE until
        // setLineVisible(true).
        lineView = new TriangleView(ctx);
        addView(lineView);
        lineView.setVisibility(View.GONE);
    }

    private void toggleMode() {
        String mode = currentMode;
        if ("fpv".equals(mode)) {
            switchMode("camera2");
        } else if ("camera2".equals(mode)) {
            switchMode("fpv");
        }
    }

    public void setLineVisible(boolean b) {
        lineView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * A repeated request for the current mode does nothing and unknown commands are ignored. cmd
     * must not be null, because a switch on a null String throws NullPointerException. "light"
     * calls resetControl on serial views and controlLight on Galbedex views.
     */
    public void switchMode(String cmd) {
        View vw = getChildAt(0);

        switch (cmd) {
            case "camera2": { // FPV-》Camera2
                if (!"camera2".equals(currentMode)) {
                    currentMode = "camera2";
                    if (vw instanceof SerialVideoSurface) {
                        ((SerialVideoSurface) vw).switchCamera(1);
                    } else if (vw instanceof GalbedexVideoView) {
                        ((GalbedexVideoView) vw).switchCamera(1);
                    }
                    label.setText(getContext().getString(R.string.camera2Mode));
                }
                break;
            }
            case "fpv": { // Camera2-》FPV
                if (!"fpv".equals(currentMode)) {
                    currentMode = "fpv";
                    if (vw instanceof SerialVideoSurface) {
                        ((SerialVideoSurface) vw).switchCamera(0);
                    } else if (vw instanceof GalbedexVideoView) {
                        ((GalbedexVideoView) vw).switchCamera(0);
                    }
                    label.setText(getContext().getString(R.string.fpvMode));
                }
                break;
            }
            case "light": {
                if (vw instanceof SerialVideoSurface) {
                    ((SerialVideoSurface) vw).resetControl();
                } else if (vw instanceof GalbedexVideoView) {
                    ((GalbedexVideoView) vw).controlLight();
                }
                break;
            }
        }
    }

    /**
     * H12 maps to a serial surface, H16 to an H16 view, and MK15 or AK28 to a SiYi view. Any other
     * type picks Galbedex when the vendor is "galbedex" and SiYi otherwise. The returned view is
     * not added to the frame.
     */
    public View createVideoView(Context ctx) {
        switch (AppConfig.INSTANCE.getVideoType()) {
            case "H12": {
                return new SerialVideoSurface(ctx);
            }
            case "H16": {
                return new H16VideoView(ctx);
            }
            case "MK15":
            case "AK28": {
                return new SiYiVideoView(ctx);
            }
            default: {
                String t = AppConfig.INSTANCE.getCameraVendor();
                if ("galbedex".equals(t)) {
                    return new GalbedexVideoView(ctx);
                } else {
                    return new SiYiVideoView(ctx);
                }
            }
        }
    }

    public void addSnapshotButton() {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.snapshot);
        LayoutParams lp;
        lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The button sits at the bottom-left with no margin, while the label has a 30 dp left
        // margin, so the label sits beside the button.
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        iv.setLayoutParams(lp);

        addView(iv);

        iv.setOnClickListener(view -> onClickToggle(this, view));

        label.setText(getContext().getString(R.string.fpvMode));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is redone only when the frame's bounds change; setLayoutParams below requests
        // another layout pass, and that pass keeps the same bounds and returns here.
        if (!changed) {
            return;
        }

        int w = right - left;
        int h = bottom - top;
        // 按宽高比缩放视频区域
        if ((float) w / h > aspectRatio) {
            w = (int) (h * aspectRatio);
        } else {
            h = (int) (w / aspectRatio);
        }

        LayoutParams lp = new LayoutParams(w, h);
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);

        Context ctx = getContext();
        int min = ContextUtilsKt.dpToPx(ctx, 10);
        int max = min * 3;
        // Width/20 is clamped to 10–30 dp; if 10 dp is 20 px, a 1600 px video gives 80 px, which
        // is clamped to 60.
        int lineWidth = w / 20;
        // 线宽限制在 min 与 max 之间
        if (lineWidth >= min) {
            lineWidth = Math.min(lineWidth, max);
        } else {
            lineWidth = min;
        }
        // Half the video height tall, but anchored to the frame's bottom edge rather than the
        // video's.
        lp = new LayoutParams(lineWidth, h / 2);
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        lineView.setLayoutParams(lp);
    }


    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setVideoNumber(int videoNum) {
        this.videoNumber = videoNum;
        // The number is stored for every view type but is forwarded only to SiYi views.
        if (videoView instanceof SiYiVideoView) {
            ((SiYiVideoView) videoView).setSiYiVideoNum(videoNumber);
        }
    }

    /**
     * Snapshots are only taken by serial and Galbedex views; for other types complete is never
     * called.
     */
    public void captureSnapshot(Function1<? super String, Unit> complete) {
        long l = System.currentTimeMillis();
        // The file name has one-second resolution, so two snapshots in the same second share a
        // name.
        String name = FormatUtils.formatTime(l, "yyyyMMdd-HHmmss") + ".png";
        View child = getChildAt(0);
        if (child instanceof SerialVideoSurface) {
            ((SerialVideoSurface) child).takePhoto(photoPath, name, complete);
        } else if (child instanceof GalbedexVideoView) {
            ((GalbedexVideoView) child).takePhoto(photoPath, name, complete);
        }
    }

    /**
     * The snapshot button's click handler routes here and ignores the clicked view.
     */
    private static void onClickToggle(VideoFrame self, View view) {
        self.toggleMode();
    }
}
