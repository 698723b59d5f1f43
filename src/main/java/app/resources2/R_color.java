/*
 * Holds color resource ids whose values equal the hex in their names; for example, 0x7F060000
 * (2131099648) plus 0xA6 (166) is 2131099814.
 */
package app.resources2;

public final class R_color {
    public static final int color_7f0600a6 = 2131099814;
    public static final int color_7f060028 = 2131099688;
    public static final int color_7f0600a7 = 2131099815;
    public static final int color_7f06008d = 2131099789;
    public static final int color_7f060131 = 2131099953;
    public static final int color_7f06008c = 2131099788;
    public static final int color_7f06008e = 2131099790;
    public static final int color_7f06009b = 2131099803;
}
