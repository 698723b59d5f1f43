package map.error;

/**
 * Runtime exception carrying a map error message.
 */
public class MapException extends RuntimeException{
    /**
     * Message only, with no cause attached, so callers wrap map failures as unchecked errors.
     */
    public MapException(String message) {
        super(message);
    }
}
