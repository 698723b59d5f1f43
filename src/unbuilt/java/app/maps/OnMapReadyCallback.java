package app.maps;

/**
 * Callback for {@link MapView#getMapAsync}.
 */
public interface OnMapReadyCallback {
    /**
     * Called when the map is ready to be used.
     */
    void onMapReady(GoogleMap googleMap);
}
