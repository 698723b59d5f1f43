/*
 * Holds int id constants whose names are their values in hexadecimal, all under the 0x7F0C prefix;
 * res_7f0c0110 is 2131492864 + 272 = 2131493136. Being compile-time constants, they are inlined
 * into the classes that use them.
 */
package app.resources;

public final class KeywordMenuIds {
    public static final int res_7f0c0110 = 2131493136;
    public static final int res_7f0c0101 = 2131493121;
    public static final int res_7f0c0111 = 2131493137;
    public static final int res_7f0c0113 = 2131493139;
    public static final int res_7f0c0115 = 2131493141;
    /**
     * 0x7F0C007D to 0x7F0C007F, that is 2131492989 to 2131492991, form a run of three consecutive
     * values that are declared out of order.
     */
    public static final int res_7f0c007d = 2131492989;
    public static final int res_7f0c0103 = 2131493123;
    public static final int res_7f0c0118 = 2131493144;
    public static final int res_7f0c007f = 2131492991;
    public static final int res_7f0c0104 = 2131493124;
    public static final int res_7f0c007e = 2131492990;
    public static final int res_7f0c00ff = 2131493119;
    public static final int res_7f0c0119 = 2131493145;
    public static final int res_7f0c0105 = 2131493125;
    public static final int res_7f0c011d = 2131493149;
    public static final int res_7f0c0100 = 2131493120;
    public static final int res_7f0c011e = 2131493150;
}
