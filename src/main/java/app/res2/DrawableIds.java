/*
 * Holds one drawable resource ID as an int set in a static initializer.
 */
package app.res2;

public final class DrawableIds {

    public static final int drawableId;

    static {
        drawableId = 2131230857;
    }
}
