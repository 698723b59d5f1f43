/*
 * Holds int id constants and no logic; the names are the values written in hex under the 0x7F09
 * prefix, so res_7f0902bb is 2131296256 + 699 = 2131296955. Javac inlines such constants into the
 * classes that use them, so editing a value here takes effect only after every such class is
 * rebuilt.
 */
package app.resources;

public final class KeywordTextIds {
    public static final int res_7f0902bb = 2131296955;
    public static final int res_7f09026c = 2131296876;
    public static final int res_7f090267 = 2131296871;
    public static final int res_7f09026e = 2131296878;
    public static final int res_7f09026f = 2131296879;
    /**
     * Declaration order is not numeric: 0x7F090271 here is followed by 0x7F090361 and then
     * 0x7F0902AE, so the list cannot be scanned for a value's neighbours.
     */
    public static final int res_7f090271 = 2131296881;
    public static final int res_7f090361 = 2131297121;
    public static final int res_7f0902ae = 2131296942;
    public static final int res_7f0900d8 = 2131296472;
    public static final int res_7f090268 = 2131296872;
    public static final int res_7f0902b0 = 2131296944;
    public static final int res_7f090279 = 2131296889;
    public static final int res_7f0902b1 = 2131296945;
    public static final int res_7f090120 = 2131296544;
    public static final int res_7f090269 = 2131296873;
    public static final int res_7f090103 = 2131296515;
    public static final int res_7f090427 = 2131297319;
    public static final int res_7f0902a0 = 2131296928;
    public static final int res_7f090428 = 2131297320;
    public static final int res_7f0903af = 2131297199;
    public static final int res_7f0902a1 = 2131296929;
    public static final int res_7f090151 = 2131296593;
    public static final int res_7f0902b5 = 2131296949;
    public static final int res_7f0902b7 = 2131296951;
    public static final int res_7f090424 = 2131297316;
    public static final int res_7f0902a7 = 2131296935;
    public static final int res_7f0902a8 = 2131296936;
    public static final int res_7f0902a9 = 2131296937;
    public static final int res_7f09039a = 2131297178;
    public static final int res_7f09029c = 2131296924;
    public static final int res_7f0902aa = 2131296938;
    /**
     * The ids 0x7F090426 to 0x7F09042B, that is 2131297318 to 2131297323, are six consecutive
     * values scattered through the list rather than declared together.
     */
    public static final int res_7f090429 = 2131297321;
    public static final int res_7f09042a = 2131297322;
    public static final int res_7f09042b = 2131297323;
    public static final int res_7f09026b = 2131296875;
    public static final int res_7f09029e = 2131296926;
    public static final int res_7f0902ab = 2131296939;
    public static final int res_7f090426 = 2131297318;
    public static final int res_7f090152 = 2131296594;
    public static final int res_7f0903ae = 2131297198;
    public static final int res_7f09029f = 2131296927;
}
