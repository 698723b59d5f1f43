/*
 * Holds four int id constants whose names give their values in hex, such as 0x7F020001 =
 * 2130837505.
 */
package app.resources;

public final class KeywordDrawableIds {
    public static final int res_7f020001 = 2130837505;
    public static final int res_7f020018 = 2130837528;
    public static final int res_7f020002 = 2130837506;
    public static final int res_7f020019 = 2130837529;
}
