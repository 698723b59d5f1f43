package app.res;

/**
 * Dimension resource identifier.
 */
public final class DimenIds {

    /**
     * The value is a generated resource identifier; it must match the identifier the build
     * assigns, so it must not be edited by hand.
     */
    public static final int dimenId = 2131165620;

}
