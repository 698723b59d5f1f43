/*
 * Gives names to single IDs in the 0x7F04.... range, where each ATTR_<hex> constant equals the
 * number its hex spells, e.g. 0x7F040003 = 2130968576 + 3 = 2130968579. Every value listed also
 * appears in AttrIds.ATTRS_01010057_127, for example 2130968579 at position 5 there.
 */
package app.res3;

/**
 * Holds only static final int constants with literal values, so they are compile-time constants
 * and can serve as switch case labels.
 */
public final class AttrNameIds {
	public static final int ATTR_7F040003 = 2130968579;
	public static final int ATTR_7F040002 = 2130968578;
	public static final int ATTR_7F040005 = 2130968581;
	public static final int ATTR_7F040007 = 2130968583;
	public static final int ATTR_7F040008 = 2130968584;
	public static final int ATTR_7F040009 = 2130968585;
	public static final int ATTR_7F04000A = 2130968586;
	public static final int ATTR_7F04000C = 2130968588;
	public static final int ATTR_7F040018 = 2130968600;
	public static final int ATTR_7F04001C = 2130968604;
	public static final int ATTR_7F04001F = 2130968607;
	public static final int ATTR_7F040020 = 2130968608;
	public static final int ATTR_7F04002C = 2130968620;
	public static final int ATTR_7F04002D = 2130968621;
	public static final int ATTR_7F04002E = 2130968622;
	public static final int ATTR_7F04003D = 2130968637;
	public static final int ATTR_7F040081 = 2130968705;
	public static final int ATTR_7F040096 = 2130968726;
	public static final int ATTR_7F0400CF = 2130968783;
	public static final int ATTR_7F0400D1 = 2130968785;
	/**
	 * The constants are not sorted: 0x7F04033A comes before 0x7F040338, and 0x7F0400D. values are
	 * mixed in further down, so look them up by name rather than by order.
	 */
	public static final int ATTR_7F04033A = 2130969402;
	public static final int ATTR_7F040338 = 2130969400;
	public static final int ATTR_7F040322 = 2130969378;
	public static final int ATTR_7F040324 = 2130969380;
	public static final int ATTR_7F0400D3 = 2130968787;
	public static final int ATTR_7F040421 = 2130969633;
	public static final int ATTR_7F0400D2 = 2130968786;
	public static final int ATTR_7F04035A = 2130969434;
	public static final int ATTR_7F040420 = 2130969632;
	public static final int ATTR_7F0403F8 = 2130969592;
	public static final int ATTR_7F040239 = 2130969145;
	public static final int ATTR_7F040128 = 2130968872;
	public static final int ATTR_7F0400D4 = 2130968788;
	public static final int ATTR_7F04013C = 2130968892;
	public static final int ATTR_7F0400E4 = 2130968804;
	public static final int ATTR_7F0402FE = 2130969342;
	public static final int ATTR_7F040238 = 2130969144;
	public static final int ATTR_7F040141 = 2130968897;
	public static final int ATTR_7F0401B4 = 2130969012;
}
