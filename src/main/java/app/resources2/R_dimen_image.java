/*
 * Holds one dimension id: 0x7F0700A4 equals 2131165348.
 */
package app.resources2;

public final class R_dimen_image {
    public static final int dimen_7f0700a4 = 2131165348;
}
