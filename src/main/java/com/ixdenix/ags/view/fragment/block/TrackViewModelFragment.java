/*
 * Map fragment for recording a track from the device location, in either a calibration mode that
 * holds one calibration point or a block mode that holds an ordered list of points. Buttons and
 * map marker taps feed a TrackEditViewModel, whose live data is observed and redrawn on the map
 * canvas, drone canvas and text views. Unless the fragment is read-only, every edit copies the
 * points and boundaries into AppSettings. initViews must run before any click, marker or save
 * call, because it creates the settings and view model those calls use.
 */
package com.ixdenix.ags.view.fragment.block;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.EventBus;

import callback.MarkerListener;

import com.ixdenix.ags.model.Block;
import com.ixdenix.ags.view.dialog.LatLngPopup;
import com.ixdenix.ags.view.fragment.LocationBaseFragment;
import com.ixdenix.api.widget.FlashLight;

import app.geo.CoordTransform;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.map.MapCanvas;

import com.ixdenix.ags.R;

import settings.AppSettings;

import ui.FormatUtils;

import app.viewmodel.QxManager;
import app.viewmodel.TrackEditViewModel;

public abstract class TrackViewModelFragment extends LocationBaseFragment implements View.OnClickListener, MarkerListener, MapCanvas.LayerCallback {

    /**
     * Counter that names each saved track line: "track0", then "track1", and so on; it is never
     * reset.
     */
    private int trackIndex;
    /**
     * Set from the constructor and cleared by the first non-empty points update, so the map is
     * fitted at most once.
     */
    private boolean pendingInitialLoad;

    /**
     * When true, syncConfig and clearConfig return at once, and a saved track blocks further
     * recording.
     */
    private boolean readOnly;
    /**
     * Set by saveTrack; only read in read-only mode, where it stops recordPoint and makes check
     * return false.
     */
    private boolean saved;

    /**
     * Id of the marker last passed to setMarkerLabel, kept so restoreMarkerLabel can redraw it;
     * empty until a marker is selected.
     */
    private String currentMarker;

    private TrackEditViewModel viewModel;
    private AppSettings config;


    /**
     * silentLoad makes the first non-empty points list fit the map once. readOnly stops all
     * settings writes.
     */
    public TrackViewModelFragment(boolean silentLoad, boolean readOnly) {
        this.pendingInitialLoad = silentLoad;
        this.readOnly = readOnly;
        this.currentMarker = "";
    }

    /**
     * Called once from initViews, after the settings exist and before any live data is observed.
     */
    public abstract TrackEditViewModel createViewModel();

    /**
     * Last step of initViews, when the listeners, view model and observers are all in place.
     */
    public abstract void onViewReady();

    /**
     * Runs when the confirm button is clicked; the button's enabled state follows the view model's
     * completed flag.
     */
    public abstract void onConfirm();

    @Override
    protected void applyMode(int tab) {
        ((TextView) ((TextView) requireView().findViewById(R.id.location_mode))).setText(getResources().getStringArray(R.array.location_modes)[tab]);
    }

    @Override
    protected void showInfo(String info) {
        TextView record = ((TextView) requireView().findViewById(R.id.info_text));
        // A blank string hides the view with GONE, so it takes no layout space.
        record.setVisibility(StringsKt.isBlank(info) ? View.GONE : View.VISIBLE);
        record.setText(info);
    }

    /**
     * The fixed warning line keeps the points after the view model is cleared, and its numbered
     * name keeps it apart from the live "track" line. In read-only mode the config is left alone,
     * but saved stops later recording.
     */
    public final void saveTrack() {
        getCanvas().drawWarningLine(("track" + trackIndex++), viewModel.getPoints());
        viewModel.clear();
        clearConfig();
        saved = true;
    }

    @Override
    public boolean check() {
        if (readOnly)
            return !saved && viewModel.hasChanged();
        return viewModel.hasChanged();
    }

    @Override
    public void onMarker(String id) {
        selectMarker(id);
    }

    public final Block createBlock(String name, int type, String path, String remoteCfgFile) {
        return viewModel.toBlock(name, type, path, remoteCfgFile);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id and the click is ignored.
        Integer id = v == null ? null : v.getId();
        if (id == null)
            return;
        if (id == R.id.add_point) {
            // With no location fix the point is not recorded; a voice message is posted instead.
            if (currentLatLng() == null)
                EventBus.instance.postVoiceEvent(getString(R.string.voice_location_low_accuracy));
            else {
                // The map is centred on the fix before recording, so the new point is in view.
                moveCanvas(currentLatLng().lat, currentLatLng().lng);
                recordPoint(currentLatLng());
            }
        } else if (id == R.id.mode_switch) {
            toggleMode();
        } else if (id == R.id.undo) {
            undoLastPoint();
        } else if (id == R.id.confirm) {
            onConfirm();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getCanvas().removeMarkerListener(this);
    }

    @Override
    public void initViews() {
        super.initViews();

        ((ImageView) requireView().findViewById(R.id.mode_switch)).setOnClickListener(this);
        ((ImageView) requireView().findViewById(R.id.add_point)).setOnClickListener(this);
        ((ImageView) requireView().findViewById(R.id.undo)).setOnClickListener(this);
        ((ImageView) requireView().findViewById(R.id.confirm)).setOnClickListener(this);
        ((TextView) requireView().findViewById(R.id.location_mode)).setText(getResources().getStringArray(R.array.location_modes)[modeIndex(getMode())]);

        ((ImageView) requireView().findViewById(R.id.side_icon)).setVisibility(View.GONE);
        ((TextView) requireView().findViewById(R.id.side_label)).setVisibility(View.GONE);
        ((ImageView) requireView().findViewById(R.id.aux_button)).setVisibility(View.GONE);
        ((ImageView) requireView().findViewById(R.id.tool_button)).setVisibility(View.GONE);

        // The listener is removed again in onDestroyView.
        getCanvas().addMarkerListener(this);
        Context ctx = requireContext();
        config = new AppSettings(ctx);
        viewModel = createViewModel();
        final TrackViewModelFragment fragment = this;
        observe(viewModel.getPointsLive(), pts -> onTrackPointsChanged(fragment, pts));
        observe(viewModel.getCalibPointLive(), pt -> onCalibPointChanged(fragment, pt));
        observe(viewModel.getCompletedLive(), e -> onSaveEnabledChanged(fragment, e));
        observe(viewModel.getDistanceLive(), d -> onDistanceChanged(fragment, d));
        observe(QxManager.INSTANCE.getConnectionCount(), c -> onFlashStateChanged(fragment, c));
        // Sets the mode button icon to match the view model's starting mode; toggleMode keeps it
        // in step after that.
        switch (viewModel.getMode()) {
            case CALIB:
                ((ImageView) requireView().findViewById(R.id.mode_switch)).setImageResource(R.drawable.ic_calib_mode);
                break;
            case BLOCK:
                ((ImageView) requireView().findViewById(R.id.mode_switch)).setImageResource(R.drawable.ic_block_mode);
                break;
        }
        onViewReady();
    }

    private void recordPoint(CoordTransform.LatLngAlt loc) {
        // After a read-only track is saved, new points are ignored and the settings are left
        // unchanged.
        if (readOnly && saved)
            return;

        // Voice is turned off before the point is handled; in block mode it is turned on again
        // only when addPoint refuses the point, so no measure message is spoken.
        setVoiceActive(false);
        switch (viewModel.getMode()) {
            case CALIB:
                EventBus.instance.postVoiceEvent(getString(R.string.voice_calib_pt));
                viewModel.setCalibPoint(loc);
                break;
            case BLOCK:
                if (viewModel.addPoint(loc))
                    EventBus.instance.postVoiceEvent(getString(R.string.voice_measure_pt));
                else
                    setVoiceActive(true);
                break;
        }
        // Runs even when addPoint returned false, so the settings always match the view model.
        syncConfig();
    }


    private void toggleMode() {
        // Both canvases lose their labels first; showTrackPoints then adds labels only when the
        // new mode is BLOCK.
        resetMarkers();
        List<? extends CoordTransform.LatLng2> pts;
        switch (viewModel.getMode()) {
            case CALIB:
                viewModel.setMode(TrackEditViewModel.Mode.BLOCK);
                ((ImageView) requireView().findViewById(R.id.mode_switch)).setImageResource(R.drawable.ic_block_mode);
                // The current list is redrawn under the new mode, so the route and labels appear
                // or vanish at once instead of on the next points update.
                pts = viewModel.getPointsLive().getValue();
                if (pts == null)
                    pts = CollectionsKt.emptyList();
                showTrackPoints(pts);
                break;
            case BLOCK:
                viewModel.setMode(TrackEditViewModel.Mode.CALIB);
                ((ImageView) requireView().findViewById(R.id.mode_switch)).setImageResource(R.drawable.ic_calib_mode);
                pts = viewModel.getPointsLive().getValue();
                if (pts == null)
                    pts = CollectionsKt.emptyList();
                showTrackPoints(pts);
                break;
        }
    }

    private void selectMarker(String id) {
        // single-element holders so the popup callbacks can read the values set below
        int[] index = new int[1];
        TrackEditViewModel.Mode[] mode = {viewModel.getMode()};

        CoordTransform.LatLngAlt loc = null;
        // The calibration marker always edits the calibration point, whatever the current mode,
        // and index[0] stays 0 for it. If no calibration point is set, requireNonNull throws.
        if (id.equals("calib")) {
            // calibration point selected
            mode[0] = TrackEditViewModel.Mode.CALIB;
            loc = Objects.requireNonNull(viewModel.getCalibPointLive().getValue());
        } else {
            // A marker name the canvas does not know gives a negative index and no popup; in
            // calibration mode a numbered marker also gets no popup.
            index[0] = getCanvas().getIndexFromName(id);
            if (index[0] >= 0) {
                // normal point selected
                switch (viewModel.getMode()) {
                    case BLOCK:
                        loc = viewModel.getPointsLive().getValue().get(index[0]);
                        break;
                }
            }
        }
        // The marker is highlighted even when no popup opens.
        setMarkerLabel(id);
        if (loc != null) {
            LatLngPopup popup = new LatLngPopup(loc.lat, loc.lng, loc.alt);
            // Each coordinate change in the popup is written to the view model and the settings at
            // once, using the mode and index captured at selection time.
            popup.setOnLatLngChange((lat, lng, alt) -> {
                applyPoint(mode[0], index[0], new CoordTransform.LatLngAlt(lat, lng, alt));
                return Unit.INSTANCE;
            });
            popup.setOnDismiss(() -> {
                restoreEditState(this);
                return Unit.INSTANCE;
            });
            // Confirming deletes the point: the highlight is restored first, then the point at the
            // captured index, or the calibration point, is removed.
            popup.setOnConfirm(() -> {
                restoreEditState(this);
                removePointFrom(this, mode[0], index[0]);
                return Unit.INSTANCE;
            });
            Context ctx = requireContext();
            popup.showPopup(ctx);
        }
    }

    private void showTrackPoints(List<? extends CoordTransform.LatLng2> pts) {
        MapCanvas g = getCanvas();
        // The live line is always redrawn under the name "track", replacing its previous drawing;
        // saved lines use numbered names.
        g.drawColoredLine("track", pts, Color.RED, 8.0F);
        switch (viewModel.getMode()) {
            case BLOCK:
                g.updateLabels(pts);
                getDroneCanvas().drawRoute(pts, false);
                break;
            case CALIB:
                break;
        }
    }

    private void drawCalibPoint(CoordTransform.LatLng2 loc) {
        MapCanvas g = getCanvas();
        // Draws the calibration label when a point exists and removes it when the value is null.
        if (loc != null)
            g.drawLabel("calib", loc.lat, loc.lng, "C", 2130771712);
        else
            g.removeLabel("calib");
        switch (viewModel.getMode()) {
            case CALIB:
                g.clearLabels();
                getDroneCanvas().clearLabels();
                break;
            case BLOCK:
                break;
        }
    }

    private void resetMarkers() {
        getCanvas().clearLabels();
        getDroneCanvas().clearLabels();
    }

    private void clearConfig() {
        if (readOnly)
            return;
        // Passing null clears the stored points and boundaries, so a saved track is not restored
        // from settings.
        config.setSavedPoints(null);
        config.setBoundaries(null);
    }

    private void setMarkerLabel(String id) {
        MapCanvas g = getCanvas();
        currentMarker = id;
        if (id.equals("calib")) {
            g.addMarker(id, "C", 2147418112, true);
        } else {
            int index = g.getIndexFromName(id);
            if (index >= 0) {
                // Labels are one-based: canvas index 0 shows "1".
                String str = String.valueOf(index + 1);
                // Selection draws the marker with a colour and last argument that differ from
                // those restoreMarkerLabel uses.
                g.addMarker(id, str, 2147418112, true);
            }
        }
    }

    private static void onTrackPointsChanged(TrackViewModelFragment fragment, List pts) {
        // A null list is drawn as an empty track, which clears the line on the map.
        if (pts == null)
            pts = CollectionsKt.emptyList();
        fragment.showTrackPoints(pts);
        // Only the first non-empty points list fits the map to the shapes. The flag is cleared, so
        // later updates never fit it again.
        if (fragment.pendingInitialLoad && pts != null && !pts.isEmpty()) {
            fragment.pendingInitialLoad = false;
            fragment.getCanvas().fitAll();
        }
    }

    private static void onCalibPointChanged(TrackViewModelFragment fragment, CoordTransform.LatLng2 pt) {
        fragment.drawCalibPoint(pt);
    }

    private static void onSaveEnabledChanged(TrackViewModelFragment fragment, Boolean e) {
        // A null completed value disables the confirm button.
        fragment.requireView().findViewById(R.id.confirm).setEnabled(e == null ? false : e);
    }

    private static void onDistanceChanged(TrackViewModelFragment fragment, Double d) {
        if (d == null) {
            // INVISIBLE keeps the text's layout space, so the views around it do not shift when
            // the distance appears.
            fragment.requireView().findViewById(R.id.distance_text).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) fragment.requireView().findViewById(R.id.distance_text)).setVisibility(View.VISIBLE);
            TextView distText = (TextView) fragment.requireView().findViewById(R.id.distance_text);
            // The distance goes through FormatUtils.format with a second argument of 0 and is
            // placed into the distance_format string.
            String str = fragment.getString(R.string.distance_format, FormatUtils.format(d, 0));
            distText.setText(str);
        }
    }

    private static void onFlashStateChanged(TrackViewModelFragment fragment, Integer count) {
        ((FlashLight) fragment.requireView().findViewById(R.id.flash_light)).blink();
    }

    private void undoLastPoint() {
        // Undo works on the current mode: calibration mode clears the single point, block mode
        // drops the last point.
        switch (viewModel.getMode()) {
            case CALIB:
                viewModel.clearCalibPoint();
                break;
            case BLOCK:
                viewModel.undoLastPoint();
                break;
        }
        syncConfig();
    }

    /**
     * Called from the popup's confirm callback with the mode and index captured when the marker
     * was selected, not the current mode.
     */
    private void removePointAt(TrackEditViewModel.Mode mode, int index) {
        switch (mode) {
            case CALIB:
                viewModel.clearCalibPoint();
                break;
            case BLOCK:
                viewModel.removePoint(index);
                break;
        }
        syncConfig();
    }

    private void syncConfig() {
        if (readOnly)
            return;
        List<CoordTransform.LatLng2> points = viewModel.getPoints();
        // Points and boundaries are written together so the settings always hold a matching pair.
        double[][] boundaries = viewModel.getBoundaries();
        config.setSavedPoints(points);
        config.setBoundaries(boundaries);
    }

    private void restoreMarkerLabel() {
        MapCanvas g = getCanvas();
        // Redraws the last selected marker in its plain style; a stale id the canvas no longer
        // knows is skipped.
        if (currentMarker.equals("calib")) {
            g.addMarker(currentMarker, "C", 2130771712, false);
        } else {
            int index = g.getIndexFromName(currentMarker);
            if (index >= 0) {
                String str = String.valueOf(index + 1);
                g.addMarker(currentMarker, str, 2130755583, false);
            }
        }
    }

    private void applyPoint(TrackEditViewModel.Mode mode, int index, CoordTransform.LatLngAlt loc) {
        switch (mode) {
            case CALIB:
                // Requires an existing calibration point; with none set this throws before the new
                // point is stored.
                Objects.requireNonNull(viewModel.getCalibPointLive().getValue());
                viewModel.setCalibPoint(loc);
                break;
            case BLOCK:
                viewModel.setPoint(index, loc);
                break;
        }
        syncConfig();
    }

    private static void removePointFrom(TrackViewModelFragment $self, TrackEditViewModel.Mode mode, int index) {
        // Static bridge used by the popup confirm lambda.
        $self.removePointAt(mode, index);
    }

    private static void restoreEditState(TrackViewModelFragment $self) {
        // Static bridge used by the popup dismiss and confirm lambdas.
        $self.restoreMarkerLabel();
    }

}
