package app.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.amap.api.maps.LocationSource;

import app.geo.CoordTransform;

/**
 * The map's location source: while the my-location layer is on, it takes the phone's GPS fixes
 * every 10 s and hands each to the map's layer and to the canvas, which centres on the first.
 */
final class MapLocationSource implements LocationSource, LocationListener {
    private final LocationManager locationManager;
    private final MapOverlayController canvas;
    private OnLocationChangedListener listener;

    MapLocationSource(FrameLayout container, MapOverlayController canvas) {
        this.locationManager = (LocationManager) container.getContext().getSystemService(Context.LOCATION_SERVICE);
        this.canvas = canvas;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        this.listener = listener;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000L, 0f, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission or a GPS provider the layer stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void deactivate() {
        locationManager.removeUpdates(this);
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) listener.onLocationChanged(location);
        MapOverlayController.moveToPoint(canvas, new CoordTransform.LatLng2(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
