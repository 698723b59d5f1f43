/*
 * Holds int id constants named by their hex values under the 0x7F08 prefix: res_7f08014b is
 * 0x7F080000 (2131230720) plus 0x14B (331), giving 2131231051.
 */
package app.resources;

public final class KeywordLayoutIds {
    public static final int res_7f08014b = 2131231051;
    public static final int res_7f0800a3 = 2131230883;
    public static final int res_7f080150 = 2131231056;
    public static final int res_7f080131 = 2131231025;
    public static final int res_7f08012f = 2131231023;
    public static final int res_7f080148 = 2131231048;
    public static final int res_7f080149 = 2131231049;
}
