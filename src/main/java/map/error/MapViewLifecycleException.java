package map.error;

/**
 * Thrown when the MapView lifecycle methods were not called as required.
 */
public class MapViewLifecycleException extends RuntimeException{
    /**
     * Gives no cause; the fixed message names the four lifecycle calls the view depends on.
     */
    public MapViewLifecycleException() {
        super("MapView requires calling the correct Activity lifecycle methods: onCreate, onStart, onStop and onDestroy.");
    }
}
