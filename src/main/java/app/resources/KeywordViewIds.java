/*
 * Holds two int id constants named by their hex values, 0x7F0A0003 = 2131361795 and 0x7F0A0010 =
 * 2131361808.
 */
package app.resources;

public final class KeywordViewIds {
    public static final int res_7f0a0003 = 2131361795;
    public static final int res_7f0a0010 = 2131361808;
}
