package map.error;

/**
 * Thrown when a LatLngBounds cannot be created from the given number of items.
 */
public class LatLngBoundsException extends RuntimeException{
    /**
     * The count is put into the message so the log shows how many items were given, including
     * zero.
     */
    public LatLngBoundsException(int itemCount) {
        super("Cannot create a LatLngBounds from "+itemCount+" items");
    }
}
