/*
 * Holds int id constants whose hex names equal their values under the 0x7F11 prefix; res_7f110254
 * is 0x7F110000 (2131820544) plus 596, giving 2131821140. res_7f110322, at 2131821346, is the
 * highest value in the class.
 */
package app.resources;

public final class KeywordNavIds {
    public static final int res_7f110254 = 2131821140;
    public static final int res_7f110148 = 2131820872;
    public static final int res_7f110259 = 2131821145;
    public static final int res_7f110267 = 2131821159;
    public static final int res_7f110268 = 2131821160;
    public static final int res_7f11006c = 2131820652;
    public static final int res_7f110153 = 2131820883;
    public static final int res_7f110269 = 2131821161;
    public static final int res_7f1100a3 = 2131820707;
    public static final int res_7f110249 = 2131821129;
    public static final int res_7f1100a2 = 2131820706;
    public static final int res_7f1100a4 = 2131820708;
    public static final int res_7f11026a = 2131821162;
    public static final int res_7f11024e = 2131821134;
    public static final int res_7f110322 = 2131821346;
    public static final int res_7f1100ac = 2131820716;
}
