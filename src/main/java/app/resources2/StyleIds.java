/*
 * Holds one style id: 0x7F140000 equals 2132017152, at offset zero.
 */
package app.resources2;

public final class StyleIds {
    public static final int style_7f140000 = 2132017152;
}
