/*
 * Holds int id constants named by their values in hexadecimal under the prefix 0x7F12;
 * res_7f120298 is 0x7F120000 (2131886080) plus 0x298 (664), giving 2131886744. As static final
 * literals they are inlined into any code that reads them.
 */
package app.resources;

public final class KeywordStringIds {
    public static final int res_7f120298 = 2131886744;
    public static final int res_7f12026b = 2131886699;
    public static final int res_7f120299 = 2131886745;
    public static final int res_7f1202a0 = 2131886752;
    public static final int res_7f1202a1 = 2131886753;
    public static final int res_7f120140 = 2131886400;
    public static final int res_7f120280 = 2131886720;
    public static final int res_7f1202d4 = 2131886804;
    public static final int res_7f120263 = 2131886691;
    public static final int res_7f120292 = 2131886738;
    public static final int res_7f120220 = 2131886624;
    public static final int res_7f120265 = 2131886693;
    public static final int res_7f1202d9 = 2131886809;
    public static final int res_7f12028e = 2131886734;
    public static final int res_7f12026a = 2131886698;
}
